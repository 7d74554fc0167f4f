/*
 * Drives a one-character brush dictionary screen made of a query box, a font-type toggle, a
 * category controller and a five-tab pager of result pages. Submitted text is reduced to its
 * Chinese characters, and the first one is searched through DictSearchApi.searchByChar. The
 * callback stores one result list per tab in searchResults, updates each tab's count and reloads
 * every page fragment, whose DataSource reads lastSearchChar, currentFontType and the controller
 * option back from this fragment. A row of image views holds one brush per character of a
 * multi-character query, and the query button cycles through search, cancel and collect states.
 * categoryController must exist before any search runs, because searchChar and the category
 * getters read its option unguarded.
 */
package com.seldalia.cloudbrush3.dict.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ArrayUtils;
import com.bumptech.glide.Glide;
import com.blankj.utilcode.util.StringUtils;
import app.util.PopupMenuUtils;
import app.util.ResourceUtils;
import app.util.ScreenUtils;
import app.util.StringUnicodeUtils;
import app.util.ToastUtils;
import lib.main.base.api.search.DictSearchApi;
import lib.main.base.helper.DictHelper;
import lib.main.base.ui.dict.TabItemView;
import lib.main.base.ui.dict.category.DictCategoryController;
import lib.main.base.user.login.LoginManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.dalvevel.cloudbrushcore.adapter.WFragmentItemPagerAdapter;
import com.dalvevel.cloudbrushcore.ui.search.SimpleListHistoryView.SimpleListHistoryView;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.BaseFragment;
import com.seldalia.cloudbrush3.dict.FAuthorSelectActivity;
import com.seldalia.cloudbrush3.dict.FontPreCollectionActivity;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;
import com.seldalia.cloudbrush3.dict.bean.FontFolderBean;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryControlView;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryOption;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategorySearchOption;

import java.util.ArrayList;
import java.util.List;

public class DictLiteFragment extends BaseFragment<BaseActivity> implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, TextWatcher {
    private static final String TAG = DictLiteFragment.class.getName();
    /**
     * collectFont opens the prepared folder only for words of at most 7 characters; an 8-character
     * word falls through to a plain query start instead.
     */
    private static final int COLLECT_MAX_LENGTH = 7;
    /**
     * One entry per character of the collected query, index-aligned with the children of
     * multiFontContainer; entries with a local path are skipped when loading images and can be
     * neither selected nor replaced.
     */
    private ArrayList<FontColBean> fontCols;
    /**
     * When false, clicking a result only runs the login prompt; when true it replaces the brush in
     * slot currentIndex. submitSearch sets it back to false.
     */
    private boolean isCollecting = false;
    private ViewGroup multiFontWrap;
    private ViewGroup multiFontContainer;
    /**
     * Slot in fontCols and multiFontContainer that a picked brush replaces; searchQuery resets it
     * to 0 or to the position of lastSearchChar.
     */
    private int currentIndex;
    /**
     * One list per pager tab, indexed by tab position; null until the first search returns.
     * refreshFontImages reads get(i) for every tab, so a non-null value needs a list for each of
     * the five tabs.
     */
    private ArrayList<ArrayList<SingleEvlaBex>> searchResults;
    private String queryText;
    private SearchPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private AppCompatButton queryButton;
    private AppCompatButton typeToggleButton;
    private DictCategoryController categoryController;
    private DictHelper helper;
    private EditText queryInput;
    private View clearButton;
    private ViewGroup tipsView;
    private SimpleListHistoryView historyView;
    /**
     * Once set, holds exactly one character, the first of the searched string; initViews restores
     * it into the input, and the pages read it as their language.
     */
    private String lastSearchChar = null;
    /**
     * Blocks a second searchChar until onResultsLoaded clears it, so overlapping results cannot
     * overwrite each other.
     */
    private boolean isSearching = false;
    @Nullable
    private DictCategoryOption lastOption;
    private SearchButtonState buttonState;
    /**
     * Indexed by font type 0 to 2 and parallel to typeIds, so a menu item's position in typeIds is
     * also its label index here.
     */
    private final String[] typeLabels = {"全部字", "矢量字", "高清字"};
    private final int[] typeIds = {R.id.type_0, R.id.type_1, R.id.type_2};

    /**
     * 字体种类
     */
    private int currentFontType = 0;
    /**
     * Type last picked from the toggle menu (switchFontType with recall true);
     * applyFontTypeSelection keeps it only while currentFontType still equals it.
     */
    private int lastFontType = 0;

    public DictLiteFragment() {
        setHasOptionsMenu(true);

    }

    /**
     * NONE hides the query button; the other three keep it visible and set its label, and onClick
     * branches on the stored state.
     */
    public enum SearchButtonState {
        NONE, CONFIRM, CANCEL, COLLECT
    }

    public static DictLiteFragment  newInstance() {
        return new DictLiteFragment();
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dict_lite, container, false);
        return v;
    }
    @Override
    public boolean isChildBlockingVisible()
    {
        // Back handling: an open category panel blocks; without historyView the views are not
        // built yet, so nothing blocks; a visible tips panel is closed here and the event is
        // consumed.
        if (categoryController != null && categoryController.isShowing())
        {
            return true;
        }
        else if (historyView == null)
        {
            return false;
        }
        else if (isTipsVisible())
        {
            hideSearchInput();
            return true;
        }
        return super.isChildBlockingVisible();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A non-null result from the author picker reruns the last character with a category
        // reset, so the new selection takes effect.
        if (FAuthorSelectActivity.parseResult(requestCode, resultCode, data) != null) {
            searchChar(lastSearchChar, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 选择单个字-正常模式
     * @param which
     */
    private void selectFontCol(int which) {
        // Tapping the slot already being edited does nothing.
        if (currentIndex == which) {
            return;
        }

        // Range check: with three entries, which == 3 gives 2 >= 3, false, so the tap is ignored.
        if (fontCols != null && fontCols.size() - 1 >= which) {
            FontColBean c = fontCols.get(which);
            if (c.getLocalPath() != null) {//本地字不能切换
                return;
            }
            //更新指针，则切换字体
            currentIndex = which;
            // fromCategoryReset false keeps the current category filters while switching to this
            // slot's character.
            searchChar(c.getEvlaBex().getCnChar(), false);
        }
    }

    /**
     * 选择单个字-集字模式
     * @param which
     * @param sbi
     */
    private void replaceFontImage(int which, SingleEvlaBex sbi, ArrayList<SingleEvlaBex> searchResults) {
        // Outside collect mode a result tap only runs the login prompt.
        if (!isCollecting) {
            showBrushPrompt(which, searchResults);
            return;
        }
        if (fontCols == null) {
            return;
        }
        FontColBean cur = fontCols.get(currentIndex);
        SingleEvlaBex csbi = cur.getEvlaBex();
        // A local character in the current slot is never replaced.
        if(cur.getLocalPath() != null){//当前为本地字则不替换
            return;
        }
        // Picking the brush already shown in the slot, compared by thumbnail URL, is handled like
        // a plain tap.
        if (csbi.getBreviaryUrl().equals(sbi.getBreviaryUrl())) {
            showBrushPrompt(which, searchResults);
            return;
        }
        // The picked brush takes the slot's character, so the collected word keeps its letters
        // while only the brush changes.
        sbi.setCnChar(csbi.getCnChar());
        //替换选择笔刷
        fontCols.set(currentIndex, new FontColBean(sbi));
        //更新UI
        ImageView fontImage = (AppCompatImageView) multiFontContainer.getChildAt(currentIndex);
        // Thumbnails of type 1 are tinted white and all others lose any tint; loadFontImages
        // applies the same rule so both paths look alike.
        if (sbi.getBreviaryUrl() != null) {
            Glide.with(mActivity).load(sbi.getBreviaryUrl()).into(fontImage);
        }
        //设置统一颜色
        if (sbi.getType() == 1) {
            fontImage.setColorFilter(Color.WHITE);
        } else {
            fontImage.clearColorFilter();
        }
    }

    /*********************************次级页面**************************************/
    private void collectFont(String word) {
        // Empty words are ignored; when logged out, login is requested and collecting stops, and
        // the callback does nothing, so the user must tap collect again.
        if (StringUtils.isEmpty(word)) {
            return;
        }
        if (!LoginManager.isLoggedIn()){
            LoginManager.requestLogin(mActivity, result -> {
            });
            return;
        }

        queryText = word;
        hideSearchInput();
        // The folder path reuses fontCols and the controller option; the query path carries only
        // the category font type, e.g. a 9-character word starts with just fontType set.
        if (word.length() <= COLLECT_MAX_LENGTH && fontCols != null && !fontCols.isEmpty()) {
            FontFolderBean folder = new FontFolderBean();
            folder.setCn_char(word);
            folder.setItems(fontCols);
            FontPreCollectionActivity.startWithFolder(folder, categoryController.getOption());
        } else {
            DictCategoryOption option = new DictCategoryOption();
            option.fontType = getCategoryType();
            FontPreCollectionActivity.startWithQuery(queryText, null, option);
        }
    }


    private void applySearchOption(){
       // Hands the control view a search option whose keyword is the current queryText.
       categoryController.controlView.setSearchOption(buildSearchOption());
    }

    private DictCategorySearchOption buildSearchOption() {
        DictCategorySearchOption curOption = new DictCategorySearchOption();
        curOption.keyword = queryText;
        return curOption;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Enter key events are handled: both down and up are consumed, but only ACTION_UP
        // submits, so one press searches once; IME actions with a null event return false.
        if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if(event.getAction() == KeyEvent.ACTION_UP){
                submitSearch();
            }
            return true;
        }
        return false;
    }

    /**
     * 隐藏集字输入面板
     */
    private void hideSearchInput() {
        // Losing focus also reaches onFocusChange, which calls back into this method; the tips
        // panel is hidden and the keyboard is closed through the decor view's window token.
        queryInput.clearFocus();//组件失去焦点
        tipsView.setVisibility(View.GONE);//提示组件

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
        }
        // The button state depends on tips visibility, so it is recomputed after the panel is
        // hidden.
        updateQueryButton();
    }

    /**
     * 字库条件选择
     */
    private void initCategoryControl() {
        // Builds the controller on the layout's control view; its callbacks use pagerAdapter and
        // viewPager, which initViewPager creates right after this.
        categoryController = new DictCategoryController(mActivity, (DictCategoryControlView) mRootView.findViewById(R.id.dictCategoryControlView));
        categoryController.setListener(new DictCategoryController.CategoryListener()
        {
            @Override
            public void onCategoryReset()
            {
                // Records the reset option as the baseline that onCategoryChanged compares
                // against.
                lastOption = categoryController.getOption();
            }

            @Override
            public void onStateChanged(int state)
            {
                pagerAdapter.reloadAllPages();
            }

            @Override
            public void onFontTypeChanged(int value)
            {
                switchFontType(value, false);
            }

            @Override
            public void onFontSelected(int index)
            {
                // A non-negative level doubles as a tab position, so the pager jumps to that page.
                if (getCategoryLevel() >= 0)
                {
                    viewPager.setCurrentItem(getCategoryLevel());
                }

            }

            @Override
            public void onCategoryChanged()
            {
                DictCategoryOption option = categoryController.getOption();
                // An option equal to the baseline means no real change, so no reload or search
                // follows.
                if (option.equals(lastOption))
                {
                    return;
                }
                // Order matters: sync the toggle label and font type, reload pages, move to the
                // level's tab, then search again.
                switchFontType(option.fontType, false);
                pagerAdapter.reloadAllPages();
                if (getCategoryLevel() >= 0)
                {
                    viewPager.setCurrentItem(getCategoryLevel());
                }

                // Collect mode reruns the whole multi-character query; otherwise the character is
                // searched again only when the new option does not match the baseline.
                if(isCollecting){
                    searchQuery(queryText, false);
                } else if (!option.matches(lastOption)) {
                    searchChar(lastSearchChar, false);
                }

            }

            @Override
            public void onCategoryCleared()
            {
            }
        });
    }

    private void initTypeToggle() {
        typeToggleButton = mRootView.findViewById(R.id.btn_typeToggle);
        // initViews calls this before initCategoryControl, so on a first layout the null check in
        // switchFontType skips the controller and only the label and color change.
        switchFontType(currentFontType, false);
        typeToggleButton.setOnClickListener(view -> showFontTypeMenu(view));
    }
    private void initViewPager() {
        TabLayout tabLayout = mRootView.findViewById(R.id.tabLayout);
        viewPager = mRootView.findViewById(R.id.viewPager);
        // A limit of 10 is above the five tabs, so every page stays instantiated and the reload
        // loops reach all of them.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(pagerAdapter = new SearchPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);

        int tabCount = tabLayout.getTabCount();



        // Custom tab views are set after setupWithViewPager, because that call rebuilds the tabs
        // from the adapter's titles.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.getTabViews()[i]);
            }
        }
        // Opens on the third tab, index 2.
        viewPager.setCurrentItem(2);
    }

    private void showTips() {
        tipsView.setVisibility(View.VISIBLE);
        updateQueryButton();
    }

    private boolean isTipsVisible() {
        // A null tipsView counts as hidden, so callers running before initViews get false.
        return tipsView != null
                && tipsView.getVisibility() == View.VISIBLE;
    }

    private void resetSearchState() {
    }

    private void updateQueryButton() {
        // Tips shown: empty input gives CANCEL, otherwise CONFIRM plus the clear button. Tips
        // hidden: empty input gives CONFIRM, two or more extracted Chinese characters give
        // COLLECT, one or none give NONE and hide the button.
        String query = getQueryInput();
        if (isTipsVisible()) {
            // 提示面板显示时,文字框中有字则显示清除按钮，否则按钮变为取消
            if (clearButton != null) {
                clearButton.setVisibility(!query.isEmpty() ? View.VISIBLE : View.GONE);
            }
            if (StringUtils.isEmpty(query)) {
                setButtonState(SearchButtonState.CANCEL);
            } else {
                setButtonState(SearchButtonState.CONFIRM);
            }
        } else {
            if (clearButton != null) {
                clearButton.setVisibility(View.GONE);
            }
            if (StringUtils.isEmpty(query)) {
                setButtonState(SearchButtonState.CONFIRM);
            } else {
                //输入不为空
                String words = StringUnicodeUtils.extractChinese(query);
                if (words.length() > 1) {
                    setButtonState(SearchButtonState.COLLECT);
                } else {
                    setButtonState(SearchButtonState.NONE);
                }
            }

        }
    }

    private void switchFontType(int type, boolean recall) {
        // type must be 0 to 2 because it indexes typeLabels; type 0 gets white text and the others
        // gold.
        currentFontType = type;
        typeToggleButton.setText(typeLabels[type]);
        typeToggleButton.setTextColor(type == 0 ? Color.WHITE : ResourceUtils.getColor(R.color.primaryGold));
        if (categoryController != null) {
            // The controller gets a new option built from its current one with only fontType
            // changed.
            DictCategoryOption option = new DictCategoryOption(categoryController.getOption());
            option.fontType = type;
            categoryController.setOption(option);
        }
        // Only a menu pick records lastFontType and resubmits a non-empty input, so
        // category-driven type changes do not start a search.
        if (recall) {
            lastFontType = currentFontType;
            if (!StringUtils.isEmpty(getQueryInput())) {
                submitSearch();
            }
        }
    }

    private boolean onFontTypeMenuItem(MenuItem item) {
        // The item's position in typeIds is the font type; returning false leaves the menu event
        // unconsumed.
        int type = ArrayUtils.indexOf(typeIds, item.getItemId());
        switchFontType(type, true);
        return false;
    }

    private void showFontTypeMenu(View view) {
        PopupMenuUtils.showPopupMenu(view, R.menu.menu_font_type_popup, item -> onFontTypeMenuItem(item));
    }

    private void setButtonState(SearchButtonState btnState) {
        // The state is stored even when the button is missing, so onClick still branches
        // correctly.
        this.buttonState = btnState;
        if (queryButton == null) {
            return;
        }
        queryButton.setVisibility(btnState == SearchButtonState.NONE ? View.GONE : View.VISIBLE);
        switch (btnState) {
            case CANCEL:
                queryButton.setText(R.string.action_search_cancel);
                break;
            case CONFIRM:
                queryButton.setText(R.string.action_search);
                break;
            case COLLECT:
                queryButton.setText("集字");
                break;
        }
    }

    @SuppressLint("RestrictedApi")
    private void buildFontImageViews(int count) {
        // Square side in pixels: with a 1080 px screen and 16dp = 48 px, 2 characters give 1032 /
        // 5 = 206 and 8 give 129; the divisor is never below 5, so short words keep small tiles.
        int size = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(16.0F)) / Math.max(count, 5);
        for (int i = 0; i < count; i++) {
            ImageView fontImage = new AppCompatImageView(mActivity);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) new LinearLayout.LayoutParams(size, size);
            // Each listener captures its own slot index.
            final int index = i;
            fontImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            fontImage.setLayoutParams(params);
            fontImage.setOnClickListener(v->{
                onFontImageClick(index, v);
            });
            multiFontContainer.addView(fontImage);
        }
    }

    private void loadFontImages(ArrayList list) {
        // A callback arriving after the activity is destroyed, or with a null list, leaves
        // fontCols and the views untouched.
        if (mActivity.isDestroyed()) {
            return;
        }
        if (list == null) {
            return;
        }
        fontCols = list;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            FontColBean col = (FontColBean) list.get(i);
            // Local entries and entries with an empty thumbnail URL keep whatever their view
            // already shows.
            if (col.getLocalPath() != null) {
                continue;
            }
            SingleEvlaBex brush = col.getEvlaBex();
            if (brush.getBreviaryUrl().isEmpty()) {
                continue;
            }
            // Child i exists only if buildFontImageViews made at least i + 1 views; a missing view
            // is skipped.
            ImageView fontImage = (AppCompatImageView) multiFontContainer.getChildAt(i);
            if (fontImage != null) {
                if (brush.getType() == 1) {
                    fontImage.setColorFilter(Color.WHITE);
                } else {
                    fontImage.clearColorFilter();
                }
                Glide.with(mActivity).load(brush.getBreviaryUrl()).into(fontImage);
            }
        }
    }

    private String getQueryInput() {
        // Returns a trimmed string, and an empty one before the input exists, so callers never see
        // null.
        if (queryInput == null) {
            return "";
        }
        return queryInput.getText().toString().trim();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus shows the tips panel and loss of focus hides it, and both paths recompute the
        // query button.
        if(hasFocus){
            showTips();
        }else{
            hideSearchInput();
        }
    }

    /**************************************************************************************************/
    @Override
    public void initViews(@NonNull View v, @Nullable Bundle savedInstanceState) {
        // Order: the toggle before the category controller, the controller before the pager, and
        // only then a restored search, which reads both.
        super.initViews(v, savedInstanceState);
        View rootView = mRootView;
        multiFontWrap = rootView.findViewById(R.id.multiFontViewWrap);
        multiFontContainer = rootView.findViewById(R.id.multiFontView);

        queryButton = rootView.findViewById(R.id.qryButton);
        queryButton.setOnClickListener(this);
        initTypeToggle();
        //多字输入框
        queryInput = (EditText) rootView.findViewById(R.id.query_word);
        queryInput.setOnEditorActionListener(this);
        queryInput.setOnFocusChangeListener(this);
        queryInput.addTextChangedListener(this);
        clearButton = rootView.findViewById(R.id.btn_clearInput);
        clearButton.setOnClickListener(this);
        //手动输入集字入口（键盘提示）
        tipsView = rootView.findViewById(R.id.tipsView);
        historyView = rootView.findViewById(R.id.normalHistoryView);
        historyView.setRecordKey("DICT_HISTORY_KEY");
        historyView.setOnItemClickListener(text -> onHistoryItemClick(text));
        initCategoryControl();
        initViewPager();
        // When the view is rebuilt after an earlier search, the last character is searched again
        // and put back in the input, whose text listener then updates the button.
        if (!StringUtils.isEmpty(lastSearchChar)) {
            applySearchOption();
            searchChar(lastSearchChar, false);
            queryInput.setText(lastSearchChar);
        }
        rootView.findViewById(R.id.btn_exitBrowserMode).setOnClickListener(view -> onExitBrowserClick(view));
    }

    private void onExitBrowserClick(View view)
    {
        // Only asks for login; the result callback does nothing.
        LoginManager.requestLogin(mActivity, result ->
        {
        });
    }

    @Override
    public void onClick(View v) {
        // In COLLECT state the Chinese text typed in the input is collected. Only when it passes the StringUtils.isEmpty check
        // is the input submitted as a search instead.
        if (v == queryButton) {
            // CANCEL just closes the input panel; CONFIRM and NONE both submit.
            if (buttonState == SearchButtonState.CANCEL) {
                hideSearchInput();
            } else if (buttonState == SearchButtonState.COLLECT) {
                // 集字
                String words = StringUnicodeUtils.extractChinese(getQueryInput());
                // Only when the extracted Chinese text is empty does this submit instead, and
                // submitSearch then shows its toast and stops because nothing Chinese remains.
                if (StringUtils.isEmpty(words)) {
                    //如果当前集字内容为空，则提交搜索字进行集字查询
                    submitSearch();
                } else {
                    collectFont(words);
                }
            } else {
                submitSearch();
            }
        } else if (v == clearButton) {
            // Clearing the text also fires onTextChanged; the button is then computed from the
            // empty input.
            queryInput.setText("");
            updateQueryButton();
        }
    }

    private void onFontImageClick(int which, View v) {
        selectFontCol(which);
    }

    private void searchQuery(String query, boolean fromCategoryReset) {
        // Multi-character variant: rebuilds one image view per character, asks searchByKeyword for
        // the collected brushes with the existing fontCols, then searches one character for the
        // pager.
        if (StringUtils.isEmpty(query)) {
            return;
        }

        queryText = query;
        if (fromCategoryReset) {
            applyFontTypeSelection();

            DictCategoryOption curOption = new DictCategoryOption();
            curOption.fontType = currentFontType;
            categoryController.reset();
            categoryController.setOption(curOption);
        }
        // Views are removed first so child i lines up with character i of the new query.
        multiFontContainer.removeAllViews();
        currentIndex = 0;
        int count = query.length();
        buildFontImageViews(count);
        DictSearchApi.searchByKeyword(mActivity, query, getCategoryLevel(), getCategoryKeyword(), getCategoryLabel(), getCategoryType(), fontCols, cs -> loadFontImages(cs));
        // Picks which character the pager shows: the first, or without a reset the position of
        // lastSearchChar; for a 4-character query whose third character matches, currentIndex
        // becomes 2 and that character is searched.
        String searchChar = query.substring(0, 1);
        if (!fromCategoryReset) {
            //位置
            int index = query.indexOf(lastSearchChar);
            if (index >= 0) {
                currentIndex = index;
                searchChar = lastSearchChar;
            }
        }

        searchChar(searchChar, fromCategoryReset);

    }

    private void submitSearch() {
        // Only the first extracted Chinese character is searched, stored in history and kept as
        // queryText; any further characters are dropped.
        String query = getQueryInput();
        if (!TextUtils.isEmpty(query)) {
            query = StringUnicodeUtils.extractChinese(query);
        }
        if (TextUtils.isEmpty(query)) {
            ToastUtils.showShortText("请输入汉字进行查询");
            return;
        }
        String searchChar = query.substring(0, 1);


        // A plain search leaves collect mode and drops the collected brushes.
        isCollecting = false;
        fontCols = null;
        queryText = searchChar;
        hideSearchInput();
        historyView.addRecord(searchChar);
        // fromCategoryReset true resets the category filters to the current font type before
        // searching.
        searchChar(searchChar, true);
        resetSearchState();
    }

    private void searchChar(String searchChar, boolean fromCategoryReset) {
        // Empty input or a search in flight returns at once; an ignored call is not queued.
        if (StringUtils.isEmpty(searchChar)) {
            return;
        }

        if (isSearching) {
            return;
        }
        isSearching = true;

        // Only the first character is searched, so passing a whole word searches its first letter.
        lastSearchChar = searchChar.substring(0, 1);
        if (fromCategoryReset) {

            // The controller is reset to an option that carries only the chosen font type,
            // dropping level, keyword and label.
            applyFontTypeSelection();
            DictCategoryOption curOption = new DictCategoryOption();
            curOption.fontType = currentFontType;
            categoryController.reset();
            categoryController.setOption(curOption);
        }

        // Requests 24 results with the current keyword, label and type; onResultsLoaded is the
        // only place isSearching is cleared.
        DictSearchApi.searchByChar(lastSearchChar, getCategoryKeyword(), getCategoryLabel(), getCategoryType(), 24, cs -> onResultsLoaded(cs));
        if(fromCategoryReset)
            applySearchOption();
    }

    private void onResultsLoaded(ArrayList results) {
        // A destroyed activity skips the update, isSearching included.
        if (mActivity.isDestroyed()) {
            return;
        }

        isSearching = false;
        // Tab counts are updated before the pages reload, and the pages read searchResults through
        // getFirstPage.
        searchResults = results;
        refreshFontImages();
        pagerAdapter.refreshAllPages();
    }

    private void refreshFontImages() {
        // Marks the current tab selected and shows each tab's result count, or 0 when there are no
        // results.
        for (int i = 0; i < pagerAdapter.getTabViews().length; i++) {
            TabItemView v = pagerAdapter.getTabViews()[i];
            v.setSelected(i == viewPager.getCurrentItem());
            int count;
            if (searchResults == null) {
                count = 0;
            } else {
                count = searchResults.get(i).size();
            }
            v.setNum(count);
        }

    }


    private void applyFontTypeSelection() {
        // Resolves the type after a reset: a lastFontType of 0 gives 0; last 2 with current 2
        // keeps 2; last 2 with current 1 gives 0, since a changed type falls back to type 0.
        if (lastFontType == 0) {
            switchFontType(0, false);
        } else {
            if (currentFontType != lastFontType) {
                // 字体更换了，则直接取全部字
                switchFontType(0, false);
            } else {
                switchFontType(lastFontType, false);
            }
        }
    }

    @Nullable
    private String getCategoryKeyword() {
        // These getters read the controller's live option on every call, so pages see later
        // changes without being rebuilt.
        return categoryController.getOption().keyword;
    }

    private int getCategoryLevel() {
        return categoryController.getOption().level;
    }

    private int getCategoryType() {
        return categoryController.getOption().fontType;
    }

    @Nullable
    private String getCategoryLabel() {
        return categoryController.getOption().label;
    }

    @Override
    public void afterTextChanged(Editable text) {

    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Every edit recomputes the query button from the trimmed input.
        updateQueryButton();
    }

    /**********************************历史组件**************************************/
    private void onHistoryItemClick(String text) {
        // Filling the input also fires onTextChanged; the submit then searches the entry's first
        // Chinese character and records it again.
        queryInput.setText(text);
        submitSearch();
    }

    /**
     * Five pages, one per title; each page fragment is wired to a DataSource that reads this
     * fragment's fields each time it is called.
     */
    public class SearchPagerAdapter extends WFragmentItemPagerAdapter<DictSearchResultFragment> {
        private final String[] titles = new String[]{"篆","隶", "楷", "行", "草"};
        private TabItemView[] tabViews;

        public SearchPagerAdapter() {
            // Uses the hosting activity's support fragment manager, so mActivity must be a
            // BaseActivity.
            super(((BaseActivity) mActivity).getSupportFragmentManager());
        }
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public DictSearchResultFragment createFragment(int position) {
            return DictSearchResultFragment.newInstance();
        }

        @Override
        public void onFragmentInstantiated(DictSearchResultFragment f, final int position) {
            super.onFragmentInstantiated(f, position);
            // Only position is fixed per page; every other value is read live from the enclosing
            // fragment.
            f.setDataSource(new DictSearchResultFragment.DataSource() {
                @Override
                public int getSearchType() {
                    // The search type is the tab position, 0 to 4.
                    return position;
                }

                @Nullable
                @Override
                public String getKeyword() {
                    return getCategoryKeyword();
                }

                @Override
                public String getLanguage() {
                    return lastSearchChar;
                }

                @Override
                public int getStartIndex() {
                    // The start index comes from the category controller, not from the page.
                    return categoryController.getIndex();
                }

                @Override
                public int getSubType() {
                    return currentFontType;
                }

                @Nullable
                @Override
                public List<SingleEvlaBex> getFirstPage() {
                    // Returns null before any search or when the results hold fewer lists than
                    // this position.
                    if (searchResults == null) {
                        return null;
                    }
                    return position >= searchResults.size() ? null : searchResults.get(position);
                }

                @Nullable
                @Override
                public String getSource() {

                    return getCategoryLabel();
                }
            });
            f.setItemListener((adapter1, v, position1) -> onItemClicked(f, adapter1, v, position1));
            f.setRetryListener(v -> onSearchRetryClick(v));
        }

        private void onItemClicked(DictSearchResultFragment f, BaseQuickAdapter adapter, View v, int position) {
            // A null item or a brush missing from the adapter's brush list is ignored; otherwise
            // its index and that list go to replaceFontImage.
            SingleEvlaBex sbi = f.getAdapter().getItem(position);
            if (sbi == null){
                return;
            }

            int index = f.getAdapter().indexOfBrush(sbi);
            if (index == -1){
                return;
            }
            ArrayList<SingleEvlaBex> brushList = f.getAdapter().getBrushList();
            replaceFontImage(index, sbi, brushList);
        }

        private void onSearchRetryClick(View v) {
            // Retry searches the last character with current filters kept; it does nothing while a
            // search is in flight.
            searchChar(lastSearchChar, false);
        }

        public void reloadAllPages() {
            // Calls refresh on every page the adapter tracks; refreshAllPages calls reloadData on
            // the same set instead.
            SparseArray<DictSearchResultFragment> fragments = getFragments();
            int size = fragments.size();
            for (int i = 0; i < size; i++) {
                fragments.valueAt(i).refresh();
            }
        }

        public void refreshAllPages() {
            SparseArray<DictSearchResultFragment> fragments = getFragments();
            int size = fragments.size();
            for (int i = 0; i < size; i++) {
                fragments.valueAt(i).reloadData();
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public TabItemView[] getTabViews() {
            // Built once and reused, so the views given to the tabs in initViewPager are the same
            // ones refreshFontImages updates.
            if (tabViews == null) {
                tabViews = new TabItemView[titles.length];
                for (int i = 0; i < titles.length; i++) {
                    TabItemView v = new TabItemView(mContext);
                    v.setTitle(getPageTitle(i));
                    tabViews[i] = v;
                }
            }

            return tabViews;
        }
    }

    // 未登录时请求登录
    private void showBrushPrompt(int i, ArrayList<SingleEvlaBex> searchResults) {
        // Asks for login only when logged out; for a logged-in user a tap does nothing.
        if (!LoginManager.isLoggedIn()) {
            LoginManager.requestLogin(mActivity, result -> {

            });
        }
    }
}
