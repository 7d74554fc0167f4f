package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * Starts activities from anywhere and finds the activity of a view.
 */
public final class ActivityStarter {

    private ActivityStarter() {
    }

    public static void startActivity(Intent intent) {
        ActivityUtils.startActivity(intent);
    }

    public static void startActivity(Class<? extends Activity> clz) {
        ActivityUtils.startActivity(clz);
    }

    public static Activity findActivity(View view) {
        return ActivityUtils.getActivityByContext(view.getContext());
    }

    public static Activity fromView(View view) {
        return findActivity(view);
    }

    public static void enterFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void exitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
