// Stand-in for Kongzue DialogV3 (com.kongzue.dialog, published on jcenter/bintray only, not on Maven Central):
// same-named class on android.app.Dialog with the members the app calls. One tip/wait dialog is
// shown at a time; the static dismiss() closes it.
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;

public class TipDialog extends BaseDialog {

    private static TipDialog current;

    protected CharSequence message;
    protected boolean showProgress;
    private TextView messageView;

    protected TipDialog(Activity activity, CharSequence message, boolean showProgress) {
        super(activity);
        this.message = message;
        this.showProgress = showProgress;
        this.cancelable = false;
    }

    /** Shows a short message panel (no spinner) in place of the current tip/wait dialog. */
    public static TipDialog show(Activity activity, CharSequence message) {
        // The panel stays up until dismiss() or a later show() call; this stub sets no timer,
        // whereas the library's tip dialog closes itself after a short delay.
        TipDialog dialog = new TipDialog(activity, message, false);
        dialog.replaceCurrent();
        return dialog;
    }

    protected void replaceCurrent() {
        TipDialog previous;
        synchronized (TipDialog.class) {
            previous = current;
            current = this;
        }
        if (previous != null) previous.doDismiss();
        show();
    }

    /** Closes the current tip or wait dialog. */
    public static void dismiss() {
        TipDialog previous;
        synchronized (TipDialog.class) {
            previous = current;
            current = null;
        }
        if (previous != null) previous.doDismiss();
    }

    public static boolean isShowing() {
        synchronized (TipDialog.class) {
            return current != null && current.isShow();
        }
    }

    @Override
    protected Dialog createDialog() {
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = dp(20);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth(dp(100));
        root.setMinimumHeight(dp(100));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(10));
        root.setBackground(bg);
        if (showProgress) {
            root.addView(new ProgressBar(activity));
        }
        messageView = new TextView(activity);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, showProgress ? dp(10) : 0, 0, 0);
        root.addView(messageView);
        setMessage(message);
        d.setContentView(root);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
        }
        return d;
    }

    public TipDialog setMessage(CharSequence message) {
        this.message = message;
        runOnMain(() -> {
            if (messageView != null) {
                messageView.setText(this.message);
                messageView.setVisibility(this.message == null || this.message.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        return this;
    }
}
