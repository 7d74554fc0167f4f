/*
 * Provides the calligrapher search screen: an input with a clear button, a history list kept under
 * its own record key, and a TAuthorListView for results. Every submit path goes through
 * submitSearch: the search button, a history tap, the IME search action, the Enter key, and
 * onCreate itself. submitSearch trims the text, records it, hides the panel and keyboard, and
 * pushes the keyword to the result list. The panel's visibility follows the input's focus, and
 * goBack uses that visibility to choose between closing the panel and finishing the activity.
 */
package com.seldalia.cloudbrush3.tiezi;

import app.util.ActivityStarter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.AppContext;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.ui.search.SimpleListHistoryView.SimpleListHistoryView;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.tiezi.view.TAuthorList.TAuthorListView;

import androidx.annotation.NonNull;

/**
 * 书法家搜索
 */
public class TAuthorSearchActivity extends BaseActivity {

    public static void launch() {
        Application application = AppContext.getApplication();
        Intent intent = new Intent(application, TAuthorSearchActivity.class);
        ActivityStarter.startActivity(intent);
    }

    /**
     * 页面自动获取焦点，弹出键盘
     */
    public boolean autoFocus = false;
    public AppCompatEditText searchInput;
    public View clearButton;
    public SimpleListHistoryView historyView;
    public ViewGroup resultPanel;
    public TAuthorListView resultList;

    //搜索提示信息
    public String hint = "请输入书法家";
    //搜索关键字
    public String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_t_search);

        searchInput = findViewById(R.id.searchInput);
        clearButton = findViewById(R.id.clearButton);
        clearButton.setOnClickListener(this::onClearClick);

        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this::onBackClick);
        View searchButton = findViewById(R.id.searchButton);
        searchButton.setOnClickListener(this::onSearchClick);

        resultPanel = findViewById(R.id.resultPanel);
        historyView = findViewById(R.id.historyView);
        historyView.setRecordKey("T_AUTHOR_SEARCH_HISTORY");
        historyView.setOnItemClickListener(this::onHistoryItemClick);
        setupInput();
        // This search runs with the still-empty input, so the result list receives an empty
        // keyword as soon as the screen opens.
        submitSearch();
    }

    private void onClearClick(View view) {
        clearQuery();
    }

    private void onBackClick(View v) {
        goBack();
    }

    private void onSearchClick(View v) {
        submitSearch();
    }

    private void onHistoryItemClick(String text) {
        searchInput.setText(text);
        submitSearch();
    }

    @Override
    public boolean handleBackPressed() {
        goBack();
        return true;
    }

    private void goBack() {
        // For example, with keyword "abc" and the panel visible, back only hides the panel. With a
        // blank keyword or a hidden panel, it finishes the activity.
        if (resultPanel != null && resultPanel.getVisibility() == View.VISIBLE && !StringUtils.isTrimEmpty(keyword)) {
            resultPanel.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private void setupInput() {
        searchInput.setHint(hint);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (autoFocus) {
            focusSearchInput();
        }
        searchInput.setOnFocusChangeListener(this::onFocusChanged);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String q;
                // Null or empty input is mapped to "", so updateClearVisibility always gets a
                // non-null String.
                if (!StringUtils.isEmpty(s)) {
                    q = s.toString();
                } else {
                    q = "";
                }
                updateClearVisibility(q);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * Gaining focus shows the panel and losing it hides it, so the clearFocus in submitSearch also
     * leaves it hidden.
     */
    private void onFocusChanged(View v, boolean hasFocus) {
        resultPanel.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchInput != null && autoFocus) {
            focusSearchInput();
        }
    }

    private String getQueryText() {
        Editable editable = searchInput.getText();
        if (editable == null) return "";
        return editable.toString();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search IME action triggers a search. Enter key events trigger one on key-up; the
        // key-down is consumed too, so one press searches once.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitSearch();
            return true;
        }
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                submitSearch();
            }
            return true;
        }
        return false;
    }


    private void focusSearchInput() {
        // Clearing focus first turns requestFocus into a real focus change even if the input
        // already had focus, so onFocusChanged runs again and reshows the panel.
        searchInput.clearFocus();
        searchInput.requestFocus();
        KeyboardUtils.showSoftInput(searchInput);
        // hideKeyboard runs 300 ms later on the app-wide handler.
        AppContext.getHandler().postDelayed(this::hideKeyboard, 300);
    }

    private void hideKeyboard() {
        KeyboardUtils.showSoftInput(searchInput);
    }

    private void updateClearVisibility(@NonNull String text) {
        boolean isEmpty = StringUtils.isEmpty(text);
        // The clear button is visible only while the input holds at least one character.
        clearButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void clearQuery() {
        searchInput.setText("");
        // After clearing, focus returns to the input, which also shows the panel through
        // onFocusChanged.
        focusSearchInput();
    }

    private void submitSearch() {
        // Trimming stores and searches "  ab " as "ab". An all-space query becomes an empty
        // keyword and is still passed to addHistory.
        String query = getQueryText().trim();
        this.keyword = query;
        historyView.addHistory(query);
        resultPanel.setVisibility(View.GONE);

        KeyboardUtils.hideSoftInput(activity);
        searchInput.clearFocus();
        loadResults();
    }

    private void loadResults() {
        ensureResultList();
        resultList.setKeyword(this.keyword);
    }

    /**
     * resultList is looked up once and given the activity before its first setKeyword; later
     * searches reuse it.
     */
    private void ensureResultList() {
        if (resultList != null) {
            return;
        }
        resultList = findViewById(R.id.resultList);
        resultList.setActivity(activity);
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden while the activity is still intact, before super.onDestroy runs.
        KeyboardUtils.hideSoftInput(activity);
        super.onDestroy();
    }
}
