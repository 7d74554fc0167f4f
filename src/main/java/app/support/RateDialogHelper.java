/*
 * Decides when to ask the user for a store rating and records the answer. State lives in static
 * fields that loadRateState fills from private SharedPreferences whenever initialized is false.
 * shouldShowRate counts requests up to maxRateCount and persists the count. canShowRateDialog then
 * allows the dialog once the count reaches that cap and more than 30 days have passed since the
 * stored rating time. All three dialog buttons end in saveRateState, which resets the count and
 * moves the stored time forward.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.util.AppUtils;

public class RateDialogHelper {

    //请求评论的次数，每天重置
    public static int rateQueryTimes;
    //达到该次数才提示评论，-1 表示不提示
    public static int maxRateCount = -1;
    /**
     * These keys are shared by loadRateState, saveRateState and shouldShowRate, so all three must
     * use the same names to find the stored values.
     */
    public static String queryTimesKey = "RATE_DICT_QRY_TIMES";
    public static String preRateTimeKey = "RATE_PRE_RATE_TIME";
    //上次重置请求次数的时间点
    public static String preRecordTimeKey = "RATE_PRE_RECORD_TIME";

    // 上次评论的时间
    public static long preRateTime;
    //一天的毫秒数
    public static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
    //30天的毫秒数
    public static final long THIRTY_DAYS_MILLIS = 30L * 1000 * 60 * 60 * 24;
    //是否已经对信息进行初始化
    public static boolean initialized;

    /**
     * @param trulyRate ： true 表示不再提醒，false 表示已评分或稍后再说
     */
    public static void saveRateState(Context context, boolean trulyRate) {
        // True adds a year (365L keeps the 31,536,000,000 ms product in long range; thirty days
        // likewise needs 30L, since 2,592,000,000 exceeds int). With the 30-day gap check this
        // means about 395 days pass before another prompt. False starts a plain 30-day wait.
        preRateTime = System.currentTimeMillis();
        if (trulyRate) {
            //推迟一年，相当于跳过这段时间内的提示
            preRateTime += 365L * 1000 * 60 * 60 * 24;
        }

        // 重置已经查询过的次数
        rateQueryTimes = 0;

        SharedPreferences sharedPreferences = context.getSharedPreferences("cloudbrush", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(preRateTimeKey, preRateTime);
        editor.putInt(queryTimesKey, rateQueryTimes);
        // apply writes in the background, and the static fields already hold the new values for
        // later checks in the same process.
        editor.apply();
    }

    /**
     * @param activity 要提示的Activity
     * @return true 表示是要进行提示的
     */
    public static boolean shouldShowRate(Activity activity) {
        if (!initialized) {
            loadRateState(activity);
        }

        // 不允许评论
        if (maxRateCount == -1){
            return false;
        }

        //必须超过30天间隔后未评论过
        if (System.currentTimeMillis() - preRateTime < THIRTY_DAYS_MILLIS) {
            return false;
        }

        //更新评论请求次数，最多为maxRateCount
        rateQueryTimes = Math.min(rateQueryTimes + 1, maxRateCount);

        // The count is capped at maxRateCount and persisted on every call. With a cap of 3, the
        // third call after the 30-day gap brings it to 3 and the dialog becomes allowed.
        SharedPreferences.Editor editor = activity.getSharedPreferences("cloudbrush", Activity.MODE_PRIVATE).edit();
        editor.putInt(queryTimesKey, rateQueryTimes);
        editor.apply();

        // The final answer also requires the count to have reached the cap.
        return canShowRateDialog(activity);
    }

    public static void showRateDialog(final Activity activity) {
        // Not cancelable, so the user has to pick one of the three buttons. Each button routes to
        // a static handler below.
        AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false).setTitle("给我们评分").setMessage("喜欢书法字典大全就给我们好评吧!").setPositiveButton("马上好评", (dialog1, which) -> onRateNowClicked(activity, dialog1, which)).setNeutralButton("不再提醒", (dialog12, which) -> onNeverAskClicked(activity, dialog12, which)).setNegativeButton("再用用看", (dialog13, which) -> onLaterClicked(activity, dialog13, which)).create();
        dialog.show();
    }

    public static void onRateNowClicked(Activity activity, DialogInterface dialog, int which) {
        onRated(activity);
    }

    public static void onNeverAskClicked(Activity activity, DialogInterface dialog, int which) {
        // The never-ask choice uses the year-long pause.
        saveRateState(activity, true);
    }

    public static void onLaterClicked(Activity activity, DialogInterface dialog, int which) {
        saveRateState(activity, false);
        dialog.dismiss();
    }

    public static void onRated(Activity mActivity) {
        // Opens the store page first, then starts a normal 30-day pause.
        openMarket(mActivity);
        saveRateState(mActivity, false);
    }

    //加载评论的状态，查看有关评论的状态
    public static void loadRateState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        rateQueryTimes = sharedPreferences.getInt(queryTimesKey, 0);
        // A negative stored count is clamped to 0.
        rateQueryTimes = Math.max(rateQueryTimes, 0);

        preRateTime = sharedPreferences.getLong(preRateTimeKey, 0);
        //将先记录时间和当前时间做比较
        long preRecordTime = sharedPreferences.getLong(preRecordTimeKey, 0);
        long curTime = System.currentTimeMillis();
        //距上次记录超过一天则重置请求次数
        if (curTime - preRecordTime > ONE_DAY_MILLIS) {
            // The daily reset happens only during a load. For example, a record time 25 hours old
            // clears the count and stamps the current time as the new record time.
            rateQueryTimes = 0;
            //需要将数据进行持久化
            editor.putInt(queryTimesKey, 0);
            editor.putLong(preRecordTimeKey, curTime);
            editor.apply();
        }

        // Once this is set, shouldShowRate and canShowRateDialog stop reloading, so later counts
        // come from the static fields.
        initialized = true;
    }


    public static void openMarket(Activity activity) {
        AppUtils.openMarket(activity);
    }

    /**
     * Zero or a negative value disables prompting through -1. A positive value is the number of
     * counted requests needed before the dialog may appear.
     */
    public static void setMaxRateCount(int maxNum) {
        // 限制请求次数
        RateDialogHelper.maxRateCount = maxNum <= 0 ? -1 : maxNum;
    }

    public static boolean canShowRateDialog(Activity activity) {

        if (!initialized) {
            loadRateState(activity);
        }

        // 不允许评论
        if (maxRateCount == -1) {
            return false;
        }


        //距上次评论超过30天，且请求次数已达到上限
        if (System.currentTimeMillis() - preRateTime > THIRTY_DAYS_MILLIS
                && rateQueryTimes >= maxRateCount) {
            // Both conditions must hold; a reached cap alone is not enough while a pause is still
            // running.
            return true;
        }
        return false;
    }

    public static boolean shouldShow(Activity activity) {
        // Gives the same result as shouldShowRate and has the same effects, including the count
        // increment.
        return shouldShowRate(activity);
    }
}
