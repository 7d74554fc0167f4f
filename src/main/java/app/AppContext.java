/*
 * Keeps one process-wide Application and one main-thread Handler behind static accessors. init
 * stores the application and the debug flag, and every getter alias routes through get, which
 * fills the application from blankj's Utils.getApp() when init has not run yet.
 */
package app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;

/**
 * Holder of the Application object, set by App.onCreate through init.
 * Falls back to blankj's Utils.getApp() when init has not been called.
 */
public final class AppContext {

    private static Application application;
    /**
     * Stays false until init is called.
     */
    private static boolean debug;
    private static Handler mainHandler;

    private AppContext() {
    }

    public static void init(Application app, boolean isDebug) {
        application = app;
        debug = isDebug;
    }

    public static Application get() {
        if (application == null) {
            application = Utils.getApp();
        }
        return application;
    }

    public static Application getApplication() {
        return get();
    }

    public static Application getContext() {
        return get();
    }

    public static Application getApp() {
        return get();
    }

    public static Application getInstance() {
        return get();
    }

    public static Application getAppContext() {
        return get();
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Synchronized so that two threads asking at once build only one Handler; the Handler posts to
     * the main looper whichever thread first calls this.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Handler getHandler() {
        return getMainHandler();
    }
}
