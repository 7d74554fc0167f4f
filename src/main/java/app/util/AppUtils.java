/*
 * Static Android helpers for the clipboard, the app's install and update times, the activities the
 * process currently holds, the device IMEI, and intents that open the app store, app settings or a
 * mail app. findActivitiesByClass filters the list that getActivities builds by reading framework
 * objects through reflection. sendEmail falls back to copyToClipboard when no mail app is found.
 * Several methods catch their failures and report them through return values such as -1, an empty
 * string, an empty list, null or false, while openAppSettings lets exceptions from startActivity
 * reach the caller.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.AppContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Description: app相关工具类
 */
public final class AppUtils {

    /**
     * 复制文本到剪贴板
     */
    public static void copyToClipboard(Context context, String text) {
        // When no clipboard service is returned, the text is dropped and no error is raised.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clip label is null, and the new clip replaces whatever primary clip was there
            // before.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * 根据类名获取指定的 Activity
     */
    public static ArrayList<Activity> findActivitiesByClass(Class<? extends Activity> cls) {
        ArrayList<Activity> target = new ArrayList<>();
        // The candidates come from getActivities on the global application, so this returns an
        // empty list whenever that reflective lookup fails.
        ArrayList<Activity> activities = AppUtils.getActivities(AppContext.getApplication());

        for (Activity activity : activities) {
            // Class.equals matches only the exact class, not subclasses, and the break stops at
            // the first match, so the returned list holds zero or one activity.
            if (activity.getClass().equals(cls)) {
                target.add(activity);
                break;
            }
        }

        return target;
    }

    /**
     * 获取首次安装应用时间
     */
    public static long getFirstInstallTime(Context context) {
        // -1 marks a failed package lookup; otherwise this is the PackageInfo value in
        // milliseconds since the epoch.
        long firstInstallTime = -1L;
        try {
            firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    /**
     * 获取最后更新应用时间
     */
    public static long getLastUpdateTime(Context context) {
        // Uses the same -1 result as getFirstInstallTime when the package lookup fails.
        long lastUpdateTime = -1L;
        try {
            lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return lastUpdateTime;
    }

    /**
     * 获取剪贴板的文本
     */
    public static String getClipboardText(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty string, not null, is returned when there is no service, no clip, no items, or
        // the first item has no text.
        String clipboard = "";
        if (cmb != null) {
            ClipData cd = cmb.getPrimaryClip();
            if (cd != null && cd.getItemCount() > 0) {
                // Only the first item is read, and any further items in the clip are ignored.
                CharSequence text = cd.getItemAt(0).getText();
                if (text != null) {
                    clipboard = text.toString();
                }
            }
        }
        return clipboard;
    }

    /**
     * 获取所有已打开的 Activity
     */
    public static ArrayList<Activity> getActivities(Application application) {
        ArrayList<Activity> list = new ArrayList<>();
        try {
            // Walks a chain of fields by name: Application.mLoadedApk, then its mActivityThread,
            // then that object's mActivities map, each of whose values holds an activity field.
            Field mLoadedApk = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApk.setAccessible(true);
            Object o = mLoadedApk.get(application);
            Field mActivityThread = o.getClass().getDeclaredField("mActivityThread");
            mActivityThread.setAccessible(true);
            o = mActivityThread.get(o);
            Field mActivities = o.getClass().getDeclaredField("mActivities");
            mActivities.setAccessible(true);
            o = mActivities.get(o);
            // If the field value is not a Map, the empty list is returned.
            if (o instanceof Map) {
                Iterator iterator = ((Map) o).entrySet().iterator();
                while (iterator.hasNext()) {
                    Object obj = ((Map.Entry) iterator.next()).getValue();
                    Class<?> activityClientRecordClass = obj.getClass();
                    // The field is looked up on each record's runtime class, so a record without
                    // an activity field throws and ends the loop.
                    Field activityField = activityClientRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    obj = activityField.get(obj);
                    list.add((Activity) obj);
                }
            }
        } catch (Exception e) {
            // Any failure is printed, and the activities gathered up to that point are returned,
            // so the list can be partial rather than empty.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 通过反射调用 TelephonyManager#getImei() 获取 IMEI，失败时返回 null
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static @Nullable
    String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }
            // getImei is found by reflection at run time, so null comes back when the method is
            // absent or the invocation throws.
            Method getImei = tm.getClass().getMethod("getImei");
            imei = (String) getImei.invoke(tm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 打开市场应用
     */
    public static boolean openMarket(Context context) {
        try {
            // The market URI carries this app's own package name, so the store page for this app
            // is requested.
            String str = "market://details?id=" + context.getPackageName();
            Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
            // NEW_TASK allows the start from a context that is not an activity, such as the
            // application.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(localIntent);
            return true;
        } catch (Exception e) {
            Toast.makeText(context, "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5Android\u5e94\u7528\u5e02\u573a", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 打开应用设置
     */
    public static void openAppSettings(Context context) {
        // Unlike openMarket, this method does not catch exceptions from startActivity.
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        context.startActivity(intent);
    }

    /**
     * 设置页面常亮
     */
    public static void keepScreenOn(Activity activity) {
        // The flag applies while this window is shown, and allowScreenOff clears it again.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 启动邮件App发送邮件
     */
    public static boolean sendEmail(Context context, String email) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);//跳转至所有可以发送邮件的应用
            intent.setData(Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, "");//添加标题
            intent.putExtra(Intent.EXTRA_TEXT, "");//添加内容
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {//如果未找到邮件类应用，则直接复制邮箱名称
            e.printStackTrace();
            AppUtils.copyToClipboard(context, email);
            Toast.makeText(context, "\u5df2\u590d\u5236\u90ae\u7bb1\u5730\u5740\u81f3\u624b\u673a\u7c98\u8d34\u677f", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    /**
     * 不保持页面常亮（允许灭屏）
     */
    public static void allowScreenOff(Activity activity) {
        // Undoes keepScreenOn, and clearing a flag that is not set leaves the window unchanged.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
