/*
 * Hosts a tab strip of GoodTieFragment pages, one per font id, and a SortDrawer that filters the
 * current page by author. Each page gets a FilterProvider from the inner adapter, so pages pull
 * their sort order from preferences and their author from the outer fields selectedAuthors and
 * currentPage instead of being handed values. lazyLoad builds the tabs using the drawer created in
 * initViews, so initViews must run first. Switching pages clears the author selection and moves
 * the drawer's filter to match the new tab.
 */
package com.seldalia.cloudbrush3.tiezi.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.StringUtils;
import lib.core.base.widget.FontTabView;
import app.util.ResourceUtils;
import app.util.PrefsUtils;
import lib.cloudbrush.app.discover.tie.filter.SortDrawer;
import com.seldalia.cloudbrush3.common.BaseFragment;

import com.google.android.material.tabs.TabLayout;
import com.dalvevel.cloudbrushcore.adapter.WFragmentPagerAdapter;
import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;

public class DiscoverTieFragment extends BaseFragment {

    private SortDrawer sortDrawer;

    private ViewPager viewPager;
    private MyFragmentAdapter pagerAdapter;
    private PageSelectListener pageListener;
    private AppCompatTextView openDrawerText;
    private AppCompatImageView openDrawerIcon;

    // 存放选中的作者信息
    @Nullable
    private String selectedAuthors = null;
    // “全”页面的位置
    private int tabPosition = 0;

    // 选中作者时所在页面的字体
    private int currentPage;

    private static final String SORT_KEY = "WSP_DISCOVER_GOOD_TIE_SORT";

    private void onOpenDrawerClick(View view) {
        sortDrawer.open();
    }

    // 是否有筛选项被选中
    private void updateSortHighlight(boolean hasSort) {
        // An active filter shows bold text and a primaryGold tint on both the label and the icon;
        // otherwise the weight is normal and the colour white.
        openDrawerText.setTypeface(Typeface.defaultFromStyle(hasSort ? Typeface.BOLD: Typeface.NORMAL));
        @ColorInt int color = hasSort ? ResourceUtils.getColor(R.color.primaryGold) : Color.WHITE;
        openDrawerText.setTextColor(color);
        openDrawerIcon.setColorFilter(color);
    }

    private void applySelectedAuthors(@Nullable String authors) {
        selectedAuthors = authors;
        // Any non-empty author string counts as an active filter, so null and an empty string both
        // clear the highlight.
        updateSortHighlight(!StringUtils.isEmpty(authors));
    }

    private void initTabs() {
        TabLayout tabLayout = mRootView.findViewById(R.id.tabLayout);
        viewPager = mRootView.findViewById(R.id.vp);
        // 开启缓存
        viewPager.setOffscreenPageLimit(10);

        // 缓存fragment
        pagerAdapter = new MyFragmentAdapter(getChildFragmentManager());
        // The offscreen limit above is larger than the six tabs, so the pager keeps every created
        // page instead of destroying neighbours.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        int tabCount = tabLayout.getTabCount();

        // The loop indexes getTabViews by tab index, so the title array and the factory list must
        // stay the same length.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab != null) {
                tab.setCustomView(pagerAdapter.getTabViews()[i]);
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // A new page starts with no author filter; the drawer's selection is cleared and
                // set to the tab's entry, which is one below the tab index, so the first tab
                // passes -1.
                applySelectedAuthors(null);
                sortDrawer.filter.clearSelection();
                sortDrawer.filter.selectAt(position - 1);

                if (pageListener != null) {
                    pageListener.onPageSelected2(position);
                }
            }
        });

        // Syncs the filter with the page shown at setup time, using the same minus-one offset as
        // onPageSelected.
        int selectedPosition = viewPager.getCurrentItem() - 1;
        sortDrawer.filter.selectAt(selectedPosition);
    }

    private GoodTieFragment getCurrentGoodTieFragment() {
        Fragment goodTieFragment = pagerAdapter.getItem(tabPosition);
        if (!(goodTieFragment instanceof GoodTieFragment)) return null;
        return (GoodTieFragment) goodTieFragment;
    }

    private GoodTieFragment getGoodTieFragmentAt(int position) {
        BaseFragment fragment = pagerAdapter.getFragment(position);
        if (!(fragment instanceof GoodTieFragment)) return null;
        return (GoodTieFragment) fragment;
    }

    // 从SP中获取排序参数，没有就返回默认值hits
    public String getSortOrder() {
        // applySortOrder writes this key, and each page's provider reads it back here, falling
        // back to hits when nothing is stored.
        String order_by = PrefsUtils.getString3(SORT_KEY, "hits");
        return order_by;
    }

    public boolean isCurrentTabSelected() {
        // True only when the pager shows the tab recorded in tabPosition when the all-fonts page
        // was created; false before the tabs exist.
        if (viewPager == null) return false;
        return tabPosition == viewPager.getCurrentItem();
    }

    public void setPageListener(PageSelectListener listener) {
        pageListener = listener;
    }

    /**
     * The value is saved before setOrderBy because the child's reload re-reads it through
     * getSortOrder. Only the current page is told directly; other pages compare the stored order
     * when they next become visible and reload then.
     */
    public void applySortOrder(String order_by) {
        PrefsUtils.putValue(SORT_KEY, order_by);
        int cur = viewPager.getCurrentItem() - 0;
        GoodTieFragment goodTieFragment = getGoodTieFragmentAt(cur);
        if (goodTieFragment == null) return;
        goodTieFragment.setOrderBy(order_by);
    }

    @Override
    public @Nullable View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_tie, container, false);
    }

    @Override
    public boolean isChildBlockingVisible() {
        // An open drawer counts as blocking before the base class is asked.
        if (sortDrawer != null && sortDrawer.isOpen()) return true;
        return super.isChildBlockingVisible();
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        initTabs();
    }

    @Override
    public void setCurrentVisible(boolean isVisibleToUser) {
        super.setCurrentVisible(isVisibleToUser);
        // Forwards the visibility change to the current page; before initTabs there is no pager
        // and nothing to forward.
        if (viewPager == null) return;
        GoodTieFragment goodTieFragment = getGoodTieFragmentAt(viewPager.getCurrentItem() - 0);
        if (goodTieFragment == null) return;
        goodTieFragment.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        openDrawerText = rootView.findViewById(R.id.tv_openDrawer);
        openDrawerIcon = rootView.findViewById(R.id.iv_openDrawer);
        // Both drawer callbacks act on the page currently shown and do nothing if it has no list
        // view yet.
        sortDrawer = new SortDrawer(mActivity, new SortDrawer.Listener() {
            @Override
            public void onDrawerOpened() {
                // 初始化作者选择器
                GoodTieFragment goodTieFragment = getGoodTieFragmentAt(viewPager.getCurrentItem() - 0);
                if (goodTieFragment == null) return;
                if (goodTieFragment.listView == null) return;
                // 选中的作者
                String selectedName = goodTieFragment.listView.author;
                // Copying the page's author into selectedAuthors and its fontId into currentPage
                // makes provideAuthor give this author only to that page; opening the drawer on
                // the page with fontId 2 leaves pages with other ids getting null.
                applySelectedAuthors(selectedName);
                currentPage = goodTieFragment.listView.fontId;
            }

            @Override
            public void onDrawerConfirmed() {
                GoodTieFragment goodTieFragment = getGoodTieFragmentAt(viewPager.getCurrentItem() - 0);
                if (goodTieFragment == null) return;
                if (goodTieFragment.listView == null) return;
                String authors = sortDrawer.filter.getSelectedData();
                // applySelectedAuthors must run before setAuthor: setAuthor can trigger reload,
                // which re-reads the author from the provider, and that returns selectedAuthors
                // only when the page's fontId equals currentPage.
                applySelectedAuthors(authors);
                goodTieFragment.setAuthor(authors);
            }
        });
        mRootView.findViewById(R.id.btn_openDrawer).setOnClickListener(view -> onOpenDrawerClick(view));
    }

    @Override
    public void reload() {
        if (!isInitialized()) return;
        // Reload goes to the current page only; pages not shown keep their data.
        BaseFragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem() - 0);
        if (fragment == null) return;
        fragment.reload();
    }

    // 可以滑动的Fragment列表
    public class MyFragmentAdapter extends WFragmentPagerAdapter<BaseFragment> {

        private FontTabView[] tabViews;

        private final String[] mTitles = {
                "全",
                "篆",
                "隶",
                "楷",
                "行",
                "草",
        };

        /**
         * The provider reads outer state on each call instead of capturing values, so later sort
         * or author changes reach pages that already exist.
         */
        private GoodTieFragment createGoodTieFragment(int fontId) {
            GoodTieFragment goodTieFragment = GoodTieFragment.newInstance(fontId);
            goodTieFragment.setViewProvider(new GoodTieFragment.FilterProvider() {
                @Override
                public @Nullable String provideOrderBy() {
                    return getSortOrder();
                }

                @Override
                public @Nullable String provideAuthor() {
                    // Pages other than the one the drawer was opened on see no author filter.
                    if (fontId != currentPage) return null;
                    return selectedAuthors;
                }
            });
            return goodTieFragment;
        }

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        private BaseFragment createAllTab(int position) {
            // Records where the all-fonts page sits for isCurrentTabSelected and
            // getCurrentGoodTieFragment; it is written only when this tab's factory runs.
            tabPosition = position;
            return createGoodTieFragment(-1);
        }

        private BaseFragment createTabZero(int position) {
            return createGoodTieFragment(0);
        }

        private BaseFragment createTabOne(int position) {
            return createGoodTieFragment(1);
        }

        private BaseFragment createTabTwo(int position) {
            return createGoodTieFragment(2);
        }

        private BaseFragment createTabThree(int position) {
            return createGoodTieFragment(3);
        }

        private BaseFragment createTabFour(int position) {
            return createGoodTieFragment(4);
        }

        @Override
        public ArrayList<FragmentFactory<BaseFragment>> createFragmentFactories() {
            ArrayList<FragmentFactory<BaseFragment>> list = new ArrayList<>();
            // Factory order sets tab order and each tab's font id: position 0 gets -1, position 1
            // gets 0, and so on up to position 5 with 4.
            list.add(position -> createAllTab(position));
            list.add(position -> createTabZero(position));
            list.add(position -> createTabOne(position));
            list.add(position -> createTabTwo(position));
            list.add(position -> createTabThree(position));
            list.add(position -> createTabFour(position));
            return list;
        }

        /**
         * Built on the first call and reused, so later calls return the same views.
         */
        public FontTabView[] getTabViews() {
            if (tabViews == null) {
                tabViews = new FontTabView[mTitles.length];
                for (int i = 0; i < mTitles.length; i++) {
                    FontTabView tv = new FontTabView(mContext);
                    tv.setColor(0xFFBBBBBB);
                    tv.setSelectedColor(0xFFFFFFFF);
                    tv.setTextSize(15);
                    tv.setSelectedTextSize(17.25f);
                    tv.setTitle(getPageTitle(i));
                    tabViews[i] = tv;
                }
            }
            return tabViews;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }

    public interface PageSelectListener {
        void onPageSelected2(int position);
    }
}
