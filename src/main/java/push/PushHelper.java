/*
 * Sets up Umeng push for the app and routes notification clicks to a link handler. initPush
 * registers the push agent, on a new thread in the main process and directly in other processes.
 * Registration installs the message and click handlers, then requests a device token. Only when a
 * token arrives are the vendor-specific channels registered with keys from PushKeys. initAccs and
 * notifyAppStart are separate entry points that the caller invokes on its own.
 */
package push;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.utl.ALog;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;
import com.umeng.message.inapp.InAppMessageManager;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushHelper {
    public static final String TAG = "PushHelper";

    public static void initChannels(Context context) {
        registerVendorChannels(context);
    }


    /**
     * Main-process registration runs off the calling thread. The in-app message manager is
     * configured immediately after, without waiting for registration to finish.
     */
    public static void initPush(Context context) {
        if (isMainProcess(context)) {
            new Thread(()-> {
                    registerInBackground(context);
            }).start();
        } else {
            registerUmengPush(context);
        }
        InAppMessageManager mInAppMessageManager = InAppMessageManager.getInstance(context);
        mInAppMessageManager.setInAppMsgDebugMode(false);
    }

    public static void registerUmengPush(Context context){
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setPushCheck(false);

        mPushAgent.setNotificationPlaySound(1);
        // The only override delegates to the default behaviour, so notifications are shown as the
        // SDK normally would.
        UmengMessageHandler msgHandler = new UmengMessageHandler(){
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context,uMessage);
            }
        };
        mPushAgent.setMessageHandler(msgHandler);

        // Both a custom action and a plain launch send the message's extra map to
        // app.push.PushHelper. That is a different class with the same simple name, hence the
        // fully qualified call.
        UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler(){
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {

                app.push.PushHelper.handlePushLink(uMessage.extra);
            }

            @Override
            public void launchApp(Context context, UMessage uMessage) {

                app.push.PushHelper.handlePushLink(uMessage.extra);
            }
        };
        mPushAgent.setNotificationClickHandler(clickHandler);

        mPushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(final String deviceToken) {
                // Vendor channels depend on a successful registration. On failure they are never
                // registered and only the error is logged.
                initChannels(context);
                Log.i(TAG, "deviceToken --> "+deviceToken);
            }

            @Override
            public void onFailure(String code, String desc) {
                Log.e(TAG, "u-push register failure："+"--> code:" + code+","+"desc:"+desc);
            }
        });
    }

    public static boolean isMainProcess(Context context){
        return UMUtils.isMainProgress(context);
    }

    public static void registerInBackground(Context context){
        PushHelper.registerUmengPush(context);
    }


    public static void notifyAppStart(Context context){
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.onAppStart();
    }

    /**
     * Any exception during setup is printed and swallowed, so callers cannot tell whether ACCS
     * initialisation succeeded.
     */
    public static void initAccs(Context context){
        try
        {
            final AccsClientConfig.Builder configBuilder = new AccsClientConfig.Builder();
            configBuilder.setAppKey("umeng:"+PushKeys.ACCS_APP_KEY);
            configBuilder.setAppSecret(PushKeys.ACCS_APP_SECRET);
            configBuilder.setTag(PushKeys.ACCS_TAG);
            ACCSClient.init(context, configBuilder.build());
            // The same tag is passed to the client config and to TaobaoRegister, so both refer to
            // one configured client.
            TaobaoRegister.setAccsConfigTag(context, PushKeys.ACCS_TAG);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void registerVendorChannels(Context context) {
        // ALog output is switched off before any vendor registration runs.
        ALog.isPrintLog = false;
        MiPushRegistar.register(context, PushKeys.XIAOMI_APP_ID, PushKeys.XIAOMI_APP_KEY);
        // The Huawei register takes an Application, so the application context is cast. This
        // assumes it is an Application instance.
        HuaWeiRegister.register((Application) context.getApplicationContext());
        MeizuRegister.register(context, PushKeys.MEIZU_APP_ID, PushKeys.MEIZU_APP_KEY);
        OppoRegister.register(context, PushKeys.OPPO_APP_KEY, PushKeys.OPPO_APP_SECRET);
        VivoRegister.register(context);
    }
}
