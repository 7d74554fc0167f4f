/*
 * Opens the url argument in the app's external web activity; the context and callback are not
 * used.
 */
package app.route;

import android.content.Context;

import app.dispatch.Dispatcher;

import com.seldalia.cloudbrush3.web.ExternalWebActivity;

import java.util.HashMap;

public enum ExternalWebRouteHandler implements Dispatcher.UrlHandler {
    INSTANCE;

    @Override
    public void handle(HashMap<String, String> args, Context context, Dispatcher.Callback callback) {
        String url = args.get("url");
        ExternalWebActivity.openUrl(url);
    }
}
