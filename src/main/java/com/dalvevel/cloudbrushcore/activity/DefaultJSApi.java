/*
 * Exposes methods to web pages through DSBridge, each marked @JavascriptInterface and acting on
 * the BaseActivity passed in: loading dialogs, toasts, closing the page, passing a string to
 * Dispatcher, and a modal that reports the tapped button through a CompletionHandler. Subclasses
 * supply back-key locking. Most arguments arrive as Object and are turned into strings with
 * toString; showModal casts its argument to JSONObject instead.
 */
package com.dalvevel.cloudbrushcore.activity;

import app.util.DialogHelper;
import app.util.ToastUtils;

import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.kongzue.dialog.v3.MessageDialog;

import org.json.JSONObject;

import app.dispatch.Dispatcher;

import wendu.dsbridge.CompletionHandler;

/**
 * 默认的 JS API 实现，供 DSBridge 调用
 * 子类需实现返回键的锁定与解锁
 */
@Keep
public abstract  class DefaultJSApi {
    BaseActivity mActivity;

    public DefaultJSApi(BaseActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * 锁定返回键
     */
    @JavascriptInterface
    public abstract void lockBackHandle(Object arg);

    /**
     * 解锁返回键
     */
    @JavascriptInterface
    public abstract void unLockBackHandle(Object arg);


    /**
     * 加载中
     */
    @JavascriptInterface
    public void showLoading(Object arg) {
        // A null arg throws NullPointerException at toString.
        DialogHelper.showLoading(arg.toString());
    }

    /**
     * 关闭 loading
     */
    @JavascriptInterface
    public void hideLoading(Object arg) {
        DialogHelper.hideAll();
    }


    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void closeWindow(Object arg) {
        // Ends the activity that was given to the constructor.
        mActivity.finish();
    }

    /**
     * 显示 Toast
     */
    @JavascriptInterface
    public void showToast(Object arg) {
        // The bridge calls on its own thread; a toast needs the UI thread.
        String message = arg.toString();
        // The string is taken outside the lambda, so the UI thread gets only the built message.
        mActivity.runOnUiThread(() -> ToastUtils.showFail(message));
    }

    /**
     * 分发原生消息
     */
    @JavascriptInterface
    public void dispatch(Object arg) {
        // The activity goes along as context for whatever handles the string.
        Dispatcher.dispatchWithContext(arg.toString(), mActivity);
    }

    /**
     * 展示模态弹窗
     */
    @JavascriptInterface
    public void showModal(Object arg, final CompletionHandler<Boolean> handler) {
        // A non-object argument throws ClassCastException here, before any dialog is shown.
        JSONObject params = (JSONObject) arg;
        String title = params.optString("title");
        String message = params.optString("message");
        // Absent keys fall back to built-in labels; absent title and message become empty strings.
        String okText = params.optString("confirmText", "确定");
        String cancelText = params.optString("cancelText", "取消");
        boolean showCancel = params.optBoolean("showCancel", true);

        MessageDialog dialog = MessageDialog.show(mActivity,
                title, message).setCancelable(false)
                .setOkButton(okText, (baseDialog, v) -> {
                    handler.complete(true);
                    return false;
                });
        // With showCancel false and the dialog not cancelable, the handler can only ever complete
        // with true.
        if (showCancel) {
            dialog.setCancelButton(cancelText, (baseDialog, v) -> {
                handler.complete(false);
                return false;
            });
        }
    }

    /**
     * 同步方法的测试
     */
    @JavascriptInterface
    public String testSync(Object arg) {
        // A null arg gives the text null followed by the suffix, since string concatenation does
        // not throw.
        return arg + "［sync call］";
    }

    /**
     * 异步方法的测试，通过 handler 回传结果
     */
    @JavascriptInterface
    public void testAsync(Object arg, CompletionHandler<String> handler) {
        // The result is returned through the handler, not as a return value.
        handler.complete(arg + " [async call]");
    }

}
