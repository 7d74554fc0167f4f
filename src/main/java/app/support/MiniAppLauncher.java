package app.support;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.util.AppLog;
import app.util.ToastUtils;
import app.wechat.AnalyticsManager;

/**
 * Opens a WeChat mini program (native://miniapp?name=&path=): a WXLaunchMiniProgram request sent
 * through the app's WeChat API. Where the SDK finds no WeChat, the user is told so.
 */
public final class MiniAppLauncher {
    public static final String TAG = "MiniAppLauncher";

    private MiniAppLauncher() {
    }

    public static void open(Context context, String name, String path) {
        AppLog.logDebugObject(TAG, "mini program " + name + " path " + path);
        IWXAPI api = AnalyticsManager.getInstance().getWxApi();
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShortText("未安装微信");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = name;
        req.path = path;
        api.sendReq(req);
    }
}
