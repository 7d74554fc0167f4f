/*
 * Places state panels over whatever content children the layout holds. The constructor builds a
 * spinner, an empty panel and an error panel and starts them hidden. Every show method ends in
 * setState, which shows one panel, hides the other two, and shows the content children only in the
 * content state. Tapping the error panel switches to loading before the retry listener runs, so
 * the listener can move the layout on to content, empty or error. Setters return this so they can
 * be chained.
 */
package com.dalvevel.cloudbrushcore.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * FrameLayout with four states: content (its own children), loading (a spinner), empty (icon and
 * text) and error (text with tap-to-retry). Outside the content state the content children are
 * hidden.
 */
public class LoadingLayout extends FrameLayout {
    /**
     * Values stored in state and returned by getState().
     */
    public static final int STATE_CONTENT = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;

    private static final int TEXT_COLOR = 0xff999999;

    private final ProgressBar progressBar;
    private final LinearLayout emptyView;
    private final TextView emptyTextView;
    private final LinearLayout errorView;
    private final TextView errorTextView;

    /**
     * Starts in the content state, matching the hidden panels set in the constructor.
     */
    private int state = STATE_CONTENT;
    /**
     * Checked on every tap of the error panel, so setting it to false stops retries without
     * removing the listener.
     */
    private boolean retryEnabled = true;
    private int iconRes = 0;
    private String emptyText = "暂无数据";
    private String errorText = "加载失败，点击重试";
    @Nullable
    private OnClickListener retryListener;
    @Nullable
    private OnClickListener emptyClickListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // A 40 dp square spinner, centred. setProgressBarSize and setLoadingWithBottomMargin
        // change these same params later.
        LayoutParams plp = new LayoutParams(dp(40), dp(40), Gravity.CENTER);
        progressBar.setLayoutParams(plp);

        emptyTextView = newText(context);
        // The dictionary result page hides this hint by id when the empty view is tapped.
        emptyTextView.setId(com.dalvevel.cloudbrushcore.R.id.emptyHintTextView);
        emptyView = newPanel(context, emptyTextView);
        emptyView.setOnClickListener(v -> {
            if (emptyClickListener != null) {
                emptyClickListener.onClick(v);
            }
        });

        errorTextView = newText(context);
        errorView = newPanel(context, errorTextView);
        // The layout shows the spinner before calling the listener, so a retry that fails at once
        // must call showError again itself.
        errorView.setOnClickListener(v -> {
            if (retryEnabled && retryListener != null) {
                showLoading();
                retryListener.onClick(v);
            }
        });

        progressBar.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        // The constructor adds these three before any XML children are inflated, so the panels
        // start below the content in drawing order. That is why setState brings them forward.
        super.addView(progressBar, -1, progressBar.getLayoutParams());
        super.addView(emptyView, -1, emptyView.getLayoutParams());
        super.addView(errorView, -1, errorView.getLayoutParams());
    }

    /**
     * The cast cuts off the fraction, so 40 dp at a density of 2.625 gives 105 px.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private TextView newText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(TEXT_COLOR);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private LinearLayout newPanel(Context context, TextView text) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        panel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return panel;
    }

    /**
     * Compares views by identity, so only the three panels built here count as panels.
     */
    private boolean isStateView(View child) {
        return child == progressBar || child == emptyView || child == errorView;
    }

    /**
     * Each child other than the panels is made visible in the content state and hidden otherwise.
     * A child that was hidden on purpose becomes visible again after showContent().
     */
    private void setState(int newState) {
        state = newState;
        progressBar.setVisibility(newState == STATE_LOADING ? VISIBLE : GONE);
        emptyView.setVisibility(newState == STATE_EMPTY ? VISIBLE : GONE);
        errorView.setVisibility(newState == STATE_ERROR ? VISIBLE : GONE);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isStateView(child)) {
                child.setVisibility(newState == STATE_CONTENT ? VISIBLE : GONE);
            }
        }
        // State views stay above the content.
        if (newState != STATE_CONTENT) {
            // Each call moves a panel to the end of the child list, so the error panel ends up on
            // top of the others.
            progressBar.bringToFront();
            emptyView.bringToFront();
            errorView.bringToFront();
        }
    }

    public int getState() {
        return state;
    }

    public void showLoading() {
        setState(STATE_LOADING);
    }

    /**
     * Another name for showLoading().
     */
    public void show() {
        showLoading();
    }

    public void showContent() {
        setState(STATE_CONTENT);
    }

    /**
     * Another name for showContent().
     */
    public void hideLoading() {
        showContent();
    }

    /**
     * Another name for showContent().
     */
    public void hide() {
        showContent();
    }

    /**
     * Another name for showContent().
     */
    public void finishLoading() {
        showContent();
    }

    /**
     * Sets the stored text and icon again each time, so the panel shows current values even if the
     * TextView was changed through getEmptyTextView().
     */
    public void showEmpty() {
        emptyTextView.setText(emptyText);
        applyIcon();
        setState(STATE_EMPTY);
    }

    public void showEmpty(String text) {
        setEmptyText(text);
        showEmpty();
    }

    public void showError() {
        errorTextView.setText(errorText);
        setState(STATE_ERROR);
    }

    /**
     * The given text is not stored, so a later showError() with no argument shows errorText again.
     */
    public void showError(String text) {
        errorTextView.setText(text);
        setState(STATE_ERROR);
    }

    private void applyIcon() {
        // The check is > 0, so 0 and -1 both clear the icon.
        if (iconRes > 0) {
            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        } else {
            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Updates the TextView at once, whether or not the empty panel is showing.
     */
    public LoadingLayout setEmptyText(String text) {
        emptyText = text;
        emptyTextView.setText(text);
        return this;
    }

    /** Icon above the empty text; 0 or -1 shows none. */
    public LoadingLayout setIconRes(@DrawableRes int res) {
        iconRes = res;
        applyIcon();
        return this;
    }

    public LoadingLayout setEmptyImage(@DrawableRes int res) {
        return setIconRes(res);
    }

    /** Icon above the error text; 0 or -1 shows none. */
    public LoadingLayout setErrorImage(@DrawableRes int res) {
        // Unlike the empty icon, this one is not stored and is applied only now.
        errorTextView.setCompoundDrawablesWithIntrinsicBounds(0, res > 0 ? res : 0, 0, 0);
        return this;
    }

    public LoadingLayout setErrorText(String text) {
        errorText = text;
        errorTextView.setText(text);
        return this;
    }

    public LoadingLayout setOnRetryListener(@Nullable OnClickListener listener) {
        retryListener = listener;
        return this;
    }

    public LoadingLayout setOnRetryClickListener(@Nullable OnClickListener listener) {
        return setOnRetryListener(listener);
    }

    public LoadingLayout setOnEmptyClickListener(@Nullable OnClickListener listener) {
        emptyClickListener = listener;
        return this;
    }

    /** When false, tapping the error text does nothing. */
    public LoadingLayout setRetryEnabled(boolean enabled) {
        retryEnabled = enabled;
        return this;
    }

    public LoadingLayout setProgressBarSize(int px) {
        // The cast works because the constructor gave the spinner FrameLayout.LayoutParams.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.width = px;
        lp.height = px;
        progressBar.setLayoutParams(lp);
        return this;
    }

    /** With a bottom margin the spinner sits a little above the centre. */
    public LoadingLayout setLoadingWithBottomMargin(boolean withMargin) {
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        // The spinner is centred with gravity, so a 60 dp bottom margin moves it up by about half
        // that.
        lp.bottomMargin = withMargin ? dp(60) : 0;
        progressBar.setLayoutParams(lp);
        return this;
    }

    public TextView getEmptyTextView() {
        return emptyTextView;
    }

    public TextView getErrorTextView() {
        return errorTextView;
    }
}
