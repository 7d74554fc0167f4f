/*
 * Counts how often the app has asked for a permission and decides when to force the phone-state
 * request, keeping the count and timestamps both in static fields and in the "cloudbrush"
 * SharedPreferences. loadState pulls the saved state lazily on first use and zeroes the count once
 * more than a day has passed since its last daily stamp. tryIncrementAndCheck bumps the count and
 * then defers to canForcePermission, which turns true once the count reaches maxQueryTimes.
 * requestPhonePermission asks for READ_PHONE_STATE and resets the count through init on every
 * outcome except a permanent denial.
 */
package app.support;

import app.util.PermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class ForcePermissionHelper {
    public static int queryTimes;
    public static long lastPermissionTime;
    public static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    public static final long ZERO_MILLIS = 0L;
    /**
     * -1 means forcing is off; change it through setMaxQueryTimes.
     */
    public static int maxQueryTimes = -1;
    public static boolean initialized;
    public static String queryTimesKey = "ForcePermissionUtils_PERMISSION_DICT_QRY_TIMES";
    public static String preRequestTimeKey = "ForcePermissionUtils_PERMISSION_PRE_PERMISSION_TIME";
    public static String preRecordTimeKey = "ForcePermissionUtils_PERMISSION_PRE_RECORD_TIME";

    public static void init(Context context) {
        resetQueryState(context);
    }

    public static void resetQueryState(Context context) {
        lastPermissionTime = System.currentTimeMillis();
        queryTimes = 0;
        SharedPreferences.Editor editor = context.getSharedPreferences("cloudbrush", 0).edit();
        editor.putLong(preRequestTimeKey, lastPermissionTime);
        editor.putInt(queryTimesKey, queryTimes);
        editor.apply();
    }

    public static boolean tryIncrementAndCheck(Activity activity) {
        if (!initialized) loadState(activity);
        if (maxQueryTimes == -1) return false;
        if (System.currentTimeMillis() - lastPermissionTime < ZERO_MILLIS) return false;
        // The count is capped at maxQueryTimes: with a limit of 3, a count of 2 becomes 3, and
        // later calls keep it at 3, so canForcePermission stays true.
        queryTimes = Math.min(++queryTimes, maxQueryTimes);
        SharedPreferences.Editor editor = activity.getSharedPreferences("cloudbrush", 0).edit();
        editor.putInt(queryTimesKey, queryTimes);
        editor.apply();
        return canForcePermission(activity);
    }

    public static void loadState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cloudbrush", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        queryTimes = sharedPreferences.getInt(queryTimesKey, 0);
        queryTimes = Math.max(queryTimes, 0);
        lastPermissionTime = sharedPreferences.getLong(preRequestTimeKey, 0);
        // preRecordTime is written only in the reset below. Its default of 0 makes the very first
        // load reset the count and stamp the current time.
        long preRecordTime = sharedPreferences.getLong(preRecordTimeKey, 0);
        long now = System.currentTimeMillis();
        // The query counter starts over once a day
        if (now - preRecordTime > DAY_MILLIS) {
            queryTimes = 0;
            editor.putInt(queryTimesKey, 0);
            editor.putLong(preRecordTimeKey, now);
            editor.apply();
        }
        initialized = true;
    }

    public static void setMaxQueryTimes(int times) {
        // Zero or negative limits map to -1, which turns forcing off.
        maxQueryTimes = times <= 0 ? -1 : times;
    }

    public static boolean canForcePermission(Activity activity) {
        if (!initialized) loadState(activity);
        if (maxQueryTimes == -1) return false;
        if (System.currentTimeMillis() - lastPermissionTime < ZERO_MILLIS) return false;
        // This needs strictly positive elapsed time since lastPermissionTime, so a call in the
        // same millisecond as a reset returns false.
        if (System.currentTimeMillis() - lastPermissionTime > ZERO_MILLIS && queryTimes >= maxQueryTimes) {
            return true;
        }
        return false;
    }

    public static void requestPhonePermission(Activity activity) {
        PermissionHelper.getInstance().requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        init(activity);
                    }

                    @Override
                    public void onSettingsOpened() {
                        init(activity);
                    }

                    @Override
                    public void onDenied(boolean foreverDenied, int grantedCount) {
                        // A permanent denial leaves the counter untouched and shows nothing.
                        if (foreverDenied) return;
                        init(activity);
                        // The settings hint appears only when nothing was granted.
                        if (grantedCount == 0) {
                            PermissionHelper.getInstance().showDialog(activity, "\u6743\u9650\u7533\u8bf7",
                                    "\u4e66\u6cd5\u5b57\u5178\u5927\u5168\u9700\u8981\u624b\u673a\u8bc6\u522b\u7801\u6743\u9650\uff0c\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e-\u4e66\u6cd5\u5b57\u5178\u5927\u5168-\u6743\u9650\uff0c\u6253\u5f00\u7535\u8bdd\u6743\u9650");
                        }
                    }
                });
    }
}
