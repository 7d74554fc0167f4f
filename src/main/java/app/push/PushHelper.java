package app.push;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.seldalia.cloudbrush3.app.HomeActivity;
import com.seldalia.cloudbrush3.launch.LoadActivity;

import app.AppContext;

import androidx.annotation.Nullable;

import java.util.Map;

import popup.AdExemptPage;

import app.dispatch.Dispatcher;

public final class PushHelper {

    public static void setupPush(final Application application) {
    }

    public static void setupNotifications(Application application) {
    }

    /**
     * Nothing happens if intent or extras is null. Entries with a null key are skipped, but null
     * values are still put.
     */
    public static void putExtras(final Intent intent, @Nullable final Map<String, String> extras) {
        if (intent != null && extras != null) {
            for (final Map.Entry<String, String> entry : extras.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                if (key != null) {
                    intent.putExtra(key, value);
                }
            }
        }
    }

    public static void createNotificationChannel(final String channelID, final String channelNAME,
                                                 final int level, @Nullable final String groupId) {
        // Notification channels do not exist below Android O, so on those versions this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(channelID, channelNAME, level);
            if (groupId != null) {
                channel.setGroup(groupId);
            }

            final Context context = AppContext.get();
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // If no NotificationManager is available, the channel is not registered.
            if (manager == null) {
                return;
            }

            manager.createNotificationChannel(channel);
        }
    }

    public static boolean isHomeActivityShown() {
        // whether any HomeActivity is among the app's activities
        for (final Activity activity : ActivityUtils.getActivityList()) {
            if (activity instanceof HomeActivity) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static AdExemptPage findLinkActivity() {
        // first activity among the app's activities that can handle a link
        for (final Activity activity : ActivityUtils.getActivityList()) {
            if (activity instanceof AdExemptPage) {
                return (AdExemptPage)activity;
            }
        }
        return null;
    }

    public static void handlePushLink(@Nullable final Map<String, String> extras) {
        final String link = extras == null ? null : extras.get("link");
        // If there is no HomeActivity, or if link fails the StringUtils.isEmpty check, the app starts through
        // LoadActivity with all the extras. Otherwise an open AdExemptPage opens the link, and if
        // there is none, Dispatcher receives it.
        if (StringUtils.isEmpty(link) || !isHomeActivityShown()) {
            // start LoadActivity in a new task
            final Context context = AppContext.get();
            final Intent intent = new Intent(context, LoadActivity.class);
            // This flag is needed because the start uses the application context, not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            putExtras(intent, extras);
            context.startActivity(intent);
        } else {
            final AdExemptPage activity = findLinkActivity();
            if (activity != null) {
                // handle it here
                activity.openLink(link);
            } else {
                // no such activity, hand the link to the dispatcher
                Dispatcher.dispatch(link);
            }
        }
    }
}
