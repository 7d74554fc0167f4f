/*
 * Limits how often a dialog pointing the user to notification settings is shown. The time of the
 * last prompt is kept in preferences. It is written on the first check and after every dialog.
 * checkPermissionPrompt compares it with promptIntervalMillis, where -1 switches periodic
 * prompting off.
 */
package app.support;

import android.app.Activity;

import app.util.PermissionHelper;
import app.util.PrefsUtils;

/**
 * @描述 推送权限
 */

public final class NotificationPrompt {

    /**
     * 默认不会提示
     * 单位：毫秒
     */
    public static long promptIntervalMillis = -1;

    // 推送提示
    public static final String PREF_PERMISSION_TIME_KEY="OpenNotificationUtils_PERMISSION_PRE_PERMISSION_TIME";


    /**
     * 保存提示的时间
     */
    public static void savePermissionPromptTime() {
        PrefsUtils.putValue(PREF_PERMISSION_TIME_KEY, System.currentTimeMillis());
    }

    /**
     * 进行读取提示的时间
     * @param activity
     */
    public static void checkPermissionPrompt(final Activity activity) {
        long preTime = PrefsUtils.getLong2(PREF_PERMISSION_TIME_KEY, 0);
        // The first check only records the time, so no dialog appears until a full interval has
        // passed. For example, with an interval of 86,400,000 ms, a stored time 90,000,000 ms old
        // leads to a prompt.
        if (0 == preTime) {
            savePermissionPromptTime();
        } else {
            if (promptIntervalMillis == -1) return;
            if (System.currentTimeMillis() - preTime >= promptIntervalMillis) {
                if (!NotificationChecker.isNotificationEnabled(activity)) {
                    showEnableNotificationDialog(activity);
                }
            }
        }
    }

    /**
     * 提示打开推送
     */
    public static void showEnableNotificationDialog(final Activity activity) {
        PermissionHelper.getInstance().showSettingsDialog(activity,"提示","未开启推送通知，您可能错过精品书法帖推荐、用户福利消息",false);
        // Saving after the dialog restarts the interval, including when it is shown from
        // promptIfNotificationDisabled, which skips the interval check.
        savePermissionPromptTime();
    }

    /**
     * @param intervalMillis 提示间隔（单位：毫秒），小于等于0表示不提示
     */
    public static void setPromptInterval(long intervalMillis) {
        // Zero and negative values both become the -1 sentinel that disables prompting.
        promptIntervalMillis = intervalMillis <= 0 ? -1 : intervalMillis;
    }
    
    
    
    

    /**
     * 进行检查是否提示打开通知栏
     * @param activity
     */
    public static void promptIfNotificationDisabled(Activity activity) {
         if (!NotificationChecker.isNotificationEnabled(activity)) {
             showEnableNotificationDialog(activity);
        }
    }
    
    
}
