/*
 * Calls two signed GET endpoints for the user's seals and turns their JSON replies into callback
 * results. Each request routes its reply to a handler that ignores it once the activity is
 * destroyed, treats a transport error or a nonzero code as failure with the message logged and
 * shown as a toast, and otherwise reports success.
 */
package font;

import app.util.AppLog;
import app.util.DialogHelper;
import app.api.SignedApiRequest;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seldalia.cloudbrush3.camera.view.seal.list.FF_SealModel;

import androidx.annotation.Nullable;

import event.EventMessage;

import callback.Callback;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public final class SealApi {

    public static final String TAG = "f";

    public static void deleteUserSeal(Activity activity, int id, Callback<Boolean> cb) {
        SignedApiRequest.newInstance()
            .setUrl("/user/deleteUserSeal")
            .addParam("id", id)
            .withCallback((error, result) -> onDeleteResult(activity, id, cb, error, result))
            .get()
            .execute();
    }

    public static void onDeleteResult(Activity activity, int id, Callback cb, Exception e, String result) {
        // A destroyed activity stops here and cb is never called.
        if (activity.isDestroyed()) return;
        boolean r;
        try {
            if (e != null) throw e;
            JSONObject json = JSON.parseObject(result);
            if (json.getIntValue("code") != 0) {
                throw new Exception(json.getString("message"));
            }
            r = true;

            Bundle data = new Bundle();
            data.putInt("id", id);
            // On success event 603, carrying the id in its bundle, is posted on EventBus before cb
            // receives true; cb must not be null in this handler.
            EventBus.getDefault().post(new EventMessage(603, data));
        } catch (Exception ex) {
            AppLog.logError(TAG, ex.getMessage());
            DialogHelper.showErrorToast(ex.getMessage());
            r = false;
        }
        cb.invoke(r);
    }

    public static void onListResult(Activity activity, Callback cb, Exception e, String result) {
        if (activity.isDestroyed()) return;
        List<FF_SealModel> data;
        try {
            if (e != null) throw e;
            JSONObject json = JSON.parseObject(result);
            if (json.getIntValue("code") != 0) {
                throw new Exception(json.getString("message"));
            }
            // A missing data array raises an exception that the catch turns into a null list.
            data = json.getJSONArray("data").toJavaList(FF_SealModel.class);
        } catch (Exception ex) {
            AppLog.logError(TAG, ex.getMessage());
            DialogHelper.showErrorToast(ex.getMessage());
            data = null;
        }
        // Unlike the delete handler, this one accepts a null cb.
        if (cb != null) cb.invoke(data);
    }
    public static void fetchUserSeals(Activity activity, @Nullable Callback<List<FF_SealModel>> cb) {
        SignedApiRequest.newInstance()
            .setUrl("/user/userSealList")
            .withCallback((error, result) -> onListResult(activity, cb, error, result))
            .get()
            .execute();
    }
}
