/*
 * Filters log calls by one static threshold. Each method compares the level set by init with its
 * android.util.Log priority and forwards to Log only when the message is at or above that level.
 * Several methods are plain aliases of the debug, warn and error paths.
 */
package app.util;

import android.util.Log;

/**
 * App log over android.util.Log; messages below the level set by init are dropped.
 */
public final class AppLog {

    /**
     * Starts at VERBOSE, so everything is logged until init raises it; a threshold above ERROR,
     * such as Log.ASSERT, silences every method.
     */
    private static int level = Log.VERBOSE;

    private AppLog() {
    }

    public static void init(int minLevel) {
        level = minLevel;
    }

    private static String text(Object msg) {
        return String.valueOf(msg);
    }

    public static void logDebugObject(String tag, Object msg) {
        if (level <= Log.DEBUG) Log.d(tag, text(msg));
    }

    public static void logDebug(String tag, Object msg) {
        logDebugObject(tag, msg);
    }

    public static void debug(String tag, Object msg) {
        logDebugObject(tag, msg);
    }

    public static void logInfo(String tag, Object msg) {
        if (level <= Log.INFO) Log.i(tag, text(msg));
    }

    public static void logWarn(String tag, Object msg) {
        if (level <= Log.WARN) Log.w(tag, text(msg));
    }

    public static void logCaution(String tag, Object msg) {
        logWarn(tag, msg);
    }

    public static void logError(String tag, Object msg) {
        if (level <= Log.ERROR) Log.e(tag, text(msg));
    }

    public static void logErrorArgs(String tag, Object msg, Throwable tr) {
        if (level <= Log.ERROR) Log.e(tag, text(msg), tr);
    }
}
