/*
 * Drives a poem search screen made of an input with a suggestion panel, a live match-word list and
 * four result tabs. Typing calls updateResults, which toggles the clear button and queries and
 * shows the match list; focusing the input shows the suggestion panel of hot words and history.
 * Every route to a search (search button, keyboard action, hot word, history entry or match word)
 * ends in performSearch. performSearch trims the input into currentKeyword, records it, hides both
 * panels and the keyboard, and pushes the keyword to the tab fragments. setupTabs must run before
 * any search, because performSearch reads pagerAdapter.
 */
package com.seldalia.cloudbrush3.poetry;

import app.util.ActivityStarter;
import app.util.ToastUtils;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.seldalia.cloudbrush3.common.BaseActivity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.android.material.tabs.TabLayout;
import com.dalvevel.cloudbrushcore.ui.search.SimpleListHistoryView.SimpleListHistoryView;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.component.ViewPagerFix;
import com.seldalia.cloudbrush3.poetry.view.PoetryHotWordList.PoetryMatchWordList;
import com.seldalia.cloudbrush3.poetry.view.PoetryHotWordList.PoetryPHWordView;

import app.AppContext;

import pager.FragmentPagerAdapterBase;

import wb.PoetryListFragment;

public class PoetrySearchActivity extends BaseActivity {

    public final boolean searchEnabled = false;
    public final String hint = "请输入搜索内容";
    public AppCompatEditText searchInput;
    public View clearButton;//清除输入内容的按钮
    public ViewGroup suggestionContainer;
    /**
     * Holds the last trimmed keyword that was searched and stays empty until the first search;
     * handleBack reads it, and SearchTabAdapter reads it when it creates a page.
     */
    public String currentKeyword = "";
    public PoetryMatchWordList matchWordList; // 显示匹配文字，即搜索匹配词
    public SimpleListHistoryView historyView; // 搜索历史
    public SearchTabAdapter pagerAdapter;


    public static void start() {
        Application application = AppContext.getApplication();
        Intent intent = new Intent(application, PoetrySearchActivity.class);
        ActivityStarter.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.poetry_search_activity);

        searchInput = findViewById(R.id.poetry_search_input);
        clearButton = findViewById(R.id.poetry_search_clear_button);
        clearButton.setOnClickListener(view -> onClearClicked(view));

        // 返回按钮
        findViewById(R.id.poetry_search_bar_back).setOnClickListener(view -> onBackClicked(view));
        findViewById(R.id.poetry_search_bar_search).setOnClickListener(view -> onSearchClicked(view));
        suggestionContainer = findViewById(R.id.history_hot_container);

        // Tapping a hot word, a history entry or a match word writes that text into the input and
        // searches at once.
        PoetryPHWordView phWordView = findViewById(R.id.soeush);
        phWordView.setActivity(this);
        phWordView.setOnItemClickListener(poetry -> onHotWordSelected(poetry));

        historyView = findViewById(R.id.poetry_serach_history);
        historyView.setRecordKey("POETRY_SEARCH_HISTORY");
        historyView.setOnItemClickListener(keyword -> onHistorySelected(keyword));

        matchWordList = findViewById(R.id.poetry_search_match_word_list);
        matchWordList.setActivity(this);
        matchWordList.setOnItemClickListener(keyword -> onMatchWordSelected(keyword));

        setupInput();
        setupTabs();
    }

    private void setupInput() {
        searchInput.setHint(hint);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // 监听获得焦点
        searchInput.setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(view, hasFocus));

        // 监听输入
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Null or empty text is normalised to an empty string, so updateResults always
                // receives a non-null keyword.
                String text = !StringUtils.isEmpty(s) ? s.toString() : "";  // 输入内容不为空
                updateResults(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.setOnEditorActionListener((view, i, keyEvent) -> onEditorAction(view, i, keyEvent));
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden before super.onDestroy runs.
        KeyboardUtils.hideSoftInput(activity);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dropping focus and requesting it again makes onFocusChanged run with hasFocus true even when
     * the field already had focus, so the suggestion panel reappears. The keyboard is shown now
     * and once more after 300 ms.
     */
    private void focusAndShowKeyboard() {
        searchInput.clearFocus();
        searchInput.requestFocus();
        KeyboardUtils.showSoftInput(searchInput);
        AppContext.getMainHandler().postDelayed(this::showKeyboard, 300);
    }

    /**
     * 返回输入框的内容
     */
    private String getInputText() {
        Editable editable = searchInput.getText();
        if (editable == null) {
            return "";
        }
        String text = editable.toString();
        return text;
    }

    public final void showKeyboard() {
        KeyboardUtils.showSoftInput(searchInput);
    }

    // 输入框 获取焦点状态执行的操作
    public final void onFocusChanged(View view, boolean hasFocus) {
        suggestionContainer.setVisibility(hasFocus ? View.VISIBLE : View.GONE); // hasFocus true 聚焦状态
    }

    // 搜索按钮执行的具体操作
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // An Enter key event is consumed on both key down and key up, but the search runs only on
        // key up, so one press searches once. Keyboards that send no key event reach the
        // IME_ACTION_SEARCH branch instead.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                performSearch();
            }
            return true;
        }
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            return true;
        }
        return false;
    }

    private void onClearClicked(View view) {
        clearInput();
    }

    /**
     * 清除输入框里面的内容
     */
    private void clearInput() {
        searchInput.setText("");
        focusAndShowKeyboard();
    }

    private void onBackClicked(View view) {
        handleBack();

    }

    // 搜索时执行的操作
    private void onSearchClicked(View view) {
        performSearch();
    }

    /**
     * setText has to come first because performSearch reads the text back from the input. The text
     * change also reruns updateResults, which shows the match list that performSearch then hides.
     */
    private void onHotWordSelected(String poetry) {
        searchInput.setText(poetry);
        performSearch();
    }


    private void onHistorySelected(String keyword) {
        searchInput.setText(keyword);
        performSearch();
    }

    public final void onMatchWordSelected(String keyword) {
        searchInput.setText(keyword);
        performSearch();
    }

    /**
     * One back press can close both panels. For example, with the match list showing, the
     * suggestion panel showing and a keyword already searched, both are hidden and the activity
     * stays. It finishes only when neither check hid anything.
     */
    private void handleBack() {
        boolean doFinish = true;
        // 关闭匹配结果弹窗展示
        if (matchWordList != null && matchWordList.getVisibility() == View.VISIBLE) {
            matchWordList.setVisibility(View.GONE);
            doFinish = false;
        }
        // 已有搜索关键字时，隐藏下拉框
        if (suggestionContainer != null && suggestionContainer.getVisibility() == View.VISIBLE && !StringUtils.isTrimEmpty(currentKeyword)) {
            suggestionContainer.setVisibility(View.GONE);
            doFinish = false;
        }
        if (doFinish) {
            finish();
        }
    }

    // 输入内容变化时，更新清除按钮和匹配词列表
    private void updateResults(@NonNull String keyword) {
        // The match list is queried on every change, including empty text, but it is only shown
        // while the input is non-empty; the clear button follows the same rule.
        boolean isEmpty = StringUtils.isEmpty(keyword);
        clearButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        matchWordList.query(keyword);
        matchWordList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back goes through handleBack, so a press may close a panel instead of
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void performSearch() {
        String keyword = getInputText();
        // Blank or whitespace-only input only shows a toast; nothing is recorded or searched.
        if (StringUtils.isTrimEmpty(keyword)) {
            ToastUtils.showSuccessText("请输入搜索内容");
            return;
        }
        currentKeyword = keyword.trim();
        historyView.addHistory(currentKeyword); // 添加历史记录
        suggestionContainer.setVisibility(View.GONE); // suggestionContainer就是下拉框， 搜索之后置为隐藏。
        matchWordList.setVisibility(View.GONE); // matchWordList 显示匹配词内容， 搜索之后置为隐藏
        searchInput.clearFocus();
        KeyboardUtils.hideSoftInput(searchInput);

        // Each fragment already in the adapter's map is told the new keyword. A page created later
        // gets currentKeyword through createPageFragment instead.
        SparseArray<PoetryListFragment> fragmentMap = pagerAdapter.getFragments();
        int size = fragmentMap.size();
        for (int i = 0; i < size; i++) {
            fragmentMap.valueAt(i).search(currentKeyword);
        }
    }


    public final void setupTabs() {
        TabLayout tabs = findViewById(R.id.tabs);
        ViewPagerFix viewPager = findViewById(R.id.view_pager);
        // With only four tabs, a limit of 10 lets the pager create and keep every page around the
        // current one.
        viewPager.setOffscreenPageLimit(10);
        pagerAdapter = new SearchTabAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);
    }

    public class SearchTabAdapter extends FragmentPagerAdapterBase<PoetryListFragment> {
        /**
         * tabIds and tabTitles are parallel arrays indexed by page position, and getCount uses
         * tabIds, so both must keep the same length.
         */
        public final int[] tabIds = new int[]{0, 1, 2, 3};
        public final String[] tabTitles = new String[]{"全部", "标题", "作者", "原文"};

        public SearchTabAdapter() {
            super(PoetrySearchActivity.this.activity.getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return tabIds.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public PoetryListFragment createPageFragment(int position) {
            // Each page gets its tab id and the keyword current at the moment it is created.
            return PoetryListFragment.newInstance(tabIds[position], currentKeyword);
        }
    }
}
