/*
 * Lets the user search for a calligrapher by name and returns the chosen author to the caller as
 * an activity result. onCreate wires the views and puts the query from the intent into the search
 * field. The first onResume submits that text, and every later submission (search key, Enter,
 * search button, history item) goes through submitQuery. submitQuery stores the trimmed text in
 * currentQuery, hides the history dropdown and keyboard, and pushes the keyword into the author
 * list, which is created on first use. Tapping a row or the list header finishes with that author
 * under EXTRA_RESULT, which callers read back with parseSelectedAuthor.
 */
package com.seldalia.cloudbrush3.dict;

import com.seldalia.cloudbrush3.common.BaseActivity;
import app.ui.base.BaseLazyFragment;

import android.app.Activity;
import android.content.Context;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.cloudbrushcore.ui.search.SimpleListHistoryView.SimpleListHistoryView;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.view.FAuthorListView;
import com.seldalia.cloudbrush3.tiezi.view.TAuthorList.TAuthorBean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.AppContext;

public class FAuthorSelectActivity extends BaseActivity {

    /**
     * Request code used by both startForResult variants and checked by parseSelectedAuthor, so
     * results that arrive with any other code are ignored.
     */
    public static final int REQUEST_CODE = 17;

    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_LEVEL = "level";
    public static final String EXTRA_RESULT = "result";

    public AppCompatEditText searchInput;
    public View clearButton;

    public ViewGroup dropdownContainer;
    public SimpleListHistoryView historyView;

    public FAuthorListView authorListView;
    public boolean focusOnResume = false;
    public String searchHint = "请输入书法家";
    /**
     * Last submitted keyword, already trimmed; handleBack reads it to decide whether back only
     * closes the dropdown.
     */
    public String currentQuery = "";
    /**
     * Level handed to the author list; it stays -1 when the caller uses the fragment variant of
     * startForResult, which puts no EXTRA_LEVEL.
     */
    public int level = -1;
    /**
     * Guards onResume so the text placed in the field by onCreate is submitted once, not on every
     * return to this screen.
     */
    public boolean initialQueryDone = false;

    /**
     * Shows the keyboard on the search field, then posts hideKeyboard 300 ms later on the main
     * handler; hideKeyboard calls showSoftInput again, covering the case noted below where the
     * immediate call right after the focus reset opens nothing.
     */
    private void showSearchKeyboard() {
        searchInput.clearFocus();
        searchInput.requestFocus();
        // 清掉焦点后马上获取焦点，会无法弹出键盘
        KeyboardUtils.showSoftInput(searchInput);
        AppContext.getMainHandler().postDelayed(this::hideKeyboard, 300);
    }

    /**
     * A null Editable becomes an empty string, so submitQuery can trim without a null check.
     */
    private String getQueryText() {
        Editable editable = searchInput.getText();
        return editable == null ? "" : editable.toString();
    }

    @Override
    public boolean handleBackPressed() {
        handleBack();
        return true;
    }

    /**
     * IME_ACTION_SEARCH makes the keyboard's action key arrive as that action in
     * onSearchEditorAction. The text watcher only toggles the clear button, so no search runs
     * while typing.
     */
    private void setupSearchInput() {
        searchInput.setHint(searchHint);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (focusOnResume) {
            showSearchKeyboard();
        }
        searchInput.setOnFocusChangeListener(this::onSearchFocusChanged);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = StringUtils.isEmpty(s) ? "" : s.toString();
                updateClearVisibility(query);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInput.setOnEditorActionListener(this::onSearchEditorAction);
    }

    /**
     * The non-null guard means the list is looked up and its listeners and level are set once,
     * although refreshAuthorList calls this on every submission; level must already be read from
     * the intent, which onCreate does before the first onResume.
     */
    private void setupAuthorList() {
        if (authorListView != null) {
            return;
        }
        authorListView = findViewById(R.id.author_list_view);
        authorListView.setLevel(level);
        authorListView.setActivity(mActivity);
        authorListView.getAdapter().setOnItemClickListener(this::onAuthorItemClick);
        authorListView.setOnHeaderClickListener(this::onNewAuthorClicked);
    }

    public final void onAuthorItemClick(BaseQuickAdapter adapter, View view, int position) {
        TAuthorBean author = authorListView.getAdapter().getItem(position);
        returnResult(author);
    }

    /**
     * A header click returns a freshly constructed TAuthorBean with no fields set here, not an
     * item taken from the list.
     */
    public final void onNewAuthorClicked() {
        TAuthorBean newAuthor = new TAuthorBean();
        returnResult(newAuthor);
    }

    private void hideKeyboard() {
        KeyboardUtils.showSoftInput(searchInput);
    }

    /**
     * The history dropdown is shown exactly while the field has focus, so the clearFocus in
     * submitQuery also hides it.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        dropdownContainer.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter sends a DOWN and an UP event. Both are consumed, but the query is submitted only
        // on UP. The search action submits at once; other actions without a key event return false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitQuery();
            return true;
        }
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                submitQuery();
            }
            return true;
        }
        return false;
    }

    private void onClearClicked(View view) {
        clearQuery();
    }

    private void onBackClicked(View view) {
        handleBack();
    }

    private void onSearchClicked(View view) {
        submitQuery();
    }

    /**
     * setText fires the text watcher, so the clear button is updated before the item is submitted
     * like typed text.
     */
    private void onHistoryItemSelected(String item) {
        searchInput.setText(item);
        submitQuery();
    }

    private void handleBack() {
        // While the dropdown is open and StringUtils.isTrimEmpty(currentQuery) is false, back only closes
        // the dropdown. Otherwise the screen finishes without setting a result.
        if (dropdownContainer != null && dropdownContainer.getVisibility() == View.VISIBLE && !StringUtils.isTrimEmpty(currentQuery)) {
            dropdownContainer.setVisibility(View.GONE);
            return;
        }
        finish();
    }

    private void updateClearVisibility(@NonNull String query) {
        boolean hasContent = !StringUtils.isEmpty(query);
        clearButton.setVisibility(hasContent ? View.VISIBLE : View.GONE);
    }

    /**
     * Refocusing the emptied field reopens the history dropdown through onSearchFocusChanged.
     */
    private void clearQuery() {
        searchInput.setText("");
        showSearchKeyboard();
    }

    /**
     * currentQuery must be stored before refreshAuthorList reads it. An empty field still submits:
     * addHistory and the list both receive an empty string.
     */
    private void submitQuery() {
        currentQuery = getQueryText().trim();
        historyView.addHistory(currentQuery);
        dropdownContainer.setVisibility(View.GONE);
        searchInput.clearFocus();
        KeyboardUtils.hideSoftInput(searchInput);
        refreshAuthorList();
    }

    public final void refreshAuthorList() {
        setupAuthorList();
        authorListView.setKeyword(currentQuery);
    }

    /**
     * The bean travels as an Intent extra and parseSelectedAuthor reads it back with
     * getParcelableExtra.
     */
    public final void returnResult(TAuthorBean author) {
        Intent result = new Intent();
        result.putExtra(EXTRA_RESULT, author);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_f_author_select);
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra yields null when the caller passed no query; whatever arrives is
            // written to the field, and the first onResume replaces currentQuery with the trimmed
            // field text.
            currentQuery = intent.getStringExtra(EXTRA_QUERY);
            level = intent.getIntExtra(EXTRA_LEVEL, -1);
        }

        searchInput = findViewById(R.id.search_input);
        clearButton = findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this::onClearClicked);
        findViewById(R.id.back_button).setOnClickListener(this::onBackClicked);
        findViewById(R.id.common_head_save).setOnClickListener(this::onSearchClicked);

        dropdownContainer = findViewById(R.id.search_dropdown_container);
        historyView = findViewById(R.id.history_view);
        historyView.setRecordKey("F_AUTHOR_SEARCH_HISTORY");
        historyView.setOnItemClickListener(this::onHistoryItemSelected);

        // setupSearchInput runs before setText, so the text watcher already sees the initial query
        // and shows the clear button when that query is non-empty.
        setupSearchInput();
        searchInput.setText(currentQuery);
    }

    @Override
    public void onDestroy() {
        KeyboardUtils.hideSoftInput(mActivity);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchInput != null && focusOnResume) {
            showSearchKeyboard();
        }
        // The first resume submits the initial query so the list loads without user action; by
        // then onCreate has set up every view that submitQuery touches.
        if (!initialQueryDone) {
            initialQueryDone = true;
            submitQuery();
        }
    }

    /**
     * Fragment variant: no EXTRA_LEVEL is put, so the list receives -1, and the result is
     * delivered to the fragment's onActivityResult.
     */
    public static void startForResult(BaseLazyFragment<BaseActivity> fragment, @Nullable String query) {
        Context context = fragment.getContext();
        Intent intent = new Intent(context, FAuthorSelectActivity.class);
        intent.putExtra(EXTRA_QUERY, query);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startForResult(Activity context, @Nullable String query, int level) {
        Intent intent = new Intent(context, FAuthorSelectActivity.class);
        intent.putExtra(EXTRA_QUERY, query);
        intent.putExtra(EXTRA_LEVEL, level);
        context.startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * Returns null for another request code, a result other than RESULT_OK, or missing data; for
     * example, requestCode 17 with RESULT_OK and data yields the bean stored under EXTRA_RESULT.
     */
    @Nullable
    public static TAuthorBean parseSelectedAuthor(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            return data.getParcelableExtra(EXTRA_RESULT);
        }
        return null;
    }
}
