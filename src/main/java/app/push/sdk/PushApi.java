/*
 * Declares the operations of a push messaging client. These cover registration with an app id and
 * key, starting and stopping, and notification permission and state through callback services.
 * They also cover badge reset, alias and schedule settings, and JSON reports of message events
 * such as arrival, click and deletion.
 */
package app.push.sdk;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.IGetAppNotificationCallBackService;
import com.heytap.msp.push.callback.ILiquidTaskQueryCallback;
import com.heytap.msp.push.callback.INotificationPermissionCallback;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;

import java.util.List;

import message.PushMessageCallback;

import org.json.JSONObject;

public interface PushApi {
    void setMessageCallback(PushMessageCallback callback);

    @Deprecated
    void clearOldCallbacks();

    @Deprecated
    void setOldMode(int mode);

    void isPushAvailable();

    boolean isSupported(Context context);

    void startPush();

    void stopPush();

    void requestPermission();

    void getAppNotificationState(IGetAppNotificationCallBackService callback);

    void setAppNotificationState(ISetAppNotificationCallBackService callback);

    void setNotificationCallback(ISetAppNotificationCallBackService callback);

    void showPermissionDialog(Activity activity, INotificationPermissionCallback callback, int dialogType);

    void resetBadge();

    /**
     * Registration reports its result through the callback; registerWithExtras also passes a JSON
     * object.
     */
    void registerDevice(Context context, String appId, String appKey, ICallBackResultService callback);

    void registerWithExtras(Context context, String appId, String appKey, JSONObject extra, ICallBackResultService callback);

    void unRegister();

    String getRegistrationId();

    void setAlias(String alias);

    void enablePush();

    void reportClick(JSONObject json);

    @Deprecated
    void reportLegacyClick(JSONObject json);

    void reportArrive(JSONObject json);

    void reportDelete(JSONObject json);

    void reportExtra(JSONObject json);

    void reportSubscribe(JSONObject json);

    void reportStatus(JSONObject json);

    void reportMessage(JSONObject json);

    void reportCommand(JSONObject json);

    /**
     * Unlike the other report methods, this one takes an int event type alongside the JSON.
     */
    @Deprecated
    void reportLegacy(int eventType, JSONObject json);

    /**
     * Answers through its callback rather than a return value.
     */
    void queryLiquidTasks(Context context, ILiquidTaskQueryCallback callback);

    void scheduleTasks(List<Integer> weekDays, int startHour, int startMinute, int endHour, int endMinute, JSONObject extra);

    void setSchedule(List<Integer> days, int startHour, int startMinute, int endHour, int endMinute);

    void syncState();

    void clearCache();
}
