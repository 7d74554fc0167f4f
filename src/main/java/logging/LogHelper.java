package logging;

import android.app.Activity;

/**
 * Called by HomeActivity before setContentView with the accent colour: tints the status bar of
 * the given activity.
 */
public final class LogHelper {
    private LogHelper() {
    }

    public static void debug(Activity activity, int color) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
