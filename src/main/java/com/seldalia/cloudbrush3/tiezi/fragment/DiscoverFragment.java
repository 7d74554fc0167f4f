/*
 * Shows the discover screen: a horizontal row of four titles above a four-page ViewPager, with
 * left, right and order buttons whose meaning depends on the selected title. onLazyLoad wires the
 * buttons, fills the title row and selects the first title, and only then builds the pager. From
 * then on selectTab keeps the highlighted title and the toolbar in step, whether the change comes
 * from a title click or a swipe. The second page is a GoodTieTabFragment whose position is kept in
 * currentPage; the order button flips the sort value it stores and redraws the icon, and
 * visibility changes are passed down to the page on screen.
 */
package com.seldalia.cloudbrush3.tiezi.fragment;

import androidx.annotation.NonNull;

import app.ui.base.BaseLazyFragment;
import pages.FeaturedTieFragment;
import pages.LatestTieFragment;
import pages.RecommendTieFragment;

import app.support.NotificationPrompt;
import app.support.PushSettings;
import app.util.ResourceUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import pager.FragmentPagerAdapterBase;

import event.EventMessage;

import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvevel.cloudbrushcore.ui.dialog.list_popup.MyListPopupView;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.gtie.GoodTieSearchActivity;
import com.seldalia.cloudbrush3.poetry.PoetryCategorySearchActivity;
import com.seldalia.cloudbrush3.poetry.PoetrySearchActivity;
import com.seldalia.cloudbrush3.tiezi.ArticleSearchActivity;
import com.seldalia.cloudbrush3.tiezi.TAuthorSearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现
 */
public class DiscoverFragment extends BaseLazyFragment<BaseActivity> {
    public static final String TAG = "com.seldalia.cloudbrush3.tiezi.fragment.DiscoverFragment";

    /**
     * Title and page positions; they must match the order of the four titles in TitleAdapter and
     * of the creators in DiscoverPagerAdapter.
     */
    public static final int TAB_FIRST = 0; // 第一栏
    public static final int TAB_SECOND = 1; // 第二栏
    public static final int TAB_THIRD = 2; // 第三栏
    public static final int TAB_FOURTH = 3; // 第四栏

    /**
     * Null until onLazyLoad, so code that can run earlier, such as the event handler, checks it
     * first.
     */
    public TitleAdapter titleAdapter;
    public ViewPager viewPager;
    public DiscoverPagerAdapter pagerAdapter;
    public MyListPopupView sortPopup; // 排序,按热度,发布时间
    /**
     * Position of the GoodTieTabFragment page, overwritten by createSortPage when that page is
     * built; getCurrentTieFragment looks the page up by this value rather than by the pager's
     * visible item.
     */
    public int currentPage = TAB_SECOND;

    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);
        // Event 131 only rebuilds the first title's label from the push setting; every other code
        // is left to the base class.
        switch (event.getCode()) {
            case 131: {
                if (null != titleAdapter) {
                    titleAdapter.loadTitles();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zivn_fragment_discover, container, false);
    }

    @Override
    public boolean canLoadChildren() {
        // Before the pager exists, or while the page at the current position has not been cached
        // yet, the base rule decides; afterwards the answer is whether that page reports a visible
        // child.
        if (viewPager == null) {
            return super.canLoadChildren();
        }
        BaseLazyFragment fragment = pagerAdapter.getCachedFragments().get(viewPager.getCurrentItem());
        if (fragment == null) {
            return super.canLoadChildren();
        }
        return fragment.hasVisibleChild();
    }

    @Override // 当前fragment可见
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The prompt check runs on every change to visible, not just the first.
            NotificationPrompt.checkPermissionPrompt(activity);
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();

        View view = rootView;
        view.findViewById(R.id.tv_left).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_right).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_order).setOnClickListener(clickListener);

        RecyclerView rv = view.findViewById(R.id.rv_titles);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(titleAdapter = new TitleAdapter());
        titleAdapter.setOnItemClickListener(this::onTitleClick);

        // Must follow the adapter assignment, since it writes the adapter's selection. It also
        // runs before initViewPager on purpose: with index 0, updateToolbar shows only the left
        // and right buttons and skips updateSortIcon, which would need the pager adapter.
        selectTab(TAB_FIRST);
        initViewPager();
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        super.onUserVisibleChanged(isVisible);
        if (viewPager == null) {
            return;
        }
        int position = viewPager.getCurrentItem();
        // A null page means there is nothing to tell yet, so the visibility change is dropped.
        BaseLazyFragment fragment = pagerAdapter.getFragmentAt(position);
        if (fragment == null) {
            return;
        }
        // 把可见状态传给当前栏目
        fragment.setUserVisibleHint(isVisible);
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        viewPager = rootView.findViewById(R.id.view_pager);
        pagerAdapter = new DiscoverPagerAdapter(getChildFragmentManager());
        // A limit of 10 is above the four pages, so once a page is created it stays attached while
        // the user swipes.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps title highlight and toolbar in sync with swipes; after a title click it
                // runs again for the same position, which does no harm.
                selectTab(position);
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = v -> onIconClick(v);

    /**
     * Left opens author search, the sort popup or poetry category search for titles 0, 1 and 2;
     * right opens title search, good-work search or poetry search. Title 3 has no case in either
     * switch, and updateToolbar hides all the buttons there.
     */
    public final void onIconClick(View v) {
        switch (v.getId()) {
            case R.id.iv_order:
                toggleSortOrder();
                break;
            case R.id.tv_left: {
                switch (getSortIndex()) {
                    case TAB_FIRST://作者搜索
                        TAuthorSearchActivity.launch();
                        break;
                    case TAB_SECOND://作品排序
                        showSortPopup();
                        break;
                    case TAB_THIRD://诗词分类
                        PoetryCategorySearchActivity.start();
                        break;
                }
            }
            break;
            case R.id.tv_right: {
                switch (getSortIndex()) {
                    case TAB_FIRST://按标题查找
                        ArticleSearchActivity.launch();
                        break;
                    case TAB_SECOND://优品搜索
                        GoodTieSearchActivity.launch();
                        break;
                    case TAB_THIRD://诗词搜索
                        PoetrySearchActivity.start();
                        break;
                }
            }
            break;
        }
    }

    /**
     * Despite the name, this is the selected title, which is also the pager position.
     */
    public final int getSortIndex() {
        return titleAdapter.getSelectedIndex();
    }

    /**
     * 标题被点击
     */
    public final void onTitleClick(BaseQuickAdapter adapter, View view, int position) {
        // Selects the title first so the toolbar changes at once, then animates the pager; before
        // the pager exists only the title changes.
        selectTab(position);
        if (null != viewPager) {
            viewPager.setCurrentItem(position, true);
        }
    }

    /**
     * 排序被点击
     */
    public final boolean onSortSelected(MyListPopupView.ListItem item, int position) {
        // Row 0 maps to "hits" and row 1 to "created_at", the same strings toggleSortOrder flips
        // between; any other row gives an empty string. The result is passed to the page cached at
        // the selected title's position.
        sortPopup.setSelectedIndex(position);
        String order;
        switch (position) {
            case 0:
                order = "hits"; // 按热度排序
                break;
            case 1:
                order = "created_at"; // 按时间排序
                break;
            default:
                order = "";
                break;
        }
        GoodTieListFragment listFragment = (GoodTieListFragment) pagerAdapter
                .getCachedFragment(getSortIndex());
        listFragment.setSortOrder(order);
        return false;
    }

    public void refresh() {
        // Runs the lazy load again on the selected page; for GoodTieTabFragment a second
        // onLazyLoad reloads its current list instead of rebuilding the tabs.
        pagerAdapter.getCachedFragment(getSortIndex()).onLazyLoad();
    }

    public final void selectTab(int position) {
        // The selection is written before updateToolbar, which reads it back through getSortIndex.
        titleAdapter.setSelectedIndex(position);
        updateToolbar();
    }

    /**
     * 显示排序的弹出窗口
     */
    public final void showSortPopup() {
        // Built once on first use and reused afterwards, starting with row 0 selected; row clicks
        // go through onSortSelected.
        if (null == sortPopup) {
            List<MyListPopupView.ListItem> data = new ArrayList<>();
            data.add(new MyListPopupView.ListItem("按热度排序", R.drawable.zivn_default_icon));
            data.add(new MyListPopupView.ListItem("按时间排序", R.drawable.ic_edit_24));
            sortPopup = MyListPopupView.create(context).setData(data).setSelectedIndex(0).
                    setItemClickInterceptor(this::onSortSelected);
        }
        sortPopup.showAsDropDown(rootView.findViewById(R.id.tv_left));
    }

    /**
     * 切换排序顺序
     */
    public final void toggleSortOrder() {
        // Does nothing until the GoodTieTabFragment page has been created.
        GoodTieTabFragment rootFragment = getCurrentTieFragment();
        if (rootFragment == null) {
            return;
        }
        String sort = rootFragment.getSortOrder();
        // Any value other than "hits" becomes "hits": a stored "hits" turns into "created_at", and
        // "created_at" turns back into "hits". changeSortOrder stores the new value before
        // updateSortIcon reads it back, so the icon matches.
        sort = sort.equals("hits") ? "created_at" : "hits";
        rootFragment.changeSortOrder(sort);
        updateSortIcon();
    }

    public final void updateSortIcon() {
        GoodTieTabFragment rootFragment = getCurrentTieFragment();
        if (rootFragment == null) {
            return;
        }
        AppCompatImageView orderIcon = rootView.findViewById(R.id.iv_order);
        String sort = rootFragment.getSortOrder();
        // "hits" shows the ascending icon; any other stored value shows the descending one.
        orderIcon.setImageResource(sort.equals("hits") ?
                R.drawable.ic_order_asc : R.drawable.ic_order_desc);
    }

    public final void updateToolbar() {
        View leftButton = rootView.findViewById(R.id.tv_left);
        View rightButton = rootView.findViewById(R.id.tv_right);
        View sortButton = rootView.findViewById(R.id.iv_order);
        // Everything is hidden first, so a title with no case, such as TAB_FOURTH, leaves the
        // toolbar empty.
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        sortButton.setVisibility(View.GONE);

        switch (getSortIndex()) {
            case TAB_FIRST: // 作者
            case TAB_THIRD: // 诗词
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                break;
            case TAB_SECOND: // 优品排序
                rightButton.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.VISIBLE);
                // The only toolbar path that touches the sort icon, and the one that needs the
                // pager adapter to exist.
                updateSortIcon();
                break;
        }
    }

    /**
     * 获取当前CachedFragment
     */
    public final GoodTieTabFragment getCurrentTieFragment() {
        // Null while the page at currentPage has not been created or is of another type.
        Fragment fragment = pagerAdapter.getCachedFragment(currentPage);
        if (!(fragment instanceof GoodTieTabFragment)) {
            return null;
        }
        return (GoodTieTabFragment) fragment;
    }

    /**
     * Holds the four title strings and one selected index, which only decides the text colour of
     * each row.
     */
    public static class TitleAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public int selectedIndex = 0; // 选中的索引

        public TitleAdapter() {
            super(R.layout.zivn_item_discover_title);
            List<String> data = new ArrayList<>();
            data.add(ResourceUtils.getString(R.string.lab_title1));
            data.add(ResourceUtils.getString(R.string.lab_title2));
            data.add(ResourceUtils.getString(R.string.lab_title3));
            data.add(ResourceUtils.getString(R.string.lab_title4));
            addData(data);
            // Called from the constructor, so the first title's resource text is replaced at once
            // by the push-dependent label.
            loadTitles();
        }

        @Override
        public void convert(BaseViewHolder holder, String resId) {
            // The item layout's root is the text view itself, and the bound value is the title
            // string, not a resource id. The row whose adapter position equals selectedIndex gets
            // the highlight colour.
            AppCompatTextView tv = (AppCompatTextView) holder.itemView;
            tv.setText(resId);
            tv.setTextColor(holder.getAbsoluteAdapterPosition() == selectedIndex
                    ? ResourceUtils.getColor(R.color.zivn_btn_color2) :
                    ResourceUtils.getColor(R.color.zivn_text_color2));
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setSelectedIndex(int position) {
            selectedIndex = position;
            // A full rebind is needed so that both the old and the new selection are recoloured.
            notifyDataSetChanged();
        }

        public void loadTitles() {
            // Replaces item 0 only; which label it gets depends on whether smart push is closed.
            setData(0, PushSettings.isSmartPushClosed() ? "推荐" : "热门");
        }
    }

    /**
     * 分页适配器
     */
    public class DiscoverPagerAdapter extends FragmentPagerAdapterBase<BaseLazyFragment> {

        public DiscoverPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public ArrayList<FragmentCreator<BaseLazyFragment>> getFragmentCreators() {
            // The creators' order fixes the page positions and must match the TAB constants and
            // the title order.
            ArrayList<FragmentCreator<BaseLazyFragment>> creators = new ArrayList<>();
            creators.add(this::createFirstPage);
            creators.add(this::createSortPage);
            creators.add(this::createThirdPage);
            creators.add(this::createFourthPage);
            return creators;
        }

        public final void onFragmentReady(int position) {
            // Registered on the GoodTieTabFragment as its page-select listener, so each inner tab
            // change redraws the order icon; the position itself is not used.
            updateSortIcon();
        }

        /**
         * 第一页
         */
        public BaseLazyFragment createFirstPage(int position) {
            return new RecommendTieFragment();
        }

        /**
         * 优品分栏，内含:全、篆、隶、楷、行、草
         */
        public final BaseLazyFragment createSortPage(int position) {
            // Records where this page sits so getCurrentTieFragment and toggleSortOrder can find
            // it.
            currentPage = position;
            GoodTieTabFragment rootFragment = new GoodTieTabFragment();
            rootFragment.setPageSelectListener(this::onFragmentReady);
            return rootFragment;
        }

        /**
         * 第三页
         */
        public BaseLazyFragment createThirdPage(int position) {
            return new LatestTieFragment();
        }

        /**
         * 第四页
         */
        public BaseLazyFragment createFourthPage(int position) {
            return new FeaturedTieFragment();
        }
    }
}
