/*
 * Base search screen: it sets up a search bar with clear, cancel and confirm buttons, a tips panel
 * holding search history, and a content frame that subclasses fill in onContentViewReady. Typing
 * toggles the clear button, and focus on the input shows or hides the tips panel. The search key,
 * Enter, confirm and history taps all go through submitSearch, which trims the text, records it as
 * keyword and in history, hides tips and keyboard, and passes it to onSearchSubmitted. Back and
 * cancel close the tips panel first when a keyword exists, otherwise they finish the screen.
 */
package app.search;

import app.util.ToastUtils;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.dalvevel.cloudbrushcore.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.dalvevel.cloudbrushcore.ui.search.SimpleListHistoryView.SimpleListHistoryView;

import app.AppContext;

import androidx.annotation.NonNull;

public abstract class BaseSearchActivity extends BaseActivity {
    /**
     * When true, setupListeners and each onResume focus the input and show the keyboard; it has to
     * be set before onCreate for the first request to apply.
     */
    public boolean focusOnResume = false;

    public SimpleListHistoryView historyView;
    /**
     * Used as the input hint and as the toast shown when an empty search is submitted.
     */
    public String hintText = "请输入搜索内容";
    /**
     * Holds the last submitted, trimmed text; an empty value makes back and cancel finish the
     * screen.
     */
    public String keyword = "";

    public View clearButton;
    public ViewGroup tipsView;
    public AppCompatEditText searchInput;
    public FrameLayout contentView;

    //region ACTIVITY LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout._activity_base_search);

        //init views
        searchInput = findViewById(R.id.et_input);
        clearButton = findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this::onClearClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);

        tipsView = findViewById(R.id.tipsView);
        historyView = findViewById(R.id.historyView);
        // getRecordKey is called here, during onCreate, so a subclass must be able to return it at
        // that point.
        historyView.setRecordKey(getRecordKey());
        historyView.setOnItemClickListener(this::onHistoryItemClick);
        contentView = findViewById(R.id.contentView);

        // Listeners are set before the subclass gets its content frame, so all views are bound by
        // the time onContentViewReady runs.
        setupListeners();
        onContentViewReady(contentView);
    }

    @Override
    public void onDestroy() {
        KeyboardUtils.hideSoftInput(activity);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchInput == null) return;
        if (focusOnResume) requestFocusAndShowKeyboard();
    }

    @Override
    public boolean handleBackPressed() {
        dismissTipsOrFinish();
        // Returning true marks the back press as handled here.
        return true;
    }
    //endregion ACTIVITY LIFECYCLE


    public abstract String getRecordKey();

    public abstract void onContentViewReady(FrameLayout view);

    public abstract void onSearchSubmitted(String finalKeyword);

    /**
     * A visible tips panel is hidden instead of closing the screen, unless StringUtils.isTrimEmpty(keyword) holds,
     * in which case the screen closes.
     */
    public void dismissTipsOrFinish() {
        if (tipsView != null && tipsView.getVisibility() == View.VISIBLE && !StringUtils.isTrimEmpty(keyword)) {
            tipsView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    public void updateClearButton(@NonNull String text) {
        final boolean isEmpty = StringUtils.isEmpty(text);
        clearButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public void clearInput() {
        // Setting empty text triggers the TextWatcher, which hides the clear button.
        searchInput.setText("");
        requestFocusAndShowKeyboard();
    }

    public void submitSearch() {
        final String text = getInputText();
        // When StringUtils.isTrimEmpty rejects the input, the hint is shown as a toast and nothing is submitted.
        if (StringUtils.isTrimEmpty(text)) {
            ToastUtils.showSuccessText(hintText);
        } else {
            // For example "  ink  " is stored and submitted as "ink".
            keyword = text.trim();
            historyView.addHistory(keyword);
            tipsView.setVisibility(View.GONE);
            // Clearing focus also hides the tips panel through onFocusChanged.
            searchInput.clearFocus();
            KeyboardUtils.hideSoftInput(searchInput);
            onSearchSubmitted(keyword);
        }
    }

    public void requestFocusAndShowKeyboard() {
        // Clearing focus first makes requestFocus a real focus change, so onFocusChanged fires and
        // shows the tips even when the input already had focus.
        searchInput.clearFocus();
        searchInput.requestFocus();
        KeyboardUtils.showSoftInput(searchInput);
        AppContext.getHandler().postDelayed(this::hideKeyboard, 300);
    }

    public String getInputText() {
        Editable editable = searchInput.getText();
        // getText can return null, in which case the input counts as empty.
        return editable == null ? "" : editable.toString();
    }

    public String getHintText() {
        return hintText;
    }


    public void setupListeners() {
        searchInput.setHint(hintText);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // This runs before the focus listener is attached below, so this first focus does not
        // change the tips panel.
        if (focusOnResume) requestFocusAndShowKeyboard();

        searchInput.setOnFocusChangeListener(this::onFocusChanged);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The CharSequence is turned into a non-null String because updateClearButton
                // requires one.
                String text = StringUtils.isEmpty(s) ? "" : s.toString();
                updateClearButton(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);
    }

    public final void hideKeyboard() {
        KeyboardUtils.showSoftInput(searchInput);
    }

    public final void onFocusChanged(View v, boolean hasFocus) {
        // Tips are shown exactly while the input has focus.
        tipsView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
    }

    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search action without a key event submits directly. For Enter key events, down and
        // up both return true so the default action does not run, but only the up event submits,
        // so one press searches once.
        if (event == null && actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitSearch();
            return true;
        }
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                //submit actions
                submitSearch();
            }
            return true;
        }
        return false;
    }

    public final void onClearClick(View v) {
        clearInput();
    }

    public final void onCancelClick(View v) {
        dismissTipsOrFinish();
    }

    public final void onConfirmClick(View v) {
        submitSearch();
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        // searchInput must already be bound, so this works only after onCreate.
        searchInput.setHint(hintText);
    }

    public final void onHistoryItemClick(String item) {
        // Setting the text also updates the clear button before the item is submitted as a search.
        searchInput.setText(item);
        submitSearch();
    }
}
