/*
 * Shows a QR code for a native WeChat or Alipay payment and polls the server until the order is
 * paid. payWithChannel requests pay info for an order id, and the response handler parses it into
 * PayOrderInfo. showQrAndPoll then draws codeUrl into a non-cancelable dialog and starts pollTask
 * for orderSn. pollTask checks once per second on the main-thread Handler. The orderSn field
 * doubles as the polling flag, so stopPolling (called from the close button, release and success)
 * clears it and stale responses stop rescheduling. When the order is reported paid, the dialog
 * closes and the listener is notified.
 */
package app.pay;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.coorchice.library.SuperTextView;
import com.kongzue.dialog.v3.CustomDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;

import androidx.annotation.Nullable;

import app.api.SignedApiRequest;
import app.util.AppLog;
import app.util.DialogHelper;
import app.util.QrCodeUtils;

import app.wechat.AnalyticsManager;

public final class PayQrController {

    /**
     * Delay before the next pay-status check, used both after errors and after unpaid answers.
     */
    private static final long POLL_INTERVAL_MS = 1000;
    private final AppCompatActivity activity;

    public PayQrController(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Schedules pollTask on the main thread. removeCallbacks on this handler cancels only queued
     * checks, not requests already in flight.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The order number being polled; null means polling is stopped. Each poll response compares
     * its own number against this field to decide whether to reschedule.
     */
    @Nullable
    private String orderSn = null;
    private PaySuccessListener listener;

    public interface PaySuccessListener {
        void onSuccess();
    }

    // Polls the server until the order is reported as paid.
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // The number is captured before the request, so the response can tell whether the same
            // order is still being polled when it arrives.
            final String sn = orderSn;
            SignedApiRequest.newInstance().withMallUrl("/wx/order/checkOrderPaySuccess")
                    .disableAuth().addParam("orderSn", sn)
                    .withCallback((e, resp) -> {
                        // Once polling stopped or another order started, this order is not polled again.
                        boolean polling = sn != null && sn.equals(orderSn);
                        // Network errors are retried after POLL_INTERVAL_MS, but only while this
                        // order is still being polled.
                        if (e != null) {
                            if (polling) {
                                handler.postDelayed(this, POLL_INTERVAL_MS); // 稍后再试
                            }
                        } else {
                            JSONObject obj = JSON.parseObject(resp);
                            int errno = obj.getIntValue("errno");
                            boolean data = obj.getBooleanValue("data");
                            // Only errno 0 with data true counts as paid. Any other answer counts
                            // as not yet paid.
                            if (errno == 0 && data) {
                                onPaySuccess();
                                return;
                            }
                            if (polling) {
                                handler.postDelayed(this, POLL_INTERVAL_MS);
                            }
                        }
                    })
                    .putJson().execute();
        }
    };

    /**
     * Channel 0 is WeChat and 1 is Alipay, matching the label shown in the dialog; any other value
     * does nothing. Both branches show the QR only when pay info came back and the activity is not
     * destroyed. A failed request was already shown as an alert by the response handler.
     */
    public void payWithChannel(int channel, int orderId,
                               PaySuccessListener listener) {
        if (channel == 0) {
            requestWxNativePay(orderId, (err, info) -> {
                onWxPayResult(channel, listener, err, info);
            });
        } else if (channel == 1) {
            requestAliNativePay(orderId, (err, info) -> {
                onAliPayResult(channel, listener, err, info);
            });
        }
    }

    /**
     * Returns true only for channel 0 when the WeChat API reports the app as not installed. Every
     * other channel returns false.
     */
    public boolean shouldUseAlipay(int channel) {
        if (channel == 0) {
            return !isWxInstalled();
        }
        return false;
    }

    /**
     * Passes a fixed sample response through the same parsing and showQrAndPoll path, so the
     * dialog and polling run without a prepay request. Polling then checks the sample order
     * number.
     */
    public void showMockQr(int channel, PaySuccessListener listener) {
        String response = "{\"errno\":0,\"data\":{\"codeUrl\":\"weixin://wxpay/bizpayurl?pr=wqyOCHUz1\",\"orderSn\":\"20250605780014\",\"price\":10},\"errmsg\":\"成功\"}";
        JSONObject data = JSON.parseObject(response).getJSONObject("data");
        PayOrderInfo payOrderInfo = data.toJavaObject(PayOrderInfo.class);
        AppLog.logDebugObject("QrTest", payOrderInfo);
        showQrAndPoll(channel, payOrderInfo, listener);
    }

    /**
     * Can be called more than once, because both steps do nothing once polling is stopped and the
     * dialog is gone.
     */
    public void release() {
        stopPolling();
        dismissDialog();
    }

    private boolean isAlipayInstalled() {
        try {
            activity.getPackageManager().getApplicationInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isWxInstalled() {
        IWXAPI wxApi = AnalyticsManager.getInstance().getWxApi();
        return wxApi.isWXAppInstalled();
    }

    @Nullable
    private CustomDialog dialog;

    private void dismissDialog() {
        if (dialog != null) {
            dialog.doDismiss();
            dialog = null;
        }
    }

    /**
     * err is not read here; a null info is the failure case, which onWxOrderResponse has already
     * alerted.
     */
    private void onWxPayResult(int channel, PaySuccessListener listener, PayError err, PayOrderInfo codeUrl) {
        if (codeUrl != null && !activity.isDestroyed()) {
            showQrAndPoll(channel, codeUrl, listener);
        }
    }

    private void onAliPayResult(int channel, PaySuccessListener listener, PayError err, PayOrderInfo codeUrl) {
        if (codeUrl != null && !activity.isDestroyed()) {
            showQrAndPoll(channel, codeUrl, listener);
        }
    }

    /**
     * When the activity is destroyed the response is dropped and the callback is never called.
     * Otherwise the loading tip started by requestAliNativePay is dismissed. Errors are shown as
     * an alert and also passed on as a PayError with null info. On success, data is mapped onto
     * PayOrderInfo by field name.
     */
    private void onAliOrderResponse(PayCallback callback, Exception e, String result) {
        if (activity.isDestroyed()) {
            return;
        }
        DialogHelper.dismissAll();
        if (e != null) {
            DialogHelper.showAlert(e.getMessage(), null);
            callback.onResult(new PayError(e.getMessage()), null);
            return;
        }
        JSONObject json = JSON.parseObject(result);
        int errno = json.getIntValue("errno");
        String errmsg = json.getString("errmsg");
        if (errno != 0) {
            DialogHelper.showAlert(errmsg, null);
            callback.onResult(new PayError(errmsg), null);
            return;
        }
        JSONObject data = json.getJSONObject("data");
        PayOrderInfo prepayId = data.toJavaObject(PayOrderInfo.class);
        callback.onResult(null, prepayId);
    }

    /**
     * Same handling as onAliOrderResponse, for the WeChat native endpoint.
     */
    private void onWxOrderResponse(PayCallback callback, Exception e, String result) {
        if (activity.isDestroyed()) {
            return;
        }
        DialogHelper.dismissAll();
        if (e != null) {
            DialogHelper.showAlert(e.getMessage(), null);
            callback.onResult(new PayError(e.getMessage()), null);
            return;
        }
        JSONObject json = JSON.parseObject(result);
        int errno = json.getIntValue("errno");
        String errmsg = json.getString("errmsg");
        if (errno != 0) {
            DialogHelper.showAlert(errmsg, null);
            callback.onResult(new PayError(errmsg), null);
            return;
        }
        JSONObject data = json.getJSONObject("data");
        PayOrderInfo prepayId = data.toJavaObject(PayOrderInfo.class);
        callback.onResult(null, prepayId);
    }

    /**
     * The QR is drawn at 500 by 500 pixels, black on white. If generation fails, only an alert is
     * shown and no polling starts.
     */
    private void showQrAndPoll(int channel, PayOrderInfo orderInfo, PaySuccessListener listener) {

        Bitmap bitmap = QrCodeUtils.generateQrCode(orderInfo.codeUrl, 500, 500, Color.BLACK, Color.WHITE);
        if (bitmap == null) {
            DialogHelper.showAlert("无法生成支付二维码", null);
            return;
        }

        showQrDialog(channel, bitmap);
        startPolling(orderInfo.orderSn, listener);
    }

    /**
     * Any earlier dialog is dismissed first, so only one QR dialog is tracked. The dialog is
     * marked non-cancelable, and its close button both dismisses it and stops polling.
     */
    @SuppressLint("SetTextI18n")
    private void showQrDialog(int channel, Bitmap bitmap) {
        dismissDialog();
        dialog = CustomDialog.build(activity, R.layout.control_pay_qr, (dialog, v) -> {
            AppCompatTextView payMethod = v.findViewById(R.id.pay_method);
            payMethod.setText("请使用" + (channel == 0 ? "微信" : "支付宝") + "扫码支付");
            AppCompatImageView qrView = v.findViewById(R.id.pay_qr);
            qrView.setImageBitmap(bitmap);
            SuperTextView close = v.findViewById(R.id.btn_close);
            close.setOnClickListener(view -> {
                dialog.doDismiss();
                stopPolling();
            });
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Stopping first removes any queued check for the previous order. The first check for the new
     * order runs at once rather than after the interval.
     */
    private void startPolling(String orderSn, PaySuccessListener listener) {
        stopPolling();
        this.orderSn = orderSn;
        this.listener = listener;
        handler.post(pollTask);
    }

    private void stopPolling() {
        orderSn = null;
        handler.removeCallbacks(pollTask);
    }

    /**
     * Polling stops before the listener runs. If the listener starts a new payment, this cleanup
     * therefore cannot cancel it.
     */
    private void onPaySuccess() {
        stopPolling();
        dismissDialog();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public static class PayError {
        public final String message;
        public PayError(String m) {
            message = m;
        }
    }
    /**
     * Filled by fastjson from the server's data object by field name. codeUrl is the QR content
     * and orderSn is the key used for polling.
     */
    public static class PayOrderInfo {
        public String orderSn;
        public int price;
        public String codeUrl;
    }
    public interface PayCallback {
        void onResult(@Nullable PayError err, @Nullable PayOrderInfo orderInfo);
    }

    /**
     * Shows the default loading tip, which onAliOrderResponse dismisses. The openId is the user
     * name.
     */
    public void requestAliNativePay(int orderId, PayCallback callback) {
        DialogHelper.showTipDefault();
        SignedApiRequest.newInstance().withMallUrl("/wx/order/prepayAliNativePay")
                .disableAuth()
                .addParam("openId", UserHelper.getUserName())
                .addParam("orderId", orderId)
                .withCallback((e, result) -> onAliOrderResponse(callback, e, result))
                .putJson().execute();
    }

    /**
     * Same request shape as requestAliNativePay; onWxOrderResponse dismisses the tip.
     */
    public void requestWxNativePay(int orderId, PayCallback callback) {
        DialogHelper.showTipDefault();
        SignedApiRequest.newInstance().withMallUrl("/wx/order/prepayWxNativePay")
                .disableAuth()
                .addParam("openId", UserHelper.getUserName())
                .addParam("orderId", orderId)
                .withCallback((e, result) -> onWxOrderResponse(callback, e, result))
                .putJson().execute();
    }
}
