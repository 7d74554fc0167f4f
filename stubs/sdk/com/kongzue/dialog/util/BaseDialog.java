// Stand-in for Kongzue DialogV3 (com.kongzue.dialog, published on jcenter/bintray only, not on Maven Central):
// a base over android.app.Dialog that keeps the live dialogs so that unload() can close them.
package com.kongzue.dialog.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialog {

    private static final List<BaseDialog> DIALOGS = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Activity activity;
    protected Dialog dialog;
    protected boolean cancelable = true;
    protected boolean isShow;
    protected DialogSettings.STYLE style = DialogSettings.style;
    protected OnShowListener onShowListener;
    protected OnDismissListener onDismissListener;

    protected BaseDialog(Activity activity) {
        this.activity = activity;
    }

    /** Builds the platform dialog; called once, on the main thread, by show(). */
    protected abstract Dialog createDialog();

    protected static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /** Rounded white panel background used by the built-in dialogs. */
    protected GradientDrawable panelBackground() {
        GradientDrawable bg = new GradientDrawable();
        // Each style other than Material gets only a light grey panel here, unlike the library,
        // whose styles each give the dialog their own look.
        bg.setColor(style == DialogSettings.STYLE.STYLE_MATERIAL ? Color.WHITE : 0xFFF8F8F8);
        bg.setCornerRadius(dp(8));
        return bg;
    }

    protected int dp(float v) {
        return (int) (v * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void show() {
        runOnMain(() -> {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (dialog == null) {
                dialog = createDialog();
                dialog.setOnShowListener(d -> {
                    if (onShowListener != null) onShowListener.onShow(BaseDialog.this);
                });
                dialog.setOnDismissListener(d -> {
                    isShow = false;
                    synchronized (DIALOGS) {
                        DIALOGS.remove(BaseDialog.this);
                    }
                    if (onDismissListener != null) onDismissListener.onDismiss();
                });
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            synchronized (DIALOGS) {
                if (!DIALOGS.contains(this)) DIALOGS.add(this);
            }
            isShow = true;
            dialog.show();
        });
    }

    public void doDismiss() {
        runOnMain(() -> {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (RuntimeException ignored) {
                    // the window is already gone with its activity
                }
            }
            isShow = false;
            synchronized (DIALOGS) {
                DIALOGS.remove(this);
            }
        });
    }

    public boolean isShow() {
        return isShow;
    }

    public Activity getContext() {
        return activity;
    }

    public Dialog getDialog() {
        return dialog;
    }

    protected void applyCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            runOnMain(() -> {
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelable);
            });
        }
    }

    /** Closes every dialog that is still open (App calls it when the app goes away). */
    public static void unload() {
        List<BaseDialog> copy;
        synchronized (DIALOGS) {
            copy = new ArrayList<>(DIALOGS);
            DIALOGS.clear();
        }
        for (BaseDialog d : copy) {
            d.doDismiss();
        }
    }

    protected static View.OnClickListener noop() {
        return v -> { };
    }
}
