package app.wechat;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import app.AppContext;
import event.EventMessage;

/**
 * Holder of the WeChat API (one class for the names wx/stats/share/app.wechat.AnalyticsManager).
 * login/sendAuth send a WeChat auth request; its outcome goes out as event 122 with a Bundle
 * {state, code (0 sent, -1 cancelled, -2 error with msg, 1 success with data), errCode}.
 */
public class AnalyticsManager {
    /** The app's WeChat app id is not in the files. */
    public static final String APP_ID = "";

    private static AnalyticsManager instance;
    private IWXAPI api;

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public synchronized IWXAPI getWxApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(AppContext.get(), APP_ID, true);
        }
        return api;
    }

    public IWXAPI getApi() {
        return getWxApi();
    }

    public void login(String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        boolean sent = getWxApi().sendReq(req);
        Bundle bundle = new Bundle();
        bundle.putString("state", state);
        bundle.putInt("code", sent ? 0 : -2);
        bundle.putInt("errCode", sent ? 0 : -2);
        if (!sent) {
            bundle.putString("msg", "微信授权失败");
        }
        EventMessage message = EventMessage.of(122);
        message.setData(bundle);
        EventBus.getDefault().post(message);
    }

    public void sendAuth(String state) {
        login(state);
    }
}
