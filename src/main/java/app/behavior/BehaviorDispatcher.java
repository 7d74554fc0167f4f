package app.behavior;

import android.content.Context;

import java.util.HashMap;

import app.dispatch.Dispatcher;
import app.util.AppLog;

/**
 * Receives behavior://MODULE links from Dispatcher. No behavior module exists in this app, so a
 * link is logged and ignored.
 */
public enum BehaviorDispatcher {
    INSTANCE;

    public static final String TAG = "BehaviorDispatcher";

    public void dispatch(HashMap<String, String> params, Context context, Dispatcher.Callback callback) {
        AppLog.logDebugObject(TAG, "no behavior module for " + params.get("module") + ": " + params.get("url"));
    }
}
