/*
 * Fetches a dictionary token off the main thread and saves it to the "cloudbrush" preferences
 * under "token". The constructor captures the session UUID and the preferences. doInBackground
 * calls DictRemoteClient with params[0], trying up to three times. onPostExecute runs on the main
 * thread: it stores a non-empty result and calls onSuccess, and it calls onFailure for null or
 * empty. setListener must be called before execute for either callback to fire.
 */
package app.dict.task;

import app.dict.DictRemoteClient;
import app.dict.remote.SessionManager;
import app.util.AppLog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

/**
 * 字典token加载任务
 */

public class DictTokenTask extends AsyncTask<String, Integer, String> {
    public final String        TAG = DictTokenTask.class.getName();
    public String deviceId;

    public interface TokenCallback {
        void onSuccess();
        void onFailure();
    }

    @SuppressLint("StaticFieldLeak")
    public Context             context;
    public SharedPreferences prefs;
    public TokenCallback       listener;

    public DictTokenTask(Context context) {
        super();
        this.context = context;
        this.deviceId = SessionManager.getUuid();
        this.prefs = context.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
    }

    @Override
    public String doInBackground(String... params) {
        String val = null;
        // Only a thrown exception causes another attempt; a call that returns, even with null,
        // ends the loop, so at most three requests are made.
        for (int i = 0; i < 3; i++) {
            try {
                String paramsForToken = params[0];
                AppLog.logDebugObject("DictNewToken", "params: " + paramsForToken);
                val = DictRemoteClient.fetchTokenWithParams(context, deviceId, paramsForToken);
                break;
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
        }
        AppLog.logDebugObject("DictNewToken", "token: " + (val == null ? null : "***"));
        return val;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onPostExecute(String token) {
        // An empty string counts as failure just like null, so a blank reply never overwrites a
        // stored token.
        if (token != null && !token.isEmpty()) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("token", token);
            // commit writes synchronously, so the token is on disk before the listener runs.
            edit.commit();
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    public void setListener(TokenCallback listener) {
        this.listener = listener;
    }
}
