/*
 * Runs app-wide startup when the process begins and uses activity lifecycle callbacks to notice
 * when the app leaves and returns to the foreground. onCreate stores the instance and registers
 * itself for callbacks. It then runs pre-initialization, and runs full initialization only when a
 * stored token exists or the protocol is confirmed. onActivityStopped records the time the last
 * started activity stopped. onActivityStarted compares that time when the app comes back and may
 * open AdActivity. The static startedCount and backgroundTimeMillis are shared between these two
 * callbacks.
 */
package com.seldalia.cloudbrush3.app;

import androidx.annotation.NonNull;

import app.support.AdConfig;

import app.util.AppLog;

import app.AppContext;

import popup.AdExemptPage;

import agreement.ProtocolDialogs;

import app.core.AppBootstrap;

import app.dict.remote.SessionManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.StringUtils;
import com.kongzue.dialog.util.BaseDialog;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.ad.AdActivity;
import com.seldalia.cloudbrush3.util.UserHelper;

public class App extends Application implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "Application";
    /**
     * Null until onCreate sets it, so registerCallback cannot be used before that point.
     */
    public static Application instance;
    /**
     * Number of activities between onStart and onStop; a change from 0 to 1 means the app came
     * back to the foreground.
     */
    public static int startedCount;
    /**
     * Stays 0 until all activities have stopped at least once, so the first cold start never shows
     * an ad.
     */
    public static long backgroundTimeMillis;

    public final void registerCallback(ActivityLifecycleCallbacks callback) {
        instance.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must come after the assignment above, because registerCallback goes through instance.
        registerCallback(this);

        AppLog.init(6);
        AppLog.logCaution("TRACE", "Application 初始化 START");
        AppContext.init(instance, false);
        // 预初始化。
        app.core.AppBootstrap.preInitApplication(instance);
        // 如果已登录或协议已同意，执行正式初始化。
        if (!StringUtils.isEmpty(SessionManager.getStoredToken()) || ProtocolDialogs.isProtocolConfirmed()) {
            app.core.AppBootstrap.initApplication(instance);
        }
        AppLog.logCaution("TRACE", "Application 初始化 END");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        BaseDialog.unload();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedCount++;

        // The VIP return comes after the increment, so the count stays balanced with the decrement
        // in onActivityStopped.
        if (UserHelper.isVipActive()) return;
        // Only the first activity started after a recorded background time qualifies; later starts
        // while already in the foreground have a count above 1.
        if (backgroundTimeMillis != 0 && startedCount == 1) {
            if (activity instanceof AdExemptPage) {
                return;
            }

            // 如果没启用广告就立即返回。
            if (!AdConfig.isAdEnabled(instance)) {
                return;
            }
            // 如果间隔时间设为零，就立即返回。
            long adIntervalMillis = AdConfig.getIntervalMillis();
            if (adIntervalMillis <= 0) {
                return;
            }

            // Example: interval 30000 and background at 1000. A return at 32000 gives 31000 >
            // 30000 and opens the ad. A return at 31000 gives exactly 30000, and the strict
            // comparison shows nothing.
            if (System.currentTimeMillis() - backgroundTimeMillis > adIntervalMillis) {
                activity.startActivity(new Intent(activity, com.seldalia.cloudbrush3.ad.AdActivity.class));
                activity.overridePendingTransition(R.anim.anim_entry_sliding_bottom, R.anim.anim_exit_sliding_top);
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // 最后一个页面停止时记录进入后台的时间
        if (--startedCount == 0) {
            backgroundTimeMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
