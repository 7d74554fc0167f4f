/*
 * Creates one default notification channel on Android O and later. createDefaultChannel hands the
 * work to TaskExecutor's executor and skips it when ChannelState already records a created
 * channel. It takes the channel name from a string resource, falling back to CHANNEL_NAME. It then
 * stores createChannel's result back in ChannelState.
 */
package push2;

import pushcore.ChannelState;
import task.TaskExecutor;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcssdk.R_2;

/**
 * 通知渠道辅助类
 */
public class NotificationChannelHelper {

    public static final String CHANNEL_ID = "Heytap PUSH";
    public static final String CHANNEL_NAME = "System Default Channel";
    public static final int CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;

    public void createDefaultChannel(final Context context) {
        // Notification channels exist only from API 26, so on older systems it returns without
        // scheduling anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // 在后台线程中检查渠道是否已创建并创建渠道
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The flag is read on the worker thread, not on the calling thread.
                if (ChannelState.getInstance().isChannelCreated()) {
                    return;
                }
                String channelName = context
                    .getString(R_2.string.system_default_channel);
                // An empty resource string falls back to CHANNEL_NAME.
                if (TextUtils.isEmpty(channelName)) {
                    channelName = CHANNEL_NAME;
                }
                boolean createChannel = createChannel(context, CHANNEL_ID, channelName,
                    CHANNEL_IMPORTANCE);
                // A false result leaves the flag unset, so a later call tries again.
                ChannelState.getInstance().setChannelCreated(createChannel);
            }
        });
    }

    /**
     * 创建通知渠道
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final boolean createChannel(Context context, String channelId, String channelName,
        int importance) {
        // It returns false instead of throwing when the context or the notification service is
        // missing; true means only that the create call was made.
        if (context == null) {
            return false;
        }
        NotificationManager notificationManager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
            importance);
        notificationManager.createNotificationChannel(notificationChannel);
        return true;
    }

}
