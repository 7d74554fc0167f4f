/*
 * Decides whether the app may post notifications. On Android O and later it first checks the
 * app-wide notification importance, then checks the app-ops mode for posting notifications,
 * reached by reflection. If importance is none, the answer is false immediately. Otherwise the
 * app-ops mode decides, and if that step fails, areNotificationsEnabled is used on API 24 and
 * later.
 */
package app.support;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @描述 检查是否开启通知类
 */

public class NotificationChecker {

    /**
     * @param context 上下文
     * @return 通知是否开启
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {

        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager)     context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only a disabled result ends the method early. Any other importance still has to pass
            // the app-ops check below.
            if (mNotificationManager.getImportance() == NotificationManager.IMPORTANCE_NONE){
                return false;
            }
        }


        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass;
        try {
            // The int-argument checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection.
            // Any failure to find or call them lands in the catch, which asks NotificationManager
            // on API 24 and later and otherwise reports false.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored.
            int value = (Integer)opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled, so ignored, errored or default modes all yield
            // false.
            return ((int)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                return notificationManager.areNotificationsEnabled();
            }
        }
        // Reached only after the reflection step failed on a device below API 24.
        return false;
    }
}
