/*
 * Passes the name and path arguments to MiniAppLauncher. Either one is null when the link omits
 * it.
 */
package app.route;

import app.dispatch.Dispatcher;
import app.support.MiniAppLauncher;

import android.content.Context;

import java.util.HashMap;

public enum MiniAppRouteHandler implements Dispatcher.UrlHandler {
    INSTANCE;
    public static final String MINIAPP_TYPE = "miniapp";

    @Override
    public void handle(HashMap<String, String> args, Context context, Dispatcher.Callback callback) {
        MiniAppLauncher.open(context, args.get("name"), args.get("path"));
    }
}
