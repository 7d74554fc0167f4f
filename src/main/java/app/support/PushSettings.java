/*
 * Stores the user's smart-push switch in preferences. On a real change, it also updates
 * PushConfig, posts an EventBus event and refreshes user info through SessionManager.
 */
package app.support;

import app.dict.remote.SessionManager;
import app.util.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import event.EventMessage;

import push.PushConfig;

public final class PushSettings {
    public static final String CLOSE_SMART_PUSH_KEY = "SETTING_CLOSE_SMART_PUSH";

    public static boolean isSmartPushClosed() {
        // Defaults to true, so push counts as closed until set.
        return PrefsUtils.getBoolean(CLOSE_SMART_PUSH_KEY, true);
    }

    public static void ignoreError(Throwable error, String message) {
        // no-op
    }

    public static void setSmartPushClosed(boolean closed) {
        // Unchanged values return early, avoiding a duplicate event and refresh.
        if (closed == isSmartPushClosed()) return;
        PrefsUtils.putValue(CLOSE_SMART_PUSH_KEY, closed);
        PushConfig.setSmartPushClosed(closed);
        EventBus.getDefault().post(EventMessage.createWithArg(131, closed ? 1 : 0));
        SessionManager.getUserInfoWithPush((error, message) -> ignoreError(error, message), true);
    }
}
