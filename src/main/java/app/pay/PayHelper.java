/*
 * Runs an Alipay payment through the SDK's PayTask on a worker thread and returns the outcome to
 * one pending PayResultCallback. startPay starts the thread and keeps the callback in a static
 * weak reference. doPay blocks in payV2, then posts the raw result map to a lazily created
 * main-looper Handler. That Handler maps the status code to 0, -2 or -1 and calls dispatchResult.
 * dispatchResult delivers the result to the callback if it is still reachable, otherwise it posts
 * an EventBus message, and in both cases it then clears the reference.
 */
package app.pay;

import event.EventMessage;
import app.paycallback.PayResultCallback;
import app.util.AppLog;
import app.util.ResourceUtils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class PayHelper {
    private static final String TAG = "b";
    private static final int MSG_PAY_RESULT = 1;

    /**
     * Only one payment is tracked at a time, because each startPay replaces this reference. Being
     * weak, it does not keep the caller reachable while the SDK screens are open.
     */
    private static WeakReference<PayResultCallback> callback;

    private static Handler handler;

    protected static String getTag() {
        return TAG;
    }

    /**
     * Lazy creation with a double check under the class lock. The Handler is bound to the main
     * looper, so results reach the callback on the UI thread even though doPay runs on a worker
     * thread.
     */
    private static Handler getHandler() {
        if (handler == null) {
            synchronized (PayHelper.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            AppLog.logDebugObject(getTag(), "Message: " + msg.what + " : " + msg.obj);
                            switch (msg.what) {
                                case MSG_PAY_RESULT:
                                    // The unchecked cast holds because doPay is the only sender of
                                    // MSG_PAY_RESULT, and it always attaches payV2's map.
                                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                                    String resultInfo = payResult.getResult();
                                    String resultStatus = payResult.getResultStatus();
                                    // Three status codes are reported as 0 and one is reported as
                                    // -2 with a cancel message. Any other code, including a
                                    // missing status, becomes -1 with the Alipay error string.
                                    if ("9000".equals(resultStatus) || "6004".equals(resultStatus) || "8000".equals(resultStatus)) {
                                        notifyResult(0, null);
                                    } else if ("6001".equals(resultStatus)) {
                                        notifyResult(-2, "已取消支付");
                                    } else {
                                        notifyResult(-1, ResourceUtils.getString2(R.string.text_pay_alipay_error));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                }
            }
        }
        return handler;
    }

    private static void notifyResult(int result, @Nullable String message) {
        dispatchResult(result, message);
    }

    /**
     * Runs on the worker thread. payV2 blocks until the SDK finishes, and the SDK screens are
     * hosted by the current top activity.
     */
    private static void doPay(final String orderInfo) {
        Activity activity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        PayTask alipay = new PayTask(activity);

        Map<String, String> result = alipay.payV2(orderInfo, true);
        AppLog.logDebugObject(TAG, "result: " + result.toString());

        // The map is handed to the main thread rather than dispatched here, so callbacks never run
        // on the worker thread.
        Message msg = new Message();
        msg.what = MSG_PAY_RESULT;
        msg.obj = result;
        getHandler().sendMessage(msg);
    }

    // Falls back to posting an event when the callback is no longer reachable.
    private static void dispatchResult(int result, @Nullable String message) {
        // The reference is null when no payment is pending or the result was already delivered,
        // and then the result is dropped.
        if (callback == null) return;
        PayResultCallback callback2 = callback.get();
        if (callback2 != null) {
            callback2.onResult(result, message);
        } else {
            // The event carries code 5 with the result code as its value. When a message exists,
            // it is stored in a Bundle under the key "message".
            EventMessage msg = EventMessage.obtain(5, result);
            if (message != null) {
                Bundle b = new Bundle();
                b.putString("message", message);
                msg.setData(b);
            }
            EventBus.getDefault().post(msg);
        }
        // Clearing the reference makes any later delivery for the same payment return early.
        callback = null;
    }

    /// Starts the Alipay payment on a background thread; the result is delivered to the callback.
    public static void startPay(String payInfo, PayResultCallback callback) {
        // A null or empty payInfo fails synchronously before any thread starts, and the stored
        // callback is left unchanged.
        if (payInfo == null || "".equals(payInfo)) {
            callback.onResult(-1, ResourceUtils.getString2(R.string.pay_order_info_empty));
            return;
        }
        final String finalPayInfo = payInfo;
        Runnable payRunnable = () -> {
            doPay(finalPayInfo);
        };

        Thread payThread = new Thread(payRunnable);
        AppLog.logDebugObject(TAG, "payStart");
        payThread.start();
        // dispatchResult reads this reference later, when the result message reaches the main
        // thread.
        PayHelper.callback = new WeakReference<>(callback);
    }

    /**
     * Parsed result map returned by Alipay's payV2.
     */
    public static class PayResult {
        public String resultStatus;
        public String result;
        public String memo;

        /**
         * A null map leaves all three fields null, which the handler treats as an unrecognised
         * status. Keys other than these three are ignored.
         */
        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }

        public String getResultStatus() {
            return resultStatus;
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }
    }
}
