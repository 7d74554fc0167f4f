/*
 * Splits the good-works page into six script tabs, each a GoodTieListFragment, plus a filter panel
 * whose picked value is held in the sortOrder field. Each list's provider hands that field out as
 * its keyword only while the list's fontId equals currentTab, and hands out the sort order stored
 * under WSP_DISCOVER_GOOD_TIE_SORT_KEY_UNUSED, "hits" when unset. setupTabs uses the filter panel
 * made in initView, so initView has to run first; the first onLazyLoad builds the tabs and later
 * calls reload the visible list. Switching tabs clears the filter, moves the picker to the tab's
 * script and notifies the page-select listener.
 */
package com.seldalia.cloudbrush3.tiezi.fragment;

import app.ui.base.BaseLazyFragment;

import app.util.PrefsUtils;
import app.util.ResourceUtils;

import pager.FragmentPagerAdapterBase;

import widget.SearchView2;

import filter.FilterPanel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.StringUtils;
import com.google.android.material.tabs.TabLayout;
import com.dalvevel.cloudbrushcore.ui.TabItemView;
import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;

/**
 * 内部分栏视图,包括:全、篆、隶、楷、行、草
 */
public class GoodTieTabFragment extends BaseLazyFragment {
    public TabPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public AppCompatTextView sortLabel; // 排序标签
    public AppCompatImageView sortIcon; // 排序图标
    public FilterPanel filterPanel; // 搜索面板
    /**
     * fontId of the list the filter applies to; it starts at 0 and onReset copies it from the
     * visible list.
     */
    public int currentTab; // 用于分栏的索引,包括:全、篆、隶、楷、行、草
    public static final String WSP_DISCOVER_GOOD_TIE_SORT_KEY_UNUSED = "WSP_DISCOVER_GOOD_TIE_SORT";
    /**
     * Despite the name, this is the filter value handed to lists as their keyword; null or empty
     * means no filter and unstyles the label.
     */
    public @Nullable
    String sortOrder = null; // 排序,为nil表示不要搜索
    /**
     * Called with the new position after each tab change.
     */
    public PageSelectListener pageSelectListener;

    private void setupTabs() {
        View view = rootView;
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);

        // A limit above six keeps every tab's list attached once created.
        viewPager.setOffscreenPageLimit(10);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from getPageTitle; the custom views are then put in
        // by index, which relies on the tab count equalling tabTitles.length.
        tabLayout.setupWithViewPager(viewPager);
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                TabItemView tabItemView = pagerAdapter.getTabViews()[i];
                tab.setCustomView(tabItemView);
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // A tab change drops the filter and resets the picker. Position p maps to picker
                // index p - 1, so the first tab at 0 gives -1 and the second gives 0, the same
                // fontIds the creators use.
                setSortOrder(null);
                filterPanel.picker.reset();
                filterPanel.picker.select(position - 1);
                if (pageSelectListener != null) {
                    pageSelectListener.onPageSelected2(position);
                }
            }
        });
        // Aligns the picker with the starting tab, for which no page-change callback fires.
        filterPanel.picker.select(viewPager.getCurrentItem() - 1);
    }

    private void onSearchClick(View v) { // 搜索面板被点击
        filterPanel.toggle();
    }

    /**
     * 获取当前选中的Fragment
     */
    @Nullable
    public final GoodTieListFragment getCurrentTieFragment() {
        if (null == viewPager || null == pagerAdapter) {
            return null;
        }
        return getFragmentAt(viewPager.getCurrentItem());
    }

    public final GoodTieListFragment getSortFragment() {
        // Looks up the all-scripts tab, whose position is kept in sortTabIndex.
        Fragment fragment = pagerAdapter.getCachedFragment(sortTabIndex);
        if (!(fragment instanceof GoodTieListFragment)) {
            return null;
        }
        return (GoodTieListFragment) fragment;
    }

    public String getSortOrder() {
        // Read from preferences on each call, so every list sees the latest stored order.
        return PrefsUtils.getString3(WSP_DISCOVER_GOOD_TIE_SORT_KEY_UNUSED, "hits");
    }

    public interface PageSelectListener {
        void onPageSelected2(int position);
    }

    public final GoodTieListFragment getFragmentAt(int position) {
        Fragment fragment = pagerAdapter.getFragmentAt(position);
        if (!(fragment instanceof GoodTieListFragment)) {
            return null;
        }
        return (GoodTieListFragment) fragment;
    }

    public boolean isCurrentPageSelected() {
        if (null == viewPager) {
            return false;
        }
        // True only while the all-scripts tab is showing.
        return sortTabIndex == viewPager.getCurrentItem();
    }


    public final void updateSortStyle(boolean active) {
        // Active means bold text in the primary colour; inactive means normal white text. The icon
        // is tinted to match.
        sortLabel.setTypeface(Typeface.defaultFromStyle(active ? Typeface.BOLD : Typeface.NORMAL));
        int color = active ? ResourceUtils.getColor(R.color.zivn_color_primary) : Color.WHITE;
        sortLabel.setTextColor(color);
        sortIcon.setColorFilter(color);
    }

    public final void setSortOrder(@Nullable String sort) { // 排序,为nil表示不要搜索
        sortOrder = sort;
        // An empty string counts as no filter, the same as null.
        updateSortStyle(!StringUtils.isEmpty(sort));
    }

    public void setPageSelectListener(PageSelectListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }

    public void changeSortOrder(String sort) { // 改变排序
        // Stored before being pushed to the list, because the list's reload reads the order back
        // through its provider, which reads preferences. Other lists pick the change up when they
        // next become visible.
        PrefsUtils.putValue(WSP_DISCOVER_GOOD_TIE_SORT_KEY_UNUSED, sort);
        GoodTieListFragment fragment = getCurrentTieFragment();
        if (fragment == null) {
            return;
        }
        fragment.setSortOrder(sort);
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zivn_fragment_good_tie_tab, container, false);
    }

    @Override
    public boolean canLoadChildren() {
        // An open filter panel lets children load whatever the base rule says.
        if (filterPanel != null && filterPanel.isShowing()) {
            return true;
        }
        return super.canLoadChildren();
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // First load builds the tabs; later calls (DiscoverFragment.refresh) reload the list.
        if (viewPager == null) {
            setupTabs();
        } else {
            loadData();
        }
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        super.onUserVisibleChanged(isVisible);
        if (viewPager == null) {
            return;
        }
        GoodTieListFragment fragment = getCurrentTieFragment();
        if (fragment == null) {
            return;
        }
        // 把可见状态传给当前栏目
        fragment.setUserVisibleHint(isVisible);
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        sortLabel = view.findViewById(R.id.tv_sort_label);
        // The sort icon is the view with id iv_search.
        sortIcon = view.findViewById(R.id.iv_search);

        filterPanel = new FilterPanel(activity, new FilterPanel.FilterPanelListener() {
            @Override
            public void onReset() {
                // Rolls the filter back to what the visible list uses: its keyword becomes the
                // filter value again and currentTab takes its fontId.
                GoodTieListFragment fragment = getCurrentTieFragment();
                if (fragment != null) {
                    SearchView2 listView = fragment.listView;
                    if (null != listView) {
                        setSortOrder(listView.keyword);
                        currentTab = listView.fontId;
                    }
                }
            }

            @Override
            public void onConfirm() {
                GoodTieListFragment fragment = getCurrentTieFragment();
                if (fragment == null || fragment.listView == null) {
                    return;
                }
                // setSortOrder has to come before setKeyword: the list's reload reads its keyword
                // back from the provider, which returns this field, so the other order would
                // reload with the old filter.
                String sort = filterPanel.picker.getSelectedData();
                setSortOrder(sort);
                fragment.setKeyword(sort);
            }
        });
        rootView.findViewById(R.id.fl_search).setOnClickListener(this::onSearchClick);
    }

    /**
     * Position of the all-scripts tab, written when createAllTab runs; 0 until then.
     */
    public int sortTabIndex = 0;

    
    public void loadData() {
        // Passes the reload to the visible list; nothing happens before the first load or before a
        // list exists at the current position.
        if (!isDataLoaded()) {
            return;
        }
        GoodTieListFragment fragment = getCurrentTieFragment();
        if (fragment == null) {
            return;
        }
        fragment.loadData();
    }

    public class TabPagerAdapter extends FragmentPagerAdapterBase<BaseLazyFragment> {
        public TabItemView[] tabViews;

        /**
         * Must stay in the same order as getFragmentCreators, since both are indexed by position.
         */
        public final String[] tabTitles = {"全", "篆", "隶", "楷", "行", "草",};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public ArrayList<FragmentCreator<BaseLazyFragment>> getFragmentCreators() {
            ArrayList<FragmentCreator<BaseLazyFragment>> creators = new ArrayList<>();
            // Positions 0 to 5 create lists with fontIds -1, 0, 1, 2, 3 and 4.
            creators.add(this::createAllTab);
            creators.add(this::createSealTab);
            creators.add(this::createClericalTab);
            creators.add(this::createRegularTab);
            creators.add(this::createRunningTab);
            creators.add(this::createCursiveTab);
            return creators;
        }

        /**
         * 篆书
         */
        public final BaseLazyFragment createSealTab(int position) {
            return createListFragment(0);
        }

        /**
         * 隶书
         */
        private BaseLazyFragment createClericalTab(int position) {
            return createListFragment(1);
        }

        /**
         * 楷书
         */
        private BaseLazyFragment createRegularTab(int position) {
            return createListFragment(2);
        }

        /**
         * 行书
         */
        private BaseLazyFragment createRunningTab(int position) {
            return createListFragment(3);
        }

        /**
         * 草书
         */
        public final BaseLazyFragment createCursiveTab(int position) {
            return createListFragment(4);
        }

        /**
         * 全部
         */
        private BaseLazyFragment createAllTab(int position) {
            // Records its own position so getSortFragment and isCurrentPageSelected can find this
            // tab.
            sortTabIndex = position;
            return createListFragment(-1);
        }


        public final GoodTieListFragment createListFragment(int fontId) {
            GoodTieListFragment fragment = GoodTieListFragment.newInstance(fontId);
            // The provider reads this fragment's fields when it is called, so later changes to
            // sortOrder, currentTab or the stored order reach each list on its next reload.
            fragment.setFilterSource(new GoodTieListFragment.SearchParamsProvider() {
                @Override
                @Nullable
                public String getKeyword() {
                    if (fontId != currentTab) {
                        // 只有筛选所在的字体才使用筛选值
                        return null;
                    }
                    return sortOrder;
                }

                @Override
                @Nullable
                public String getSortOrder() {
                    return GoodTieTabFragment.this.getSortOrder();
                }
            });
            return fragment;
        }

        public TabItemView[] getTabViews() {
            // Built once and reused; each view shows its title at size 15, growing to 17.25 when
            // selected.
            if (null != tabViews) {
                return tabViews;
            }
            tabViews = new TabItemView[tabTitles.length];
            for (int i = 0; i < tabTitles.length; i++) {
                TabItemView tabItemView = new TabItemView(context);
                tabItemView.setColor(0xFFBBBBBB);
                tabItemView.setSelectedColor(0xFFFFFFFF);
                tabItemView.setTextSize(15);
                tabItemView.setSelectedTextSize(17.25f);
                tabItemView.setTitle(getPageTitle(i));
                tabViews[i] = tabItemView;
            }
            return tabViews;
        }
    }
}
