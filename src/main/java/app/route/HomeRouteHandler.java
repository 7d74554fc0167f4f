/*
 * Brings the home activity to the front and clears any activities above it in the task. A context
 * that is not an Activity also gets FLAG_ACTIVITY_NEW_TASK, which Android requires when starting
 * an activity from outside an activity.
 */
package app.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.dispatch.Dispatcher;

import com.seldalia.cloudbrush3.app.HomeActivity;

import java.util.HashMap;

public enum HomeRouteHandler implements Dispatcher.UrlHandler {
    INSTANCE;

    @Override
    public void handle(HashMap<String, String> args, Context context, Dispatcher.Callback callback) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
