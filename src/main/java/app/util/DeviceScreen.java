package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Helper functions related to the current view and screen estate.
 */
public final class DeviceScreen {

    /**
     * @return whether running on a television; currently always false
     */
    public static boolean isTv(Context context) {
        return false;
    }

    /**
     * @return true if currently running on a tablet (instead of a smartphone)
     */
    public static boolean isTablet(Context context) {
        // Large and extra-large screen layouts count as tablets
        int screenLayout = Resources.getSystem().getConfiguration().screenLayout;
        // Screen size constants are ordered, so >= LARGE also covers XLARGE. This reads the system
        // configuration, not the one from the given context.
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
            return true;

        // Otherwise estimate the physical diagonal from the pixel counts and densities
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // xdpi and ydpi are physical densities, so 1080 px at 440 dpi is about 2.45 inches.
        double widthInches = metrics.widthPixels / metrics.xdpi;
        double heightInches = metrics.heightPixels / metrics.ydpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        // Screens with a diagonal of 7 inches or more count as tablets.
        return diagonalInches >= 7.0;
    }
};
