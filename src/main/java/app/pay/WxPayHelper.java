/*
 * Hands server-issued WeChat pay parameters to the WeChat SDK and reports the outcome to one
 * pending PayResultCallback. sendWxPayRequest copies the JSON fields into a PayReq, stores the
 * callback weakly and sends the request. notifyResult is public, so the result can be reported
 * from outside this class. It delivers to the callback if that is still reachable, otherwise it
 * posts an EventBus message, and then it clears the stored callback.
 */
package app.pay;

import app.util.ResourceUtils;

import app.paycallback.PayResultCallback;
import app.wechat.AnalyticsManager;

import android.os.Bundle;

import androidx.annotation.Nullable;
import event.EventMessage;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.seldalia.cloudbrush3.R;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class WxPayHelper {
    private static WeakReference<PayResultCallback> callback;
    private static IWXAPI api;

    private static IWXAPI getApi() {
        return AnalyticsManager.getInstance().getWxApi();
    }

    /**
     * Does nothing when no request is pending. Clearing the callback afterwards means only the
     * first report for a request is delivered.
     */
    public static void notifyResult(int result, @Nullable String message) {
        if (callback == null) return;
        PayResultCallback callback2 = callback.get();
        if (callback2 != null) {
            callback2.onResult(result, message);
        } else {
            EventMessage msg = EventMessage.obtain(5, result);
            if (message != null) {
                Bundle b = new Bundle();
                b.putString("message", message);
                msg.setData(b);
            }
            EventBus.getDefault().post(msg);
        }
        callback = null;
    }

    public static void sendWxPayRequest(JSONObject result, PayResultCallback callback) {
        PayReq request = new PayReq();

        try {
            // Each of these keys must be present, because getString throws JSONException for a
            // missing key. That failure is reported as empty order info and nothing is sent.
            request.appId = result.getString("appId");
            request.partnerId = result.getString("partnerId");
            request.prepayId = result.getString("prepayId");
            request.nonceStr = result.getString("nonceStr");
            request.timeStamp = result.getString("timeStamp");
            request.packageValue = result.getString("packageValue");
            request.sign = result.getString("sign");
            request.extData = "app data";

            // The callback is stored before sendReq, so a failure reported right away through
            // notifyResult still finds it.
            WxPayHelper.callback = new WeakReference<>(callback);
            // Without WeChat (or its pay entry screen) no pay result comes back: report the
            // request as failed so the waiting screen is released.
            if (!getApi().sendReq(request)) {
                notifyResult(-1, "微信支付失败");
            }
        } catch (JSONException e) {
            callback.onResult(-1, ResourceUtils.getString2(R.string.pay_order_info_empty));
        }
    }
}
