/*
 * Shows wait, alert, confirm, input and message dialogs on the current top activity, skipping one
 * that is finishing or destroyed. A wait dialog can be delayed through a single pending Runnable
 * on the main-thread handler, and dismissAll or any immediate wait show cancels it, so a delayed
 * dialog is dropped when the work ends first. With no activity, alerts and message dialogs fall
 * back to a toast, while confirm and input dialogs show nothing. Toasts and some dialogs are moved
 * to the UI thread, but showConfirm and showInputDialog build on the calling thread.
 */
package app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;

/**
 * App-wide dialogs over the kongzue DialogV3 classes, shown on the top activity: wait (loading)
 * dialog, alert, confirm, input. Calls may come from any thread.
 */
public final class DialogHelper {

    private static final String TITLE = "提示";
    private static final String OK = "确定";
    private static final String CANCEL = "取消";

    /**
     * Handler on the main looper, so delayed wait dialogs and toasts run on the UI thread whatever
     * thread calls in.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The wait dialog that scheduleShowDialog will show, until dismissAll cancels it. */
    private static Runnable scheduled;

    private DialogHelper() {
    }

    /**
     * Null when there is no top activity or it is finishing or destroyed, so no dialog is built on
     * a dead window; each caller picks its own fallback for null.
     */
    private static Activity topActivity() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    /**
     * Synchronized on the class, like scheduleShowDialog and the runnable's own check, so clearing
     * and replacing the pending dialog cannot interleave.
     */
    private static synchronized void cancelScheduled() {
        if (scheduled != null) {
            MAIN.removeCallbacks(scheduled);
            scheduled = null;
        }
    }

    /** Closes the wait dialog and cancels a scheduled one. */
    public static void dismissAll() {
        cancelScheduled();
        TipDialog.dismiss();
    }

    public static void hideAll() {
        dismissAll();
    }

    /** Shows the wait dialog on activity after delayMs, unless dismissAll runs first. */
    public static synchronized void scheduleShowDialog(Activity activity, long delayMs) {
        // Only one delayed dialog is pending at a time: a second call replaces the first, so two
        // quick calls show one dialog after the later delay.
        cancelScheduled();
        scheduled = new Runnable() {
            @Override
            public void run() {
                synchronized (DialogHelper.class) {
                    // A runnable that was cancelled or replaced after it had already started turns
                    // into a no-op here instead of showing a stale dialog.
                    if (scheduled != this) {
                        return;
                    }
                    // Cleared before showing, so a later cancelScheduled finds nothing stale to
                    // remove.
                    scheduled = null;
                }
                // The activity was captured when the dialog was scheduled and may have finished
                // during the delay.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    WaitDialog.show(activity, null);
                }
            }
        };
        MAIN.postDelayed(scheduled, delayMs);
    }

    public static void showTipOnActivity(Activity activity, String message) {
        // An immediate show supersedes any delayed one, so the same wait dialog does not appear
        // twice.
        cancelScheduled();
        if (activity != null) {
            ThreadUtils.runOnUiThread(() -> WaitDialog.show(activity, message));
        }
    }

    /**
     * With no live top activity, showTipOnActivity gets null and nothing is shown.
     */
    public static void showTip(String message) {
        showTipOnActivity(topActivity(), message);
    }

    public static void showTipDefault() {
        showTip(null);
    }

    public static void showLoading() {
        showTip(null);
    }

    public static void showLoading(String message) {
        showTip(message);
    }

    public static void showLoadingNow() {
        showTip(null);
    }

    public static void showToast(String message) {
        // A null message is dropped instead of being posted.
        if (message != null) {
            MAIN.post(() -> ToastUtils.showShortText(message));
        }
    }

    public static void showErrorToast(String message) {
        if (message != null) {
            MAIN.post(() -> ToastUtils.showErrorText(message));
        }
    }

    public static void showAlertInActivity(Activity activity, String message, OnDialogButtonClickListener onOk) {
        // With no activity to host the dialog, the message becomes a toast and onOk is never
        // called.
        if (activity == null) {
            showToast(message);
            return;
        }
        ThreadUtils.runOnUiThread(() -> MessageDialog.build(activity)
                .setTitle(TITLE)
                .setMessage(message)
                .setCancelable(false)
                .setOkButton(OK, onOk)
                .show());
    }

    public static void showAlert(String message, OnDialogButtonClickListener onOk) {
        showAlertInActivity(topActivity(), message, onOk);
    }

    public static void showConfirm(String message, OnDialogButtonClickListener onOk, OnDialogButtonClickListener onCancel) {
        Activity activity = topActivity();
        // Unlike the alert, there is no fallback here: without a live activity nothing is shown
        // and neither listener fires.
        if (activity == null) {
            return;
        }
        // Built on the calling thread, with no hop to the UI thread as in the alert path.
        MessageDialog.build(activity)
                .setTitle(TITLE)
                .setMessage(message)
                .setCancelable(false)
                .setOkButton(OK, onOk)
                .setCancelButton(CANCEL, onCancel)
                .show();
    }

    public static void showInputDialog(String title, String text, OnInputDialogButtonClickListener onOk,
                                       OnInputDialogButtonClickListener onCancel) {
        Activity activity = topActivity();
        if (activity == null) {
            return;
        }
        InputDialog.build(activity)
                .setTitle(title)
                .setInputText(text)
                .setOkButton(OK, onOk)
                .setCancelButton(CANCEL, onCancel)
                .setCancelable(false)
                .show();
    }

    /** Message dialog with a title on activity; the cancel button shows only with a cancel listener. */
    public static void showMessageDialog(Activity activity, String title, String message,
                                         OnDialogButtonClickListener onOk, OnDialogButtonClickListener onCancel) {
        // Same toast fallback as the alert; the title is dropped and neither listener is called.
        if (activity == null) {
            showToast(message);
            return;
        }
        MessageDialog dialog = MessageDialog.build(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setOkButton(OK, onOk);
        // Without a cancel listener only OK is offered, and with setCancelable(false) that button
        // is the only way to close the dialog.
        if (onCancel != null) {
            dialog.setCancelButton(CANCEL, onCancel);
        }
        dialog.show();
    }
}
