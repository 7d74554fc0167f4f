package app.support;

import android.content.Context;

import app.util.AppLog;
import app.util.ToastUtils;

/**
 * Opens a WeChat mini program (native://miniapp?name=&path=). The WeChat app and its open SDK
 * (com.tencent.mm.opensdk:wechat-sdk-android, WXLaunchMiniProgram.Req) are not available in this
 * host, so the request is logged and the user is told that WeChat is not installed.
 */
public final class MiniAppLauncher {
    public static final String TAG = "MiniAppLauncher";

    private MiniAppLauncher() {
    }

    public static void open(Context context, String name, String path) {
        AppLog.logDebugObject(TAG, "mini program " + name + " path " + path);
        ToastUtils.showShortText("未安装微信");
    }
}
