package app.dispatch;

import app.behavior.BehaviorDispatcher;
import app.util.AppLog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

public class Dispatcher {
    public final static String TAG = "Dispatcher";
    /**
     * Context used when a dispatch starts without one; it is set through setAppContext.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static HashMap<String, UrlHandler> nativeHandlers;
    /**
     * Created lazily by registerCallback; entries leave only through takeCallback.
     */
    public static HashMap<String, Callback> pendingCallbacks;

    public static void dispatch(String url) {
        dispatchDelayed(url, null, null);
    }

    public static void dispatchWithContext(String url, Context ctx) {
        dispatchDelayed(url, ctx, null);
    }

    /**
     * Posts the dispatch to the main thread, falling back to the app context when none is given.
     */
    public static void dispatchDelayed(String url, Context context, Callback cb) {
        // The dispatch is posted even when already on the main thread, so it runs after the
        // current message rather than inline.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        final Context ctx = (context == null) ? getAppContext() : context;
        uiHandler.post(() -> dispatchOnMain(url, ctx, cb));
    }

    public static void dispatchWithCallback(String url, Callback cb) {
        dispatchDelayed(url, null, cb);
    }

    /**
     * Returns and removes the entry in one step, so each ID yields its callback at most once;
     * null, unknown or already taken IDs give null.
     */
    public static Callback takeCallback(String cbId) {
        if (cbId == null || pendingCallbacks == null || !pendingCallbacks.containsKey(cbId)) {
            return null;
        } else {
            Callback result = pendingCallbacks.get(cbId);
            pendingCallbacks.remove(cbId);
            return result;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static HashMap<String, String> parseQuery(String query) {
        HashMap<String, String> result = new HashMap<>();
        if (query == null) {
            return result;
        }
        // Only values are URL-decoded, not keys; for example, "a=1&b&=x&c=d=e" gives a→1, b→"",
        // ""→x and c→d. A decode failure ends parsing but keeps the pairs read so far.
        try {
            String[] terms = query.split("[&]");
            for (String term : terms) {
                String[] splits = term.split("[=]");
                if (splits.length > 1) {
                    result.put(splits[0], URLDecoder.decode(splits[1], "UTF-8"));
                } else {
                    if (!splits[0].equals("")) {
                        result.put(splits[0], "");
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 判断指定包名的应用是否已安装
     *
     * @param context
     * @param pkgName 包名
     * @return 已安装返回 true
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        if (pkgName == null || "".equals(pkgName))
            return false;
        try {
            // An unknown package makes getApplicationInfo throw NameNotFoundException, which is
            // turned into false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    public static boolean isSupportedScheme(String url) {
        return (url != null &&
                (url.startsWith("http://") ||
                        url.startsWith("https://") ||
                        url.startsWith("react://") ||
                        url.startsWith("native://") ||
                        url.startsWith("behavior://") ||
                        url.startsWith("thirdapp://")));
    }

    public static void dispatchOnMain(String url, Context context, Callback cb) {
        doDispatch(url, context, cb);
    }

    public static void doDispatch(String url, Context context, Callback cb) {
        // Empty or unsupported URLs are dropped silently, and any exception from parsing or a
        // handler is caught and printed, so callers never see a failure.
        if (url == null || "".equals(url)) return;
        try {
            AppLog.logDebugObject(TAG, url);
            if (!isSupportedScheme(url)) {
                return;
            }
            URI uri = new URI(url);
            HashMap<String, String> params = parseQuery(uri.getRawQuery());
            // DISPATCH_URL gives every handler the full original URL alongside the decoded query
            // parameters.
            params.put("DISPATCH_URL", url);

            if (url.startsWith("thirdapp://")) {
                Toast.makeText(context, "执行了。。。", Toast.LENGTH_SHORT).show();
                Uri uri2 = Uri.parse(url);
                String scheme = uri2.getScheme();
                // The authority names the action; only "index" is acted on, and the "scheme" query
                // parameter is used as the package name to launch.
                String action = uri2.getAuthority();
                if (action == null) {
                    return;
                }
                if (action.equals("index")) {
                    String app_name = uri2.getQueryParameter("name");
                    String app_scheme = uri2.getQueryParameter("scheme");
                    if (isAppInstalled(context, app_scheme)) {
                        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(app_scheme));
                    } else {
                        Toast.makeText(context, "未安装" + app_name, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (url.startsWith("native://")) {
                String host = uri.getHost();
                // When the host has no registered handler, nothing happens and cb is never called.
                if (host != null && nativeHandlers.get(host) != null) {
                    nativeHandlers.get(host).handle(params, context, cb);
                }
            } else if (url.startsWith("behavior://")) {
                String host = uri.getHost();
                if (host == null) {
                    return;
                }
                // module and url are written after the query parameters, so they override query
                // keys of the same name.
                params.put("module", host);
                params.put("url", url);
                BehaviorDispatcher.INSTANCE.dispatch(params, context, cb);
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // web links are rewritten into a native://web dispatch carrying all parameters
                params.put("url", url);
                StringBuilder webUrl = new StringBuilder("native://web/?act=web");
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    try {

                        webUrl.append("&").append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                doDispatch(webUrl.toString(), context, cb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Register a callback and return a string ID.
     *
     * @param cb callback to register
     * @return the ID, or an empty string if cb is null
     */
    public static String registerCallback(Callback cb) {
        // No entry is stored for a null callback, so takeCallback("") finds nothing.
        if (cb == null) {
            return "";
        }
        if (pendingCallbacks == null) {
            pendingCallbacks = new HashMap<>();
        }
        // The random part comes from a generator with its own unique seed, so two IDs made in the
        // same millisecond still differ.
        long ts = new Date().getTime();
        Random random = new Random();
        // IDs take the form "<millis>-<random long>"; the random part can be negative, giving
        // something like "123--45".
        String callbackId = "" + ts + "-" + random.nextLong();
        pendingCallbacks.put(callbackId, cb);
        return callbackId;
    }

    public static void registerNativeHandler(String module, UrlHandler handler) {
        // Ignored until setNativeHandlers has installed a map, and a second registration for the
        // same module replaces the first.
        if (nativeHandlers != null) {
            nativeHandlers.put(module, handler);
        }
    }

    public static void setNativeHandlers(HashMap<String, UrlHandler> handlers) {
        // Replaces the whole map, so handlers registered earlier are dropped.
        nativeHandlers = handlers;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public interface Callback {
        void onResult(HashMap<String, Object> params, Context context);
    }

    public interface UrlHandler {
        void handle(HashMap<String, String> params, Context context, Callback cb);
    }
}
