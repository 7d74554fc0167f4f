/*
 * Creates mall orders and starts their payment through signed server requests. createOrder sends
 * the goods id and the user's openId; handleCreateOrderResponse parses the reply and hands the
 * order id to an OrderCallback. prepay then asks the server for channel-specific pay data for that
 * order id and passes it to the WeChat or Alipay helper, which reports the outcome on a
 * PayResultCallback. Failures on either path go through the callbacks instead of being thrown.
 */
package app.pay;

import app.api.SignedApiRequest;
import app.paycallback.PayResultCallback;
import app.util.ResourceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;

public final class OrderApi {
    /**
     * Channel codes for prepay, which sends any value other than CHANNEL_WX to the Alipay
     * endpoint.
     */
    public static final int CHANNEL_WX = 0;
    public static final int CHANNEL_ALI = 1;

    public interface OrderCallback {
        void onOrderCreated(int orderId);

        void onError(Exception e);
    }

    public static void createOrder(int goodsId, OrderCallback callback) {
        String openId = UserHelper.getUserName();
        // The user name is sent as the openId. When it is empty, no request is made and the
        // callback fails at once.
        if (com.blankj.utilcode.util.StringUtils.isEmpty(openId)) {
            callback.onError(new Exception("无效 openId，请重启应用"));
            return;
        }

        // The quantity is fixed at one.
        SignedApiRequest.newInstance().withMallUrl("/wx/order/createOrder")
                .disableAuth().addParam("number", 1).addParam("openId", openId).addParam("goodsId", goodsId)
                .withCallback((e, res) -> {
                    handleCreateOrderResponse(callback, e, res);
                }).putJson().execute();
    }

    /**
     * A transport error, a nonzero errno (its errmsg becomes the exception message) or a missing
     * data object all end in onError. onOrderCreated therefore runs only with an id read from
     * data. A data object without orderId gives 0, because getIntValue returns 0 for a missing
     * key.
     */
    private static void handleCreateOrderResponse(OrderCallback callback, Exception e, String res) {
        int orderId;
        try {
            // Rethrowing the transport error sends it through the same catch as parse failures.
            if (e != null) throw e;
            JSONObject json = JSON.parseObject(res);
            int errno = json.getIntValue("errno");
            String errmsg = json.getString("errmsg");
            if (errno != 0) throw new Exception(errmsg);

            JSONObject data = json.getJSONObject("data");
            orderId = data.getIntValue("orderId");
        } catch (Exception e1) {
            e1.printStackTrace();
            callback.onError(e1);
            return;
        }
        // This call sits outside the try, so an exception thrown by the caller's handler is not
        // reported back through onError.
        callback.onOrderCreated(orderId);
    }

    public static void prepay(int channel, int orderId, PayResultCallback callback) {
        String mallUrl;
        if (channel == CHANNEL_WX) {
            mallUrl = "/wx/order/prepayNew";
        } else {
            mallUrl = "/wx/order/alipay";
        }
        String openId = UserHelper.getUserName();
        SignedApiRequest.newInstance().withMallUrl(mallUrl)
                .disableAuth()
                .addParam("openId", openId)
                .addParam("orderId", orderId)
                .withCallback((e, result) -> handlePrepayResponse(callback, channel, e, result))
                .putJson().execute();
    }

    /**
     * Every failure here is reported as result code -1. On success the channel helper takes over
     * and reports the final result itself. A missing errno, missing data or malformed JSON throws
     * and is reported with the generic empty-data message.
     */
    private static void handlePrepayResponse(PayResultCallback callback, int channel, Exception e, String result) {
        if (e != null) {
            callback.onResult(-1, e.getMessage());
            return;
        }
        try {
            final org.json.JSONObject baseJson = new org.json.JSONObject(result);
            int errno = baseJson.getInt("errno");
            String errmsg = baseJson.getString("errmsg");
            if (errno != 0) {
                callback.onResult(-1, errmsg);
            } else {
                if (channel == CHANNEL_WX) {
                    WxPayHelper.sendWxPayRequest(baseJson.getJSONObject("data"), callback);
                } else if (channel == CHANNEL_ALI) {
                    PayHelper.startPay(baseJson.getString("data"), callback);
                }
            }
        } catch (Exception e2) {
            callback.onResult(-1, ResourceUtils.getString2(R.string.pay_callback_data_empty));
        }
    }
}
