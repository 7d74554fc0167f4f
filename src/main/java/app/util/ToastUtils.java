package app.util;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.AppContext;

import toast.StyledToast;

/**
 * Description: （ToastUtils的工具类）
 */
public final class ToastUtils {


    static{
        // Runs once when the class loads, so every toast below uses centred gravity with a 240
        // offset and no white background.
        StyledToast.Config.getInstance()
                .setGravity(Gravity.CENTER).setOffset(240)     // 设置屏幕居中
                .setWhiteBackground(false);                         // 设置不是 白色背景颜色
    }


    /**
     * Only static methods are meant to be used. Creating an instance throws.
     */
    public ToastUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


    //region 普通风格

    /**
     * 短时间显示Toast
     *
     * @param resId 要显示字符串资源的Id
     */
    @MainThread
    public static void showShortRes(@StringRes int resId) {
        // Toasts are dropped silently while the app is in the background, so callers get no
        // feedback that nothing was shown.
        if(isAppInBackground()){
            return;
        }
        StyledToast.normal(getContext(), resId).show();
    }

    /**
     * 自定义显示Toast时长
     *
     * @param resId    要显示字符串资源的Id
     * @param duration 显示时长
     */
    @MainThread
    public static void showShortResDuration(@StringRes int resId, int duration) {
        if(isAppInBackground()){
            return;
        }
        // The duration is passed to StyledToast unchanged. No range check is done here.
        StyledToast.normal(getContext(), resId, duration).show();
    }


    /**
     * 短时间显示Toast
     *
     * @param message message
     */
    @MainThread
    public static void showShortText(@NonNull CharSequence message) {
        if(isAppInBackground()){
            return;
        }
        // message must not be null, as the annotation requires.
        StyledToast.normal(getContext(), message).show();
    }

    /**
     * 自定义显示Toast时长
     *
     * @param message  message
     * @param duration 显示时长
     */
    @MainThread
    public static void showShortTextDuration(@NonNull CharSequence message, int duration) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.normal(getContext(), message, duration).show();
    }
    //endregion

    //region 成功风格

    /**
     * 短时间显示成功Toast
     *
     * @param resId 要显示字符串资源的Id
     */
    @MainThread
    public static void showSuccessRes(@StringRes int resId) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.success(getContext(), resId).show();
    }

    /**
     * 自定义显示成功Toast时长
     *
     * @param resId    要显示字符串资源的Id
     * @param duration 显示时长
     */
    @MainThread
    public static void showSuccessResDuration(@StringRes int resId, int duration) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.success(getContext(), resId, duration).show();
    }

    /**
     * 短时间显示成功Toast
     *
     * @param message message
     */
    @MainThread
    public static void showSuccessText(@NonNull CharSequence message) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.success(getContext(), message).show();
    }

    /**
     * The application context is used so a toast can outlive the activity that requested it.
     */
    private static Context getContext() {
        return AppContext.getApplication();
    }

    /**
     * 自定义显示成功Toast时长
     *
     * @param message  message
     * @param duration 显示时长
     */
    @MainThread
    public static void showSuccessTextDuration(@NonNull CharSequence message, int duration) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.success(getContext(), message, duration).show();
    }


    /**
     * 判断是否后台（当前没有 Activity 时视为在后台）
     */
    public static boolean isAppInBackground() {
        // Counts the activities the app currently has.
        return com.blankj.utilcode.util.ActivityUtils.getActivityList().size() == 0;
    }

    //endregion

    //region 警告风格

    /**
     * 短时间显示警告Toast
     *
     * @param resId 要显示字符串资源的Id
     */
    @MainThread
    public static void showWarningRes(@StringRes int resId) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.success(getContext(), resId).show();
    }

    /**
     * 自定义显示警告Toast时长
     *
     * @param resId    要显示字符串资源的Id
     * @param duration 显示时长
     */
    @MainThread
    public static void showWarningResDuration(@StringRes int resId, int duration) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.success(getContext(), resId, duration).show();
    }

    /**
     * 短时间显示警告Toast
     *
     * @param message message
     */
    @MainThread
    public static void showWarningText(@NonNull CharSequence message) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.success(getContext(), message).show();
    }

    /**
     * 自定义显示警告Toast时长
     *
     * @param message  message
     * @param duration 显示时长
     */
    @MainThread
    public static void showWarningTextDuration(@NonNull CharSequence message, int duration) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.success(getContext(), message, duration).show();
    }
    //endregion

    //region 错误风格

    /**
     * 短时间显示错误Toast
     *
     * @param resId 要显示字符串资源的Id
     */
    @MainThread
    public static void showErrorRes(@StringRes int resId) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.success(getContext(), resId).show();
    }

    /**
     * 自定义显示错误Toast时长
     *
     * @param resId    要显示字符串资源的Id
     * @param duration 显示时长
     */
    @MainThread
    public static void showErrorResDuration(@StringRes int resId, int duration) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.success(getContext(), resId, duration).show();
    }

    /**
     * 短时间显示错误Toast
     *
     * @param message message
     */
    @MainThread
    public static void showErrorText(@NonNull CharSequence message) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.success(getContext(), message).show();
    }

    /**
     * 自定义显示错误Toast时长
     *
     * @param message  message
     * @param duration 显示时长
     */
    @MainThread
    public static void showErrorTextDuration(@NonNull CharSequence message, int duration) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.success(getContext(), message, duration).show();
    }

    //endregion

    //region 信息风格

    /**
     * 短时间显示信息Toast
     *
     * @param resId 要显示字符串资源的Id
     */
    @MainThread
    public static void showCustomRes(@StringRes int resId) {
        if(isAppInBackground()){
            return;
        }
        // Custom style uses the global config set in the static block.
        StyledToast.custom(getContext(), resId).show();
    }

    /**
     * 自定义显示信息Toast时长
     *
     * @param resId    要显示字符串资源的Id
     * @param duration 显示时长
     */
    @MainThread
    public static void showCustomResDuration(@StringRes int resId, int duration) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.custom(getContext(), resId, duration).show();
    }

    /**
     * 短时间显示信息Toast
     *
     * @param message message
     */
    @MainThread
    public static void showCustomText(@NonNull CharSequence message) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.custom(getContext(), message).show();
    }

    /**
     * 自定义显示信息Toast时长
     *
     * @param message  message
     * @param duration 显示时长
     */
    @MainThread
    public static void showCustomTextDuration(@NonNull CharSequence message, int duration) {
        if(isAppInBackground()){
            return;
        }
        StyledToast.custom(getContext(), message, duration).show();
    }

    //endregion

    /** Same as showShortText. */
    @MainThread
    public static void show(@NonNull CharSequence message) {
        showShortText(message);
    }

    /** Same as showShortText. */
    @MainThread
    public static void showText(@NonNull CharSequence message) {
        showShortText(message);
    }

    /** Same as showErrorText. */
    @MainThread
    public static void showFail(@NonNull CharSequence message) {
        showErrorText(message);
    }

}
