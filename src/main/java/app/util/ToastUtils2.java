/*
 * Shows toasts through shared Toast objects, so a new message replaces the text of the current one
 * instead of queueing another. One shared toast serves the short, long and custom-duration calls,
 * and a second one is used for centred messages. The enabled flag turns all of them off. Each
 * shared toast keeps the context it was first created with.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast统一管理类
 */

public class ToastUtils2 {

    /**
     * Throwing here leaves the static methods as the only way to use this class.
     */
    public ToastUtils2() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * When false, every show method returns without doing anything.
     */
    public static boolean enabled = true;

    public static Toast toast;
    public static Toast centerToast;

    /**
     * 短时间显示Toast
     *
     * @param message
     */
    public static void showShortText(Context context, CharSequence message) {
        if (enabled) {
            if (toast == null) {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            } else {
                // Reuse changes only the text, so the duration set at creation stays: if
                // showLongText created the toast, a later showShortText still shows it for the
                // long duration.
                toast.setText(message);
            }
            toast.show();
        }
    }

    /**
     * 短时间显示Toast
     *
     * @param resId
     */
    public static void showShortResId(Context context, int resId) {
        if (enabled) {
            if (toast == null) {
                toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            } else {
                toast.setText(resId);
            }
            toast.show();
        }
    }

    /**
     * 长时间显示Toast
     *
     * @param message
     */
    public static void showLongText(Context context, CharSequence message) {
        if (enabled) {
            if (toast == null) {
                toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            } else {
                toast.setText(message);
            }
            toast.show();
        }
    }

    /**
     * 长时间显示Toast
     *
     * @param resId
     */
    public static void showLongResId(Context context, int resId) {
        if (enabled) {
            if (toast == null) {
                toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
            } else {
                toast.setText(resId);
            }
            toast.show();
        }
    }

    /**
     * 自定义显示Toast时间
     *
     * @param message
     * @param duration
     */
    public static void showText(Context context, CharSequence message, int duration) {
        if (enabled) {
            if (toast == null) {
                toast = Toast.makeText(context, message, duration);
            } else {
                toast.setText(message);
                // The only reuse path here that also updates the shared toast's duration.
                toast.setDuration(duration);
            }
            toast.show();
        }
    }

    /**
     * 自定义显示Toast时间
     *
     * @param resId
     * @param duration
     */
    public static void showResId(Context context, int resId, int duration) {
        if (enabled) {
            // Builds a new toast each time instead of using the shared one, so it does not replace
            // the shared toast's text.
            Toast.makeText(context, resId, duration).show();
        }
    }

    /**
     * 短时间在中间显示
     * @param context
     * @param message
     */
    public static void showCenter(Context context, CharSequence message) {
        if (enabled) {
            if (centerToast == null) {
                centerToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                // Gravity is set only when the toast is created and stays in place on reuse.
                centerToast.setGravity(Gravity.CENTER, 0, 0);// 显示在中部，默认在底部
            } else {
                centerToast.setText(message);
            }
            centerToast.show();
        }
    }

}
