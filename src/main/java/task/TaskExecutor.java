/*
 * Gives the whole process one cached thread pool, under five getter names that all return the same
 * executor, plus one Handler on the main looper, made on first use.
 */
package task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background executor and the main-thread handler.
 */
public final class TaskExecutor {

    /**
     * A cached pool reuses idle threads and makes new ones on demand, so submitted tasks do not
     * wait behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    private TaskExecutor() {
    }

    public static ExecutorService getInstance() {
        return EXECUTOR;
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService get() {
        return EXECUTOR;
    }

    public static ExecutorService background() {
        return EXECUTOR;
    }

    public static ExecutorService backgroundExecutor() {
        return EXECUTOR;
    }

    /**
     * Synchronized so that concurrent first calls create only one Handler; it can be called from
     * any thread because it binds to the main looper, not the caller's.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Handler mainHandler() {
        return getMainHandler();
    }
}
