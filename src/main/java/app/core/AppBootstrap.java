package app.core;

import android.app.Application;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import agreement.ProtocolDialogs;

import app.dict.remote.SessionManager;
import app.dispatch.Dispatcher;
import app.route.ExternalWebRouteHandler;
import app.route.HomeRouteHandler;
import app.route.MiniAppRouteHandler;
import app.route.OfficialTieRouteHandler;
import app.route.PhotoViewRouteHandler;
import app.route.TieziDetailRouteHandler;
import app.util.AppLog;
import app.util.PrefsUtils;

import callback.Callback;

/**
 * Application start-up in two steps, and the server-corrected clock.
 * preInitApplication runs on every process start and touches no SDK and no network;
 * initApplication runs once the user has agreed (or a token is stored) and starts the SDKs.
 */
public final class AppBootstrap {
    public static final String TAG = "AppBootstrap";

    /**
     * Server time minus device time, in ms; set from the bootstrap timeStamp.
     */
    public static volatile long serverTimeOffset = 0L;
    public static boolean initialized = false;
    public static final List<Callback<Boolean>> readyCallbacks = new ArrayList<>();

    public static void preInitApplication(Application application) {
        Utils.init(application);
        PrefsUtils.setContext(application);
        Dispatcher.setAppContext(application);
        HashMap<String, Dispatcher.UrlHandler> handlers = new HashMap<>();
        handlers.put("web", ExternalWebRouteHandler.INSTANCE);
        handlers.put("home", HomeRouteHandler.INSTANCE);
        handlers.put(MiniAppRouteHandler.MINIAPP_TYPE, MiniAppRouteHandler.INSTANCE);
        handlers.put("photo", PhotoViewRouteHandler.INSTANCE);
        handlers.put("tiezi", TieziDetailRouteHandler.INSTANCE);
        handlers.put("officialtie", OfficialTieRouteHandler.INSTANCE);
        Dispatcher.setNativeHandlers(handlers);
    }

    /**
     * Runs once; later calls do nothing. Releases the callbacks queued by runWhenReady with true.
     */
    public static void initApplication(Application application) {
        List<Callback<Boolean>> pending;
        synchronized (AppBootstrap.class) {
            if (initialized) {
                return;
            }
            initialized = true;
            pending = new ArrayList<>(readyCallbacks);
            readyCallbacks.clear();
        }
        AppLog.logCaution(TAG, "initApplication");
        push.PushHelper.initPush(application);
        push.PushHelper.initAccs(application);
        app.push.PushHelper.setupPush(application);
        app.push.PushHelper.setupNotifications(application);
        for (Callback<Boolean> callback : pending) {
            callback.invoke(true);
        }
    }

    /**
     * true at once when the application is initialised; queued until initApplication when it
     * may still be (consent given or a token stored); false when it cannot be (no consent).
     */
    public static void runWhenReady(Callback<Boolean> callback) {
        synchronized (AppBootstrap.class) {
            if (!initialized && (ProtocolDialogs.isProtocolConfirmed() || !StringUtils.isEmpty(SessionManager.getStoredToken()))) {
                readyCallbacks.add(callback);
                return;
            }
        }
        callback.invoke(initialized);
    }

    /**
     * Server-corrected now, in ms.
     */
    public static long getElapsedMillis() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public static long currentTime() {
        return getElapsedMillis();
    }

    public static long timeOffset() {
        return serverTimeOffset;
    }

    /**
     * serverTime in ms; a value below 1e11 is taken as seconds.
     */
    public static void setServerTime(long serverTime) {
        if (serverTime < 100000000000L) {
            serverTime *= 1000L;
        }
        serverTimeOffset = serverTime - System.currentTimeMillis();
    }
}
