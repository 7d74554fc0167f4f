package wxweb;

import android.app.Activity;

import app.wechat.AnalyticsManager;
import callback.Callback;

/**
 * WeChat login without the WeChat app (one class for WxLoginHelper / AccountPresenter): tells
 * whether the app is installed, and asks for a web authorisation code. No web login page is
 * available here, so the code callback is not called (as when the user closes the page).
 */
public class WxLoginHelper {
    public Activity activity;
    public Callback<String> pendingCallback;

    public WxLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isWxInstalled() {
        return AnalyticsManager.getInstance().getWxApi().isWXAppInstalled();
    }

    public boolean isAppAvailable() {
        return isWxInstalled();
    }

    public void startWebLogin(Callback<String> codeCallback) {
        pendingCallback = codeCallback;
    }

    public void requestWebCode(Callback<String> codeCallback) {
        startWebLogin(codeCallback);
    }

    public void release() {
        pendingCallback = null;
        activity = null;
    }
}
