/*
 * Runs a brush-character search screen: the search box text goes through submitSearch, which keeps
 * only the Chinese characters and picks one of three paths. More than SHORT_QUERY_LENGTH
 * characters opens the collection screen. Two to seven characters build a row of thumbnails and
 * query the list for them through searchKeyword. One character is queried directly through
 * startSearch. Results come back in onCharsLoaded as five groups, one per tab of a ViewPager, and
 * each tab fragment reads the shared fields mCN, mCategory and mDictBrush, plus the category
 * controller's option, through a DictResultSource when it reloads. A single loading flag lets only
 * one character query run at a time, and ads, a VIP prompt and a daily interstitial counter hang
 * off the same search events.
 */
package app.dict2;

import app.util.IntervalTimer;
import app.util.PopupMenuUtils;
import app.util.PrefsUtils;
import app.util.ResourceUtils;
import app.util.ScreenUtils;
import app.util.StringUnicodeUtils;
import app.util.ToastUtils;
import app.support.ActivityBanner;
import app.support.RateDialogHelper;
import app.brush.DictSearchHolder;
import app.dict.remote.DictRemoteApi;
import com.seldalia.cloudbrush3.common.BaseActivity;
import app.ui.base.BaseLazyFragment;
import ads.feed.FeedAdContainer;
import ads.AdLoader;
import event.EventMessage;
import view.CountTitleView;
import pager.FragmentPagerAdapterBase;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ArrayUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.dalvevel.cloudbrushcore.ui.search.SimpleListHistoryView.SimpleListHistoryView;
import com.seldalia.cloudbrush3.dict.FontPreCollectionActivity;
import com.seldalia.cloudbrush3.dict.FullShowWordGalleryActivity;
import com.seldalia.cloudbrush3.dict.SingleFontSelectActivity;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;
import com.seldalia.cloudbrush3.dict.bean.FontFolderBean;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryControlView;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryOption;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategorySearchOption;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryController;
import com.seldalia.cloudbrush3.dict.view.TipsGoBuyVipView;
import com.seldalia.cloudbrush3.util.UserHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance serves as the click listener for the action, clear and voice views, and as the
 * editor-action, focus and text listener of the search box, so each callback below tells its
 * sources apart by comparing view references.
 */
public class DictFragment extends BaseLazyFragment<BaseActivity> implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, TextWatcher {

    public static final String TAG = "Ya.k";
    /**
     * Preference key for the last viewed tab; onPageSelected writes it only outside select mode,
     * and getInitialTabIndex reads it back with a default of 2.
     */
    public static final String CURRENT_INDEX_KEY = "DictFragment_SP_KEY_CURRENT_INDEX";
    /**
     * submitSearch sends anything longer than this to the collection screen, and openCollection
     * hands over the loaded thumbnail list only when the keyword fits within it.
     */
    public static final int SHORT_QUERY_LENGTH = 7; //小于等于该长度才收集字帖
    // non vip 最长32个汉字
    public static final int NON_MEMBER_MAX_LENGTH = 32;
    // vip 最长150个汉字
    public static final int MEMBER_MAX_LENGTH = 150;
    /**
     * Argument keys are written by newInstance and read in onViewCreated, setupCategoryController
     * and getInitialTabIndex.
     */
    public static final String ARG_KEYWORD = "keyword";
    public static final String ARG_FONT_ID = "fontId";
    public static final String ARG_SEARCH_OPTION = "PARAM_SEARCH_OPTION";
    public static final String ARG_OPTION = "PARAM_OPTION";
    /**
     * Becomes true only in onAttach, when the host is SingleFontSelectActivity; then the search
     * box is disabled, the tab is not remembered and a tapped item goes to mSingleFontPickListener
     * instead of the gallery.
     */
    public boolean mSelectMode = false;
    public boolean mMultiMode = false; //是否除了第一个字，还有其它字。
    /**
     * The same character is what each tab fragment gets from getKeyword and what startSearch
     * queries, so changing it switches every tab's content on the next reload.
     */
    public String mCN = null; //首字

    public EditText mSearch;
    public SimpleListHistoryView mSearchHistory;
    public ViewGroup mResultPanel, mContainer, mHintButtons;
    public DictCategoryController mDictCategoryController;
    /**
     * Snapshot taken in onOpened; onClosed compares against it to skip all work when the user
     * closes the controller without changing anything.
     */
    public DictCategoryOption mLastOption;
    public TipsGoBuyVipView mGoBuyVipView;

    //结果页
    public ArrayList<FontColBean> mFontColList;

    //检索结果
    public ArrayList<ArrayList<SingleEvlaBex>> mDictBrush;
    public AppCompatButton mActionButton, mCategoryChoose;
    //检索类型对应名称
    public final String[] FILTER_NAMES = {"全部字", "矢量字", "高清字"};
    public final int[] FILTER_TYPES = {
            R.id.dict_74_2,
            R.id.dict_74_3,
            R.id.dict_74_4
    };
    /**
     * Current primary category index, also reported to tabs as the sort order; mKeepCategory holds
     * the one last picked from the menu, which resetCategory uses to decide whether a new search
     * keeps it.
     */
    public int mCategory = 0;
    public int mKeepCategory = 0;
    public View mClearView, mVoiceHint; //清空图标、小喇叭
    public ViewPager mViewPager;
    public CategoryFragmentAdapter mTabPagerAdapter;

    public BrushPickListener mSingleFontPickListener;
    public String mKeyword;
    public FeedAdContainer mAdView;
    public ViewGroup mAdContainer;

    /**
     * Last state passed to updateActionButton; onClick reads it to decide what the action button
     * does.
     */
    public ActionState mActionState;

    public final void initOptionView() {
    }

    /**
     * 设置分类控制器
     */
    private void setupCategoryController() {
        mDictCategoryController = new DictCategoryController(activity,
                (DictCategoryControlView) rootView.findViewById(R.id.dict_category_layout));
        // onOpened and onClosed form a pair: the option is recorded on open and only a different
        // option on close triggers a tab refresh and a new query.
        mDictCategoryController.setCallback(new DictCategoryController.ControllerCallback() {
            @Override
            public void onPrimarySelected(int position) {
                setCategory(position, false);
            }

            @Override
            public void onClosed() {
                DictCategoryOption newOption = mDictCategoryController.getOption();
                if (newOption.equals(mLastOption)) {
                    return; // 无变化
                }
                setCategory(newOption.primaryIndex, false);
                mTabPagerAdapter.refreshSelection();
                // A negative secondary index leaves the current tab as is; otherwise the pager
                // jumps to the tab that index names.
                if (getCategoryIndex() >= 0) {
                    mViewPager.setCurrentItem(getCategoryIndex());
                }

                // 判断检索方式
                if (mMultiMode) {
                    searchKeyword(mKeyword, false);
                } else {
                    if (!newOption.sameContent(mLastOption)) {
                        startSearch(mCN, false);
                    }
                }
            }

            @Override
            public void onOpened() {
                mLastOption = mDictCategoryController.getOption();
            }

            @Override
            public void onModeChanged(int position) {
                mTabPagerAdapter.refreshSelection();
            }

            @Override
            public void onSecondarySelected(int position) {
                if (getCategoryIndex() >= 0) {
                    mViewPager.setCurrentItem(getCategoryIndex());
                }
            }

            @Override
            public void onChanged() {
            }
        });

        // 外部指定分类
        if (getArguments() == null) {
            return;
        }
        DictCategoryOption option = getArguments().getParcelable(ARG_OPTION);
        if (option != null) {
            mDictCategoryController.setOption(option);
        }
    }

    /**
     * 设置分页控件
     */
    private void setupViewPager() {
        TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        ViewPager viewPager = rootView.findViewById(R.id.view_pager);
        mViewPager = viewPager;

        // With five pages, a limit of 10 keeps every page from being destroyed while swiping, so
        // the fragments that refreshData and refreshSelection walk stay alive.
        viewPager.setOffscreenPageLimit(10);
        mTabPagerAdapter = new CategoryFragmentAdapter();
        viewPager.setAdapter(mTabPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                // Each tab gets a CountTitleView from the adapter so refreshCategoryTabs can later
                // show a result count and selection state on it.
                tabAt.setCustomView(mTabPagerAdapter.getTabViews()[i]);
            }
        }

        // 单选模式不用记录页签
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                super.onPageSelected(i);
                if (mSelectMode) {
                    return;
                }
                PrefsUtils.putValue(CURRENT_INDEX_KEY, i);
            }
        });
        // The page listener is attached first, so moving away from page 0 here is itself saved to
        // preferences outside select mode.
        viewPager.setCurrentItem(getInitialTabIndex());
    }

    //搜索结果页适配器
    public class CategoryFragmentAdapter extends FragmentPagerAdapterBase<DictSearchResultFragment> {
        public final String[] titles = {
                "篆", "隶", "楷", "行", "草"
        };
        public CategoryFragmentAdapter() {
            super(getChildFragmentManager());
        }
        public CountTitleView[] tabs;
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public @Nullable
        CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public DictSearchResultFragment createFragment(int position) {
            return DictSearchResultFragment.newInstance();
        }

        /**
         * Called after new results arrive in onCharsLoaded, so every created page reloads from
         * mDictBrush.
         */
        public void refreshData() {
            SparseArray<DictSearchResultFragment> items = getFragments();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                DictSearchResultFragment item = items.valueAt(i);
                item.reloadResults();
            }
        }

        /**
         * Called after a category option or mode change, asking every created page to redraw its
         * items without a new result set.
         */
        public void refreshSelection() {
            SparseArray<DictSearchResultFragment> items = getFragments();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                DictSearchResultFragment item = items.valueAt(i);
                item.refreshItems();
            }
        }

        /**
         * Built once and cached, so setupViewPager and refreshCategoryTabs work on the same view
         * objects.
         */
        public CountTitleView[] getTabViews() {
            if (tabs == null) {
                tabs = new CountTitleView[titles.length];
                for (int i = 0; i < titles.length; i++) {
                    CountTitleView tab = new CountTitleView(context);
                    tab.setTitle(getPageTitle(i));
                    tabs[i] = tab;
                }
            }
            return tabs;
        }

        /**
         * 设置页面参数
         */
        @Override
        public void onBindFragment(DictSearchResultFragment fragment, int position) {
            super.onBindFragment(fragment, position);
            // The source reads the outer fragment's fields each time it is called, so a page
            // always sees the current character, option and results; getType returns the page
            // position, which selects its group in mDictBrush.
            fragment.setSource(new DictSearchResultFragment.DictResultSource() {
                @Override
                public int getType() {
                    return position;
                }

                @Override
                public @Nullable
                String getCategory() {
                    return getCategoryKeyword();
                }

                @Override
                public String getKeyword() {
                    return mCN;
                }

                @Override
                public int getSourceMode() {
                    return mDictCategoryController.getMode();
                }

                @Override
                public int getSortOrder() {
                    return mCategory;
                }

                @Override
                public @Nullable
                List<SingleEvlaBex> getCachedResults() {
                    // Null when no query has finished yet or when the result has fewer groups than
                    // this page's position.
                    if (mDictBrush == null) {
                        return null;
                    }
                    if (position >= mDictBrush.size()) {
                        return null;
                    }
                    return mDictBrush.get(position);
                }

                @Override
                public @Nullable
                String getSource() {
                    return getCategoryName();
                }
            });
            fragment.setOnItemClickListener2((a, v, p) -> onItemClick(fragment, a, v, p));
            fragment.setOnRetryClickListener(v -> onRetryClick(v));
        }

        /**
         * The gallery and the picker receive an index into the adapter's getNonAdItems list, so
         * the clicked item is looked up there; an item not found in that list gives -1 and the
         * click is ignored.
         */
        public final void onItemClick(DictSearchResultFragment fragment, BaseQuickAdapter a, View v, int p) {
            SingleEvlaBex evlaBex = fragment.getAdapter().getItem(p);
            if (evlaBex == null) {
                return;
            }
            int index = fragment.getAdapter().indexOfNonAdItem(evlaBex);
            if (index == -1) {
                return;
            }

            DictFragment.this.handleBrushClicked(index, evlaBex, fragment.getAdapter().getNonAdItems());
        }

        /**
         * Retry repeats the query for the current character with the current option.
         */
        public final void onRetryClick(View v) {
            startSearch(mCN, false);
        }
    }



    /**
     * The keyword's first character becomes the searched character in onViewCreated, the search
     * option's keyword can replace the full keyword, and the option presets the category and, in
     * select mode, the initial tab.
     */
    public static DictFragment newInstance(String keyword, int fontId, @Nullable DictCategorySearchOption searchOption, @Nullable DictCategoryOption option) {
        DictFragment fragment = new DictFragment();
        Bundle param = new Bundle();
        param.putString(ARG_KEYWORD, keyword);
        param.putInt(ARG_FONT_ID, fontId);
        param.putParcelable(ARG_SEARCH_OPTION, searchOption);
        param.putParcelable(ARG_OPTION, option);
        fragment.setArguments(param);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the SingleFontSelectActivity host implements BrushPickListener; any
        // other host leaves select mode off.
        if (context instanceof SingleFontSelectActivity) {
            mSingleFontPickListener = (BrushPickListener) context;
            mSelectMode = true;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Select mode shows the picker title bar with a back button, while normal mode shows the
        // search title bar.
        View singleTitleLayout = rootView.findViewById(R.id.single_title_layout), onTitleLayout = rootView.findViewById(R.id.on_title_layout);
        singleTitleLayout.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
        onTitleLayout.setVisibility(mSelectMode ? View.GONE : View.VISIBLE);
        if (mSelectMode) {
            rootView.findViewById(R.id.back).setOnClickListener(v -> onBackClick(v));

        }
        mResultPanel = rootView.findViewById(R.id.result_panel);
        mContainer = rootView.findViewById(R.id.container);
        mActionButton = rootView.findViewById(R.id.dict_74_5);
        mActionButton.setOnClickListener(this);
        // This runs before the category controller exists, so the setCategory call inside only
        // updates the button label and color.
        this.setupCategoryButton(); //类型选择按钮

        mSearch = rootView.findViewById(R.id.search);
        mSearch.setOnEditorActionListener(this);
        mSearch.setOnFocusChangeListener(this);
        mSearch.addTextChangedListener(this);
        mSearch.setEnabled(!mSelectMode);
        mClearView = rootView.findViewById(R.id.clear_input);
        mClearView.setOnClickListener(this);
        mVoiceHint = rootView.findViewById(R.id.voice_hint);
        mVoiceHint.setOnClickListener(this);

        if (!mSelectMode) {
            if (ActivityBanner.hasActivityBanner()) {
                updateVoiceHint();
            }
        }

        mHintButtons = rootView.findViewById(R.id.hint_buttons);
        mSearchHistory = rootView.findViewById(R.id.search_history);
        mSearchHistory.setRecordKey("DICT_HISTORY_KEY");
        mSearchHistory.setOnItemClickListener(this::onHistoryItemClick);

        //设置分类控制器
        setupCategoryController();

        setupViewPager();

        Bundle args = getArguments();
        if (args != null) {
            mKeyword = args.getString(ARG_KEYWORD);
            if (!StringUtils.isEmpty(mKeyword)) {
                // mCN is taken from the argument keyword before the search option can replace
                // mKeyword, so for keyword 永 and search option keyword 永和九年, mCN is 永 while
                // mKeyword becomes 永和九年.
                mCN = mKeyword.substring(0, 1);
            }
            DictCategorySearchOption searchOption = args.getParcelable(ARG_SEARCH_OPTION);
            if (searchOption != null && !searchOption.isEmpty()) {
                mKeyword = searchOption.keyword;
            }
            DictCategoryOption option = args.getParcelable(ARG_OPTION);
            if (option != null) {
                setCategory(option.primaryIndex, false);
            }
        }
        // With a starting character, the search option is pushed, the character is queried and
        // placed in the box, and the picker title shows it; with none, non-members get a feed ad
        // and the VIP prompt is checked one second later.
        if (!StringUtils.isEmpty(mCN)) {
            applySearchOption();
            startSearch(mCN, false);
            mSearch.setText(mCN);
            // The picker's title shows the char, which is known only from here on.
            ((AppCompatTextView) rootView.findViewById(R.id.in_cn)).setText(mCN);
        } else {
            if (!UserHelper.isVipActive()) {
                loadAd();
            }
            IntervalTimer.startSingle(this::showVipButtonDelayed, 1000L);
        }
    }

    /**
     * Hands the current mKeyword to the controller's presenter so its search option matches the
     * main screen's keyword.
     */
    private void applySearchOption() {
        DictCategorySearchOption searchOption = buildSearchOption();
        mDictCategoryController.presenter.setSearchOption(searchOption);
    }

    public final void setupCategoryButton() {
        mCategoryChoose = rootView.findViewById(R.id.dict_category_ic);
        setCategory(mCategory, false);
        mCategoryChoose.setOnClickListener(this::showCategoryMenu);
    }

    /**
     * The hint panel's visibility is the one flag that means the search panel is open; several
     * methods branch on it.
     */
    public final boolean isDropdownVisible() {
        return mHintButtons != null && mHintButtons.getVisibility() == View.VISIBLE;
    }

    /**
     * notiChanged is true here, so a menu pick also becomes mKeepCategory and resubmits the search
     * when the box has text.
     */
    public final boolean onMenuItemClick(MenuItem item) {
        setCategory(ArrayUtils.indexOf(FILTER_TYPES, item.getItemId()), true);
        return false;
    }

    public final void showCategoryMenu(View view) {
        PopupMenuUtils.showPopupMenu(view, R.menu.all_category, this::onMenuItemClick);
    }

    public final void releaseResources() {
    }

    /**
     * dictHomePosDur is read in seconds, so a value of 5 closes the ad 5000 ms after it shows; 0
     * or less keeps it until closed.
     */
    public final void loadAd() {
        int duration = PrefsUtils.getInt2("dictHomePosDur", 0);
        mAdContainer = rootView.findViewById(R.id.ad_container);

        // Any previous feed ad is destroyed first, so the fragment holds at most one ad view.
        destroyAdView();
        mAdView = AdLoader.loadFeedAd(activity, "dictHomePosId", "dictHomePosIdType", 0.0F, 0.0F, new AdLoader.AdCallback() {
            @Override
            public void onShow() {
                if (activity.isDestroyed()) {
                    return;
                }
                if (duration > 0) {
                    IntervalTimer.startSingle(this::onDurationEnd, duration * 1000L);
                }
            }

            @Override
            public void onLoaded(boolean isSuccess) {
                if (!isSuccess || activity.isDestroyed()) {
                    return;
                }
                // mAdView is null when the ad was closed or destroyed before loading finished, so
                // nothing is added in that case.
                if (mAdView == null) {
                    return;
                }
                if (mAdContainer.getChildCount() > 0) {
                    mAdContainer.removeAllViews();
                }
                mAdContainer.addView(mAdView.getView());
                mAdContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClose() {
                destroyAdView();
            }

            public final void onDurationEnd() {
                if (activity.isDestroyed()) {
                    return;
                }
                destroyAdView();
            }
        }, false, false, false);
        if (mAdView != null) {
            mAdView.loadAd();
        }
    }

    /**
     * Fills the thumbnail row: entries with a local path, an empty thumbnail URL or no matching
     * image view are skipped, and type 1 images are tinted white before loading.
     */
    public final void onFontListLoaded(ArrayList<FontColBean> dataset) {
        if (activity.isDestroyed()) {
            return;
        }
        if (dataset == null) {
            return;
        }
        mFontColList = dataset;
        final int len = dataset.size();
        for (int i = 0; i < len; i++) {
            FontColBean item = dataset.get(i);
            if (item.getLocalPath() != null) {
                continue;
            }

            SingleEvlaBex evlaBex = item.getEvlaBex();
            if (evlaBex.getBreviaryUrl().isEmpty()) {
                continue;
            }
            AppCompatImageView v = (AppCompatImageView) mContainer.getChildAt(i);
            if (v == null) {
                continue;
            }

            if (evlaBex.getType() == 1) {
                v.setColorFilter(Color.WHITE);
            } else {
                v.clearColorFilter();
            }

            Glide.with(activity)
                    .load(evlaBex.getBreviaryUrl())
                    .into(v);
        }
    }

    public final void onResultItemClick(int index, View view) {
        selectResultIndex(index);
    }

    /**
     * Clearing loading here is what lets the next startSearch call run; tab counts are refreshed
     * before the pages reload.
     */
    public final void onCharsLoaded(ArrayList<ArrayList<SingleEvlaBex>> groupedItems) {
        if (activity.isDestroyed()) {
            return;
        }
        loading = false;
        mDictBrush = groupedItems;
        refreshCategoryTabs();
        mTabPagerAdapter.refreshData();
    }

    public final void onBackClick(View view) {
        activity.finish();
    }

    public final void onHistoryItemClick(String key) {
        mSearch.setText(key);
        submitSearch();
    }

    public final void showVipButtonDelayed() {
        if (activity.isDestroyed()) {
            return;
        }
        showVipButtonIfDue();
    }

    private DictCategorySearchOption buildSearchOption() {
        DictCategorySearchOption option = new DictCategorySearchOption();
        // 使用主检索页keyword
        // 实际上有可能是一个字 也有可能所有结果
        option.keyword = mKeyword;
        return option;
    }

    /**
     * The selected state comes from the pager's current item, not from the stored tab index.
     */
    public final void refreshCategoryTabs() {
        // Tabs without a matching group in mDictBrush show 0.
        for (int i = 0; i < mTabPagerAdapter.getTabViews().length; i++) {
            CountTitleView titleView = mTabPagerAdapter.getTabViews()[i];
            titleView.setSelected(i == mViewPager.getCurrentItem());
            titleView.setNum(mDictBrush == null || i >= mDictBrush.size() ? 0 : mDictBrush.get(i).size());
        }
    }

    /**
     * Multi-character path: rebuilds one image view per character, starts the per-character list
     * query, then queries the character whose results to show.
     */
    public final void searchKeyword(String keyword, boolean isClick) {
        if (StringUtils.isEmpty(keyword)) {
            return;
        }

        mKeyword = keyword;
        if (isClick) {
            resetCategory();
            DictCategoryOption option = new DictCategoryOption();
            option.primaryIndex = mCategory;
            mDictCategoryController.dismiss();
            mDictCategoryController.setOption(option);
        }

        mContainer.removeAllViews();
        // The selection returns to the first character unless the non-click branch below finds the
        // previous character in the keyword.
        mSelectIndex = 0;
        buildResultViews(keyword.length());
        DictRemoteApi.queryDictMulti(
                activity,
                keyword,
                getCategoryIndex(),
                getCategoryKeyword(),
                getCategoryName(),
                getCategoryTypeIndex(),
                mFontColList,
                this::onFontListLoaded
        );

        String firstChar = keyword.substring(0, 1);
        // When re-querying after a category change, the shown character is kept: for keyword 山水
        // with mCN 水, indexOf gives 1, so slot 1 stays selected and 水 is queried again.
        if (!isClick) {
            int idx = keyword.indexOf(mCN);
            if (idx >= 0) {
                mSelectIndex = idx;
                firstChar = mCN;
            }
        }
        // startSearch does nothing while an earlier query is still loading, so the character query
        // can be skipped even though the list query above was sent.
        startSearch(firstChar, isClick);
    }

    /**
     * These four getters map the controller option onto query fields: primaryValue and
     * primaryIndex describe the category type, secondaryValue and secondaryIndex the category name
     * and its tab.
     */
    @Nullable
    private String getCategoryKeyword() {
        DictCategoryOption option = mDictCategoryController.getOption();
        return option.primaryValue;
    }

    private int getCategoryIndex() {
        return mDictCategoryController.getOption().secondaryIndex;
    }


    @Nullable
    private String getCategoryName() {
        DictCategoryOption option = mDictCategoryController.getOption();
        return option.secondaryValue;
    }

    private int getCategoryTypeIndex() {
        return mDictCategoryController.getOption().primaryIndex;
    }

    public final void openGallery(int index, ArrayList<SingleEvlaBex> items) {
        FullShowWordGalleryActivity.launch(items, index, false);
    }

    /**
     * Select mode returns the tapped item with the current character to the host; single mode
     * opens the gallery; multi mode swaps the selected thumbnail for the tapped item.
     */
    public final void handleBrushClicked(int index, SingleEvlaBex evlaBex, ArrayList<SingleEvlaBex> items) {
            if (mSelectMode) {
                if (mSingleFontPickListener != null) {
                    evlaBex.setCnChar(mCN);
                    mSingleFontPickListener.onPick(evlaBex, mDictCategoryController.getOption());
                }
                return;
            }

            if (!mMultiMode) {
                openGallery(index, items);
                return;
            }
            if (mFontColList == null) {
                return;
            }
            // A slot with a local path cannot be replaced, and tapping the item already shown in
            // the slot opens the gallery instead.
            FontColBean item = mFontColList.get(mSelectIndex);
            SingleEvlaBex current = item.getEvlaBex();
            if (item.getLocalPath() != null) {
                return;
            }

            if (current.getBreviaryUrl().equals(evlaBex.getBreviaryUrl())) {
                openGallery(index, items);
                return;
            }

            // The slot keeps its own character, since the tapped item came from the query for mCN.
            evlaBex.setCnChar(current.getCnChar());
            mFontColList.set(mSelectIndex, new FontColBean(evlaBex));
            AppCompatImageView v = (AppCompatImageView) mContainer.getChildAt(mSelectIndex);
            if (evlaBex.getBreviaryUrl() != null) {
                Glide.with(activity).load(evlaBex.getBreviaryUrl()).into(v);
            }
            if (evlaBex.getType() == 1) {
                v.setColorFilter(Color.WHITE);
            } else {
                v.clearColorFilter();
            }
    }



    public final void showInterstitialAd() {
        releaseResources();
    }

    public final void onKeywordBound(ViewGroup container, String keyword) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Event code 101 clears the search state and 501 re-evaluates the voice hint banner.
     */
    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);
        switch (event.getCode()) {
            case 101:
                resetSearch();
                break;
            case 501:
                updateVoiceHint();
                break;
        }
    }

    @SuppressLint("RestrictedApi")
    public final void buildResultViews(int length) {
        // Square size is the screen width minus 16 dp, shared by at least five slots: on a 1080 px
        // screen at 3x density, 1032 / 5 gives 206 px for two to five characters, and seven
        // characters give 1032 / 7 = 147 px.
        int w = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(16.0F)) / Math.max(length, 5);
        for (int i = 0; i < length; i++) {
            AppCompatImageView v = new AppCompatImageView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w);
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            v.setLayoutParams(layoutParams);
            int index = i;
            v.setOnClickListener(v1 -> onResultItemClick(index, v1));
            mContainer.addView(v);
        }
    }

    /**
     * Ignores the slot already selected, an index at or past the end of mFontColList and slots
     * with a local path; otherwise it queries that slot's character.
     */
    public final void selectResultIndex(int index) {
        if (mSelectIndex == index) {
            return;
        }
        if (mFontColList == null || mFontColList.size() - 1 < index) {
            return;
        }
        FontColBean item = mFontColList.get(index);
        if (item.getLocalPath() != null) {
            return;
        }
        mSelectIndex = index;
        startSearch(item.getEvlaBex().getCnChar(), false);
    }

    /**
     * Set by startSearch and cleared in onCharsLoaded; while true, further character queries are
     * dropped rather than queued.
     */
    public boolean loading = false;

    public final void startSearch(String content, boolean isClick) {
        if (StringUtils.isEmpty(content)) {
            return;
        }
        if (loading) {
            return;
        }

        loading = true;
        // Only the first character is searched, so passing a whole keyword queries just its first
        // character.
        mCN = content.substring(0, 1);


        // A new search resets the category and closes the controller before querying, so the query
        // reads the fresh option; the search option is pushed to the presenter after the request
        // is sent.
        if (isClick) {
            resetCategory();
            DictCategoryOption option = new DictCategoryOption();
            option.primaryIndex = mCategory;
            mDictCategoryController.dismiss();
            mDictCategoryController.setOption(option);
        }
        DictRemoteApi.queryDictByChar(
                mCN,
                getCategoryKeyword(),
                getCategoryName(),
                getCategoryTypeIndex(),
                24,
                this::onCharsLoaded
        );

        if (isClick) {
            applySearchOption();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearAndActionButtons();
    }

    public final void showDropdown() {
        mHintButtons.setVisibility(View.VISIBLE);
        updateClearAndActionButtons();
        updateVoiceHint();
    }

    /**
     * Closing the panel also clears focus and hides the keyboard, then recomputes the buttons and
     * voice hint, which depend on the panel and focus state.
     */
    public final void hideSearchPanel() {
        mSearch.clearFocus();
        mHintButtons.setVisibility(View.GONE);
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(
                    activity.getWindow().getDecorView().getWindowToken(),
                    0
            );
        }
        updateClearAndActionButtons();
        updateVoiceHint();
    }

    /**
     * Returns true after closing an open category controller or the search panel, false before the
     * view is set up, and otherwise leaves the decision to the base class.
     */
    @Override
    public boolean canLoadChildren() {
        if (mDictCategoryController != null) {
            if (mDictCategoryController.dismissIfOpen()) {
                return true;
            }
        }
        if (mSearchHistory == null) {
            return false;
        }
        if (isDropdownVisible()) {
            hideSearchPanel();
            return true;
        }
        return super.canLoadChildren();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseResources();
        destroyAdView();
    }

    /**
     * Returns trimmed text, or an empty string before the view is created, so callers never see
     * null.
     */
    public final String getSearchText() {
        if (mSearch == null) {
            return "";
        }
        return mSearch.getText().toString().trim();
    }

    public final void destroyAdView() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        if (mAdContainer != null) {
            mAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * With the panel open: empty text gives CANCEL and any text gives CONFIRM plus the clear icon;
     * with it closed: empty gives CONFIRM, at most one Chinese character (for example a山) gives
     * NONE, and two or more give COLLECT.
     */
    public final void updateClearAndActionButtons() {
        if (mSelectMode) {
            return;
        }
        String content = getSearchText();
        if (isDropdownVisible()) {
            if (mClearView != null) {
                mClearView.setVisibility(content.isEmpty() ? View.GONE : View.VISIBLE);
            }
            if (StringUtils.isEmpty(content)) {
                updateActionButton(ActionState.CANCEL);
            } else {
                updateActionButton(ActionState.CONFIRM);
            }
            return;
        }
        if (mClearView != null) {
            mClearView.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(content)) {
            updateActionButton(ActionState.CONFIRM);
            return;
        }
        if (StringUnicodeUtils.extractChinese(content).length() <= 1) {
            updateActionButton(ActionState.NONE);
            return;
        }
        updateActionButton(ActionState.COLLECT);
    }

    /**
     * The hint shows only for an empty, unfocused box while an activity banner exists, and only
     * then is its image loaded.
     */
    public final void updateVoiceHint() {
        if (activity.isDestroyed()) {
            return;
        }
        if (mSearch == null) {
            return;
        }
        if (mVoiceHint == null) {
            return;
        }
        String content = getSearchText();
        boolean visible = content.isEmpty() && !mSearch.isFocused() && ActivityBanner.hasActivityBanner();
        mVoiceHint.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        ActivityBanner.loadActivityImage(activity, (ImageView) mVoiceHint.findViewById(R.id.dict_voice_iv));
    }

    public enum ActionState {
        NONE,//什么都不显示
        CONFIRM,
        CANCEL,
        COLLECT; //收藏字帖
    }

    /**
     * The state is stored even when the button is missing, so onClick still acts on the latest
     * state.
     */
    public final void updateActionButton(ActionState actionState) {

        mActionState = actionState;

        View actionButton = mActionButton;
        if (actionButton == null) {
            return;
        }

        boolean visible = actionState != ActionState.NONE;
        actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        switch (actionState) {
            case CONFIRM:
                mActionButton.setText(R.string.confirm);
                break;
            case CANCEL:
                mActionButton.setText(R.string.cancel);
                break;
            case COLLECT:
                mActionButton.setText("集字");
                break;
            default:
                break;
        }
    }

    /**
     * The category indexes FILTER_NAMES, so it must be 0 to 2; index 0 gets a white label and
     * others the highlight color, and the controller option is copied with only primaryIndex
     * changed, keeping the secondary selection.
     */
    public final void setCategory(int category, boolean notiChanged) {
        mCategory = category;

        mCategoryChoose.setText(FILTER_NAMES[mCategory]);
        mCategoryChoose.setTextColor(category == 0 ? Color.WHITE : ResourceUtils.getColor2(R.color.DICT_DC0E00));

        if (mDictCategoryController != null) {
            DictCategoryOption option = new DictCategoryOption(mDictCategoryController.getOption());
            option.primaryIndex = category;
            mDictCategoryController.setOption(option);
        }
        if (notiChanged) {
            mKeepCategory = mCategory;
            if (!StringUtils.isEmpty(getSearchText())) {
                submitSearch();
            }
        }
    }

    /**
     * Non-Chinese characters are dropped first, so a box holding only letters shows the toast and
     * nothing is queried.
     */
    public final void submitSearch() {
        String content = getSearchText();
        //中文判断
        if (!TextUtils.isEmpty(content)) {
            content = StringUnicodeUtils.extractChinese(content);
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showSuccessText("请输入汉字进行查询");
            return;
        }
        // In select mode only the first character is kept, so that mode never reaches the
        // collection or multi-character paths.
        if (mSelectMode) {
            content = content.substring(0, 1);
        }
        if (content.length() > SHORT_QUERY_LENGTH) {// 超过7个字，收集字帖
            //如果是vip，最大长度就是MEMBER_MAX_LENGTH，如果不是vip，最大长度是度NON_MEMBER_MAX_LENGTH
            boolean isVip = UserHelper.isVipActive();
            // Too-long input is cut, not rejected: 40 characters for a non-member become the first
            // 32, then go to the collection screen.
            int validLen = isVip ? MEMBER_MAX_LENGTH : NON_MEMBER_MAX_LENGTH;
            if (content.length() > validLen) {
                ToastUtils.showSuccessText(isVip ? "最多不能超过150个汉字" : "非会员不能超过32个汉字");
                content = content.substring(0, validLen);
            }

            // The box and the history receive the raw text with whitespace and parentheses
            // removed, not the extracted characters, and the fragment's search state is then
            // cleared.
            String cText = getSearchText().replaceAll("[\\s()]", "");
            mSearch.setText(cText);
            mSearchHistory.addHistory(cText);
            openCollection(content);
            resetSearch(); // 重置
            return;
        }
        // Two to seven characters take the multi path with the thumbnail row; one character hides
        // the row and queries directly.
        mMultiMode = content.length() > 1;
        mFontColList = null;
        mKeyword = content;
        if (mMultiMode) {
            // 7个以内，多字查询
            mResultPanel.setVisibility(View.VISIBLE);
            searchKeyword(content, true);
        } else {
            mResultPanel.setVisibility(View.GONE);
            startSearch(content, true);
        }
        hideSearchPanel();
        //重置广告
        destroyAdView();
        if (mGoBuyVipView != null) {
            mGoBuyVipView.hide();
        }

        // Each submit adds to history and then, through checkInterstitial, may show a rate dialog
        // or advance the daily interstitial count.
        mSearchHistory.addHistory(content);
        checkInterstitial();
    }

    /**
     * Up to seven characters with a loaded thumbnail list open the collection with those
     * thumbnails and the full option; otherwise only the keyword and the primary category index
     * are passed.
     */
    public final void openCollection(String cn) {
        if (StringUtils.isEmpty(cn)) {
            return;
        }
        mKeyword = cn;
        hideSearchPanel();
        // 7个以内
        if (cn.length() <= SHORT_QUERY_LENGTH && mFontColList != null && !mFontColList.isEmpty()) {
            FontFolderBean folder = new FontFolderBean();
            folder.setCn_char(cn);
            folder.setItems(mFontColList);
            FontPreCollectionActivity.start(folder, mDictCategoryController.getOption());
        } else { // 7个以外
            DictCategoryOption option = new DictCategoryOption();
            option.primaryIndex = getCategoryTypeIndex();
            FontPreCollectionActivity.start(mKeyword, null, option);
        }
    }

    /**
     * The category survives a new search only when the current one equals a non-zero kept one:
     * kept 2 and current 2 stays 2, kept 2 and current 1 becomes 0, kept 0 always becomes 0.
     */
    public final void resetCategory() {

        if (mKeepCategory == 0) {
            // 直接开始新的检索
            setCategory(0, false);
            return;
        }
        if (mCategory != mKeepCategory) {
            // 切换
            setCategory(0, false);
            return;
        }
        // 继续
        setCategory(mKeepCategory, false);
    }

    /**
     * Five empty groups replace the results so every tab shows a count of 0, and each created tab
     * page is told to stop loading.
     */
    public final void resetSearch() {
        mCN = mKeyword = null;
        mDictBrush = new ArrayList<>(5);
        for (int i = 0; i < 5; i++) {
            mDictBrush.add(new ArrayList<>());
        }
        refreshCategoryTabs();
        mFontColList = null;
        mContainer.removeAllViews();
        mResultPanel.setVisibility(View.GONE);
        mDictCategoryController.dismiss();
        applySearchOption();
        resetCategory();
        // 重置检索结果
        SparseArray<DictSearchResultFragment> frags = mTabPagerAdapter.getFragments();
        int size = frags.size();
        for (int i = 0; i < size; i++) {
            DictSearchResultFragment item = frags.valueAt(i);
            item.stopLoading();
        }
    }

    /**
     * CANCEL only closes the panel; COLLECT opens the collection for the current keyword or
     * submits when there is none; CONFIRM and NONE both submit.
     */
    @Override
    public void onClick(View v) {
        if (v == mActionButton) {
            if (mActionState == ActionState.CANCEL) {
                hideSearchPanel();
                return;
            }
            if (mActionState == ActionState.COLLECT) {
                if (StringUtils.isEmpty(mKeyword)) {
                    submitSearch();
                } else {
                    openCollection(mKeyword);
                }
                return;
            }
            //确认
            submitSearch();
            return;
        }
        if (v == mClearView) {
            mSearch.setText("");
            updateClearAndActionButtons();
            return;
        }
        if (v == mVoiceHint) {
            ActivityBanner.openActivityUrl();
            return;
        }
    }

    /**
     * Both the down and up events of Enter are consumed but only the up event submits, so one key
     * press searches once; editor actions without a key event are left to the default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            submitSearch();
        }
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            showDropdown();
        } else {
            hideSearchPanel();
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dict_fragment_dict, container, false);
    }

    @Nullable
    public final String getInterstitialPosId() {
        String str = PrefsUtils.getString3("dictInterstitialPosId", null);
        return str;
    }

    /**
     * Outside select mode the saved tab is used with a default of 2; in select mode the option's
     * secondary index wins over ARG_FONT_ID; anything outside 0 to 4, such as a font id of 7,
     * falls back to 2.
     */
    public final int getInitialTabIndex() {
        int index;
        if (!mSelectMode) {
            index = PrefsUtils.getInt2(CURRENT_INDEX_KEY, 2);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                DictCategoryOption option = args.getParcelable(ARG_OPTION);
                if (option != null) {
                    index = option.secondaryIndex;
                } else {
                    index = args.getInt(ARG_FONT_ID, -1);
                }
            } else {
                index = -1;
            }
        }
        return index >= 0 && index <= 4 ? index : 2;
    }

    /**
     * Shows an interstitial only for non-members when a placement id and a comma-separated list of
     * counts are configured: with times set to 3,10, the third and tenth counted searches of a day
     * trigger it.
     */
    public final boolean showInterstitialIfDue() {
        if (UserHelper.isVipActive()) {
            return false;
        }
        String id = getInterstitialPosId();
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        String times = PrefsUtils.getString3("dictInterstitialPosTimes", null);
        if (times == null) {
            return false;
        }
        //标准格式为: yyyyMMdd
        String today = TimeUtils.date2String(new Date(), "yyyyMMdd");
        String daySaved = PrefsUtils.getString3("KEY_DICT_QRY_TOTAL_DAY", null);

        int checkNum = 0;
        if (StringUtils.equals(today, daySaved)) {
            //取之前保存的次数
            checkNum = PrefsUtils.getInt2("KEY_DICT_QRY_TOTAL", 0);
        }

        //递增
        ++checkNum;
        // The daily counter goes up and is saved before the times list is checked, so every search
        // that reaches this point counts, whether or not an ad is shown. The count starts again at
        // 1 whenever the StringUtils.equals check on today and the saved day fails.
        PrefsUtils.putValue("KEY_DICT_QRY_TOTAL_DAY", today);
        PrefsUtils.putValue("KEY_DICT_QRY_TOTAL", checkNum);

        // The count is compared as text against each list entry, so entries with spaces around
        // them never match.
        String check = String.valueOf(checkNum);
        String[] arr = times.split(",");
        for (String v : arr) {
            if (check.equals(v)) {
                showInterstitialAd();
                return true;
            }
        }
        return false;
    }
    /**
     * Shows the VIP prompt for non-members with configured text, at most once per interval; a
     * stored last time of 0 lets the first check show it.
     */
    public final boolean showVipButtonIfDue() {
        if (UserHelper.isVipActive()) {
            return false; // 会员
        }
        String content = PrefsUtils.getString3("dictVipButtonText", null);
        if (StringUtils.isEmpty(content)) {
            return false; // 内容无效
        }

        long h = PrefsUtils.getInt2("dictVipButtonIntervalHour", 0);
        // An interval of 24 hours gives 86,400,000 ms; an interval of 0 lets every check show the
        // prompt.
        long interval = h * 60 * 60 * 1000L; // 单位:小时
        long lastTime = PrefsUtils.getLong2("KEY_DICT_BUTTON_LAST_TIME", 0L);
        long time = System.currentTimeMillis();
        if (time - lastTime < interval) {
            return false; // 间隔限制
        }
        mGoBuyVipView = rootView.findViewById(R.id.dict_go_buy_vip);
        mGoBuyVipView.show(content);
        // 记录时间
        PrefsUtils.putValue("KEY_DICT_BUTTON_LAST_TIME", time);

        return true;
    }

    /**
     * Implemented by the picker host activity, which onAttach casts to receive the chosen item and
     * the current category option.
     */
    public interface BrushPickListener {
        void onPick(SingleEvlaBex evlaBex, DictCategoryOption option);
    }

    /**
     * Only one prompt per search: a due rate dialog wins, then a ready DictSearchHolder, and only
     * otherwise is the daily interstitial count advanced.
     */
    public final void checkInterstitial() {
        if (mSelectMode) { //单选不展示
            return;
        }

        if (RateDialogHelper.shouldShowRate(activity)) {
            RateDialogHelper.showRateDialog(activity);
            return;
        }

        DictSearchHolder.getInstance().setActivity(activity);
        if (DictSearchHolder.getInstance().isReady()) {
            DictSearchHolder.getInstance().startSearch();
            return;
        }
        showInterstitialIfDue();
    }

    /**
     * Index of the shown character within mFontColList and mContainer; handleBrushClicked replaces
     * that slot and selectResultIndex moves it.
     */
    public int mSelectIndex;
}
