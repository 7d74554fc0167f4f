/*
 * Base for overlay dialogs. The constructor sets a ViewConfig with the background color from
 * getDefaultId, runs initViews, initAnim and initEvents, then attachContent. attachContent adds
 * the subclass content to contentContainer and calls bindContent. Taps on the container's parent
 * go to onCloseRequested, and Back goes to handleBack once setFocusableState has made that parent
 * focusable; both dismiss by default.
 */
package ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import config.ViewConfig;

import overlay.BaseOverlay;

public abstract class BaseDialog2 extends BaseOverlay {

    public Context context;
    public final View.OnKeyListener keyListener = this::onKey;

    public BaseDialog2(Context context) {
        super(context);
        this.context = context;

        config = new ViewConfig(1);
        config.backgroundColor = getDefaultId();

        initViews();
        initAnim();
        initEvents();

        // This runs last and inside the constructor, so a subclass's bindContent executes before
        // that subclass's own field initializers and constructor body.
        attachContent();
    }

    @ColorInt
    public int getDefaultId() {
        return Color.WHITE;
    }

    /** The content: a View, or a layout id; by default getLayoutId(). */
    public Object createContent() {
        return getLayoutId();
    }

    public abstract void bindContent(View view);

    public final void attachContent() {
        Object obj = createContent();
        View view;

        // createContent() returns either a ready view or a layout resource id
        if (obj instanceof View) {
            view = (View) obj;
        } else {
            // Any non-View result is cast to int as a layout id. attachToRoot is false because
            // addView below does the attaching.
            view = LayoutInflater.from(context).inflate((int) obj, contentContainer, false);
        }

        contentContainer.addView(view);

        ((ViewGroup) contentContainer.getParent()).setOnClickListener(this::onBackgroundClick);
        bindContent(view);
    }

    public final void onBackgroundClick(View v) {
        onCloseRequested();
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    public boolean handleBack() {
        dismiss();
        return true;
    }

    public void onCloseRequested() {
        dismiss();
    }

    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN half of Back while showing is handled; the ACTION_UP event and all
        // other keys return false and pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isShowing()) {
            return handleBack();
        }
        return false;
    }

    @Override
    public void setFocusableState(boolean focusable) {
        View parent = (View) contentContainer.getParent();
        parent.setFocusable(focusable);
        parent.setFocusableInTouchMode(focusable);
        // A view receives key events only while it can hold focus, so the listener is set together
        // with focusability.
        parent.setOnKeyListener(this.keyListener);
    }
}
