/*
 * Provides a search screen whose subclass supplies the content area, the history storage key and
 * what a search does. The top bar holds an input with clear, cancel and confirm buttons; under it
 * a tips panel with the history list is shown while the input has focus. Confirm, the keyboard
 * search key, Enter or a history tap all go through performSearch, which trims the text, records
 * it, hides the panel and keyboard, and then calls onSearch. Cancel hides the panel when a search
 * has already been made and otherwise closes the screen.
 */
package com.dalvevel.cloudbrushcore.ui.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import task.TaskExecutor;
import app.util.ToastUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.R;
import com.dalvevel.cloudbrushcore.activity.BaseActivity;
import com.dalvevel.cloudbrushcore.ui.search.SimpleListHistoryView.SimpleListHistoryView;

public abstract class BaseSearchActivity extends BaseActivity {
    public AppCompatEditText inputEdit;
    public View clearButton;
    public ViewGroup tipsContainer;
    public SimpleListHistoryView historyView;
    public FrameLayout contentContainer;
    /**
     * Read in setupSearchInput during onCreate and again in each onResume; when true, the input
     * takes focus and the keyboard is shown.
     */
    public boolean requestFocusOnResume = false;
    private String emptyTips = "请输入搜索内容";
    /**
     * Last trimmed query passed to onSearch, empty until the first search; hideTipsOrFinish uses
     * it to decide between hiding the panel and finishing.
     */
    public String currentQuery = "";

    private void onClearClick(View v) {
        clearQuery();
    }

    private void onCancelClick(View v) {
        hideTipsOrFinish();
    }

    private void onConfirmClick(View v) {
        performSearch();
    }

    /**
     * Going through performSearch also moves the tapped record back to the top of the history.
     */
    private void onHistoryItemClick(String content) {
        inputEdit.setText(content);
        performSearch();
    }

    private void showKeyboard() {
        KeyboardUtils.showSoftInput(inputEdit);
    }

    /**
     * The panel follows focus, so clearing focus in performSearch hides it and refocusing in
     * clearQuery shows it again.
     */
    private void onFocusChange(View v, boolean hasFocus) {
        tipsContainer.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles both Enter down and up so the search runs once, on release. A call with a null event
     * runs the search when it carries the search action.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event == null && actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            return true;
        }
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                performSearch();
            }
            return true;
        }
        // Keys other than Enter return false so the input keeps its default handling.
        return false;
    }

    @Override
    public boolean isLoading() {
        // Always returns true after hiding the panel or finishing.
        hideTipsOrFinish();
        return true;
    }

    // Hides the tips panel when a search was already made; otherwise closes the screen.
    public void hideTipsOrFinish() {
        boolean doFinish = true;
        // For example, with the panel visible and currentQuery "ink" the panel is hidden; with
        // currentQuery still empty the screen finishes even though the panel is visible.
        if (tipsContainer != null && tipsContainer.getVisibility() == View.VISIBLE && !StringUtils.isTrimEmpty(currentQuery)) {
            doFinish = false;
            tipsContainer.setVisibility(View.GONE);
        }
        if (doFinish) finish();
    }

    public void updateClearButton(@NonNull String query) {
        // Whitespace-only text is not empty here, so the clear button still shows for "  ".
        boolean isEmpty = StringUtils.isEmpty(query);
        clearButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public void clearQuery() {
        inputEdit.setText("");
        // Refocusing brings the tips panel back through onFocusChange.
        focusSearchInput();
    }

    public abstract void onSearch(String query);

    public void performSearch() {
        String query = getQuery();
        // Blank or whitespace-only input shows emptyTips as a toast and leaves currentQuery and
        // history unchanged.
        if (StringUtils.isTrimEmpty(query)) {
            ToastUtils.showShortText(emptyTips);
            return;
        }
        // History and onSearch get the trimmed text. For example, " ink " is searched and saved as
        // "ink".
        currentQuery = query.trim();
        historyView.addRecord(currentQuery);
        tipsContainer.setVisibility(View.GONE);
        inputEdit.clearFocus();
        KeyboardUtils.hideSoftInput(inputEdit);
        onSearch(currentQuery);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout._activity_base_search);
        inputEdit = findViewById(R.id.et_input);
        clearButton = findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this::onClearClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);
        tipsContainer = findViewById(R.id.tipsView);
        historyView = findViewById(R.id.historyView);
        // Loads the stored history for this subclass's key before any record can be added.
        historyView.setRecordKey(getRecordKey());
        historyView.setOnItemClickListener(this::onHistoryItemClick);
        contentContainer = findViewById(R.id.contentView);
        // setupSearchInput needs inputEdit bound; initContent runs last so the subclass sees every
        // view already set up.
        setupSearchInput();
        initContent(contentContainer);
    }

    @Override
    public void onDestroy() {
        KeyboardUtils.hideSoftInput(activity);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (inputEdit != null && requestFocusOnResume) {
            focusSearchInput();
        }
    }

    // Shows the keyboard at once and again after a short delay, in case the first request is ignored.
    public void focusSearchInput() {
        inputEdit.clearFocus();
        inputEdit.requestFocus();
        KeyboardUtils.showSoftInput(inputEdit);
        TaskExecutor.getMainHandler().postDelayed(this::showKeyboard, 300);
    }

    public String getQuery() {
        Editable editable = inputEdit.getText();
        // getText may return null, which becomes an empty query.
        return editable == null ? "" : editable.toString();
    }

    public String getEmptyTips() {
        return emptyTips;
    }

    /**
     * Changes both the toast text and the hint; inputEdit must already be bound, so call this
     * after onCreate.
     */
    public void setEmptyTips(String tipsWhenSearchEmpty) {
        this.emptyTips = tipsWhenSearchEmpty;
        inputEdit.setHint(emptyTips);
    }

    public void setupSearchInput() {
        inputEdit.setHint(emptyTips);
        // Makes the keyboard show a search key, which reaches onEditorAction as IME_ACTION_SEARCH
        // with a null event.
        inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (requestFocusOnResume) {
            focusSearchInput();
        }
        inputEdit.setOnFocusChangeListener(this::onFocusChange);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Maps null to "" so updateClearButton always gets a non-null string.
                String text = StringUtils.isEmpty(s) ? "" : s.toString();
                updateClearButton(text);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEdit.setOnEditorActionListener(this::onEditorAction);
    }

    public abstract void initContent(FrameLayout contentContainer);

    public abstract String getRecordKey();
}
