/*
 * Keeps at most one delayed action per tag on the main thread. Each call cancels the tag's pending
 * action and posts a new wrapper after the delay, so only the last call in a burst runs. PENDING
 * maps tags to wrappers and is only touched under the class lock.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Debounces actions on the main thread: one pending Runnable per tag; a new call replaces the
 * pending one and restarts its delay.
 */
public final class ActionLimiter {

    private static final String DEFAULT_TAG = "ActionLimiter.default";
    private static final long DEFAULT_DELAY_MS = 300;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    private ActionLimiter() {
    }

    public static void debounce(Runnable action) {
        debounceWithTag(action, DEFAULT_DELAY_MS, DEFAULT_TAG);
    }

    public static synchronized void debounceWithTag(Runnable action, long delayMs, String tag) {
        cancelDebounce(tag);
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (ActionLimiter.class) {
                    // A wrapper that is no longer in the map was cancelled or replaced, so it does
                    // nothing even if the Handler already took it.
                    if (PENDING.get(tag) != this) {
                        return;
                    }
                    PENDING.remove(tag);
                }
                // Runs outside the lock, on the main thread.
                action.run();
            }
        };
        PENDING.put(tag, wrapper);
        HANDLER.postDelayed(wrapper, delayMs);
    }

    public static synchronized void cancelDebounce(String tag) {
        Runnable pending = PENDING.remove(tag);
        if (pending != null) {
            HANDLER.removeCallbacks(pending);
        }
    }
}
