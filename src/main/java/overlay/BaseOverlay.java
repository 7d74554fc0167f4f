/*
 * Call order matters here. initViews builds rootView and contentContainer from config, and
 * initAnim and initEvents both read them, so initViews must run first. show and dismiss attach the
 * layer to the activity's content view and detach it again, and isShowing is simply whether the
 * layer has a parent. Focus is turned on while the overlay is shown and off when it is dismissed.
 */
package overlay;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import config.ViewConfig;

/**
 * A panel shown inside the activity window: a dimmed full-size layer added over
 * android.R.id.content, holding contentContainer (at the bottom for type 1, centred otherwise).
 * Subclasses fill contentContainer after initViews has run.
 */
public abstract class BaseOverlay {
    public final Context overlayContext;
    public ViewConfig config;
    public FrameLayout rootView;
    public FrameLayout contentContainer;
    public Animation enterAnim;
    public Animation exitAnim;

    public BaseOverlay(Context context) {
        this.overlayContext = context;
    }

    /** Layout id (Integer) or View of the panel content. */
    public Object getLayoutId() {
        return null;
    }

    /** 1 = bottom sheet, 0 = centred. */
    public int getPanelType() {
        // Without a config the panel counts as a bottom sheet.
        return config != null ? config.type : ViewConfig.TYPE_BOTTOM;
    }

    /** Builds the dim layer and the content container from config. */
    public void initViews() {
        if (config == null) {
            // A default bottom config, so the reads below and later getPanelType calls have a
            // config.
            config = new ViewConfig(ViewConfig.TYPE_BOTTOM);
        }
        rootView = new FrameLayout(overlayContext);
        rootView.setBackgroundColor(config.dimColor);
        // A clickable root takes taps meant for the views underneath. initEvents turns those taps
        // into dismissal.
        rootView.setClickable(true);
        contentContainer = new FrameLayout(overlayContext);
        contentContainer.setBackgroundColor(config.backgroundColor);
        // Taps inside the panel do not reach the dim layer.
        contentContainer.setClickable(true);
        // A bottom sheet spans the full width at the bottom; otherwise the panel wraps its content
        // in the centre.
        boolean bottom = getPanelType() == ViewConfig.TYPE_BOTTOM;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                bottom ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                bottom ? Gravity.BOTTOM : Gravity.CENTER);
        rootView.addView(contentContainer, lp);
    }

    /** Enter/exit animations of the panel. */
    public void initAnim() {
        if (getPanelType() == ViewConfig.TYPE_BOTTOM) {
            // Slides the panel from one own-height below its place up to its place, along the Y
            // axis only.
            enterAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        } else {
            enterAnim = new AlphaAnimation(0f, 1f);
        }
        enterAnim.setDuration(200);
        // No exit animation, so dismiss removes the layer at once.
        exitAnim = null;
    }

    /** Background taps dismiss the overlay when isDismissible() is true. */
    public void initEvents() {
        rootView.setOnClickListener(v -> {
            if (isDismissible()) {
                dismiss();
            }
        });
    }

    public boolean isDismissible() {
        return true;
    }

    public void setFocusableState(boolean focusable) {
        rootView.setFocusable(focusable);
        rootView.setFocusableInTouchMode(focusable);
    }

    public boolean isShowing() {
        return rootView != null && rootView.getParent() != null;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        // Without an Activity behind the context, show returns without adding anything.
        Activity activity = findActivity(overlayContext);
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Made focusable so that requestFocus can move focus onto the layer while it is shown.
        setFocusableState(true);
        rootView.requestFocus();
        if (enterAnim != null) {
            contentContainer.startAnimation(enterAnim);
        }
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        setFocusableState(false);
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    private static Activity findActivity(Context context) {
        // Unwraps base contexts until one is an Activity. A context that is not a ContextWrapper
        // ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
