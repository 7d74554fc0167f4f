package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;

import app.AppContext;

/**
 * Starts activities from anywhere and finds the activity of a view.
 */
public final class ActivityStarter {

    private ActivityStarter() {
    }

    /**
     * Starts from the top activity, or from the application as a new task. An intent that no app can
     * handle throws ActivityNotFoundException, which callers catch for their fallback.
     */
    public static void startActivity(Intent intent) {
        Activity top = ActivityUtils.getTopActivity();
        if (top != null) {
            top.startActivity(intent);
        } else {
            AppContext.get().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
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
