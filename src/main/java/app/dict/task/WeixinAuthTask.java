/*
 * Asks the server for an authorization result using the stored token and records it as the boolean
 * "weixinOAuth" preference. The token is read once in the constructor, so DictTokenTask or
 * TokenLoadTask must already have saved it before this task is created.
 */
package app.dict.task;

import app.dict.ServerApi;
import app.support.BackgroundTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 微信授权回调之API调用接口
 */
public class WeixinAuthTask extends BackgroundTask<String, Integer, String>{
    public Context         context;
    public ServerApi api;
    public String token;

    public static final String TAG = "Za.a";

    public WeixinAuthTask(Context context, ServerApi api) {
        this.context = context;
        this.api = api;
        SharedPreferences prefs = context.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
        // Defaults to "" when no token has been stored yet.
        this.token = prefs.getString("token", "");
    }

    @Override
    public String doInBackground(String... params) {
        try {
            return api.getFilePath(context, token);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }

    @Override
    public void onPreExecute() {
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onPostExecute(String result) {
        // A failed call, which returns null, leaves the previous weixinOAuth value as it was.
        if (result == null) return;
        SharedPreferences prefs = context.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE); //文件名,文件打开方式
        SharedPreferences.Editor edit = prefs.edit();
        // Only the exact string "1" counts as authorized; "0", "true" or " 1" all store false.
        edit.putBoolean("weixinOAuth", result.equals("1"));
        edit.commit();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onProgressUpdate(Integer... values) {
    }
}
