/*
 * Search screen for poems: a text field with a clear button, a cancel button and a saved history
 * list. Typing toggles the clear button. The IME search action, the Enter key and a tap on a
 * history entry all end in doSearch, which rejects blank input with a toast, records the keywords
 * in the history view and opens the result screen. onCreate must bind the views before initInput
 * runs, because the listeners and focus calls use them. Focus and the soft keyboard are requested
 * on create and again on every resume while autoFocus is true.
 */
package com.seldalia.cloudbrush3.poetry;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.StringUtils;
import app.AppContext;
import app.util.ToastUtils;
import app.util.ActivityStarter;
import app.util.AppLog;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dalvevel.cloudbrushcore.ui.search.SimpleListHistoryView.SimpleListHistoryView;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;

public class PoetrySimpleSearchActivity extends BaseActivity {

    private static final String TAG = PoetrySimpleSearchActivity.class.getSimpleName();

    private SimpleListHistoryView historyView;
    private AppCompatEditText searchInput;
    private View clearButton;

    /**
     * Used both as the field's hint and as the warning toast when a search is tried with blank
     * input.
     */
    private String hintText = "请输入搜索内容";
    private boolean autoFocus = true;

    /**
     * Returns an empty string instead of null when the field has no Editable, so callers can test
     * the result with StringUtils directly.
     */
    private String getInputText() {
        Editable text = searchInput.getText();
        if (text == null) {
            return "";
        }
        return text.toString();
    }

    private void initInput() {
        searchInput.setHint(hintText);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (autoFocus) {
            focusSearchInput();
        }

        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            AppLog.logDebugObject(TAG, "mEt_input hasFocus: " + hasFocus);
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A null or empty sequence is passed on as "", which keeps the @NonNull contract
                // of onQueryChanged.
                String keywords = "";
                if (!StringUtils.isEmpty(charSequence)) {
                    keywords = charSequence.toString();
                }
                onQueryChanged(keywords);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            return onSearchAction(v, actionId, event);
        });
    }

    private void showKeyboard() {
        KeyboardUtils.showSoftInput(searchInput);
    }

    /**
     * Enter key events and the IME search action are consumed. For Enter the search runs on
     * ACTION_UP, so one press searches once while ACTION_DOWN is still swallowed. With no KeyEvent
     * (event null), the search action runs the search; other actions return false and go to
     * default handling.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (event == null && actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            return true;
        }
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                doSearch();
            }
            return true;
        }
        return false;
    }

    private void onClearClick(View view) {
        clearInput();
    }

    private void onCancelClick(View view) {
        finish();
    }

    /**
     * The field is filled first because doSearch reads the keywords from the field, not from this
     * argument.
     */
    private void onHistoryItemClick(String keywords) {
        searchInput.setText(keywords);
        doSearch();
    }

    private void onQueryChanged(@NonNull String keywords) {
        AppLog.logDebugObject(TAG, "mEt_input onTextChanged: " + keywords);
        boolean isEmpty = StringUtils.isEmpty(keywords);
        // GONE rather than INVISIBLE, so the clear button takes no space while the field is empty.
        clearButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void clearInput() {
        searchInput.setText("");
        focusSearchInput();
    }

    private void doSearch() {
        String keywords = getInputText();
        // Whitespace-only input such as "   " counts as blank: the hint is shown as a warning, and
        // nothing is recorded or opened.
        if (StringUtils.isTrimEmpty(keywords)) {
            ToastUtils.showWarningText(hintText);
            return;
        }

        // History is updated before the result screen starts, so the entry is already listed when
        // the user comes back.
        historyView.addHistory(keywords);

        KeyboardUtils.hideSoftInput(activity);
        PoetrySearchResultActivity.start(keywords);
    }

    public static void start() {
        Application application = AppContext.getApplication();
        ActivityStarter.startActivity(new Intent(application, PoetrySimpleSearchActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_poetry_simple_search);

        searchInput = findViewById(R.id.et_input);
        clearButton = findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this::onClearClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        historyView = findViewById(R.id.historyView);
        // Key under which the history view keeps this screen's search records.
        historyView.setRecordKey("POETRY_SEARCH_HISTORY");
        historyView.setOnItemClickListener(this::onHistoryItemClick);

        initInput();
    }

    @Override
    public void onDestroy() {
        KeyboardUtils.hideSoftInput(activity);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refocuses on every resume, so the keyboard reopens when returning from the result
        // screen. The null check covers a resume before the views are bound.
        if (searchInput != null && autoFocus) {
            focusSearchInput();
        }
    }

    private void focusSearchInput() {
        // Clearing focus first makes requestFocus a real focus change even when the field already
        // holds focus.
        searchInput.clearFocus();
        searchInput.requestFocus();
        KeyboardUtils.showSoftInput(searchInput);
        // The keyboard is requested right away and once more 300 ms later on the main handler, as
        // a second attempt if the first call does not open it.
        AppContext.getMainHandler().postDelayed(this::showKeyboard, 300L);
    }

}
