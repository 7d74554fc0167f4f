/*
 * Builds a ServerApi for a UUID in the background and saves its host string as "token" in the
 * "cloudbrush" preferences. DictTokenTask writes the same key and WeixinAuthTask reads it, so
 * whichever writer finishes last decides the stored value.
 */
package app.dict.task;

import app.dict.DictRemoteClient;
import app.dict.ServerApi;
import app.support.BackgroundTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 加载服务器token
 */
public class TokenLoadTask extends BackgroundTask<String, Integer, ServerApi> {
    public Context         context;
    public static final String TAG = "Za.d";

    public TokenLoadTask(Context context) {
        this.context = context;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public ServerApi doInBackground(String... params) {
        ServerApi serverApi = null;

        // Retries while creation throws or returns null, up to three times; params[0] must hold
        // the UUID.
        for (int i = 0; i < 3; i++) {
            try {
                serverApi = DictRemoteClient.createForUuid(context, params[0]);
                if (serverApi != null) {
                    break;
                }
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
        }

        return serverApi;
    }

    @Override
    public void onPreExecute() {
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onPostExecute(ServerApi api) {
        // A null api, or a null or empty host, leaves the stored token untouched.
        if (api == null || api.getHost() == null || api.getHost().isEmpty()) return;
        Log.d(TAG, "token updated");
        SharedPreferences prefs = context.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE); //文件名,文件打开方式
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("token", api.getHost());
        // commit writes synchronously, so the value is saved before this method returns.
        edit.commit();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onProgressUpdate(Integer... values) {
    }
}
