/*
 * Submits a favorite or unfavorite request for one SingleEvlaBex and turns the JSON reply into
 * user feedback. doInBackground returns the reply, or null on error. onPostExecute shows a toast
 * for null or a non-zero retCode, and otherwise calls the empty onSuccess hook, which a subclass
 * can override.
 */
package app.dict.task;

import app.dict.ServerApi;
import app.support.BackgroundTask;
import app.util.AppLog;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import org.json.JSONObject;

/**
 * 收藏汉字
 */
public class FavoriteTask extends BackgroundTask<Void, Integer, JSONObject> {
    public SingleEvlaBex evlaBex;
    public boolean favorite;
    public ServerApi api;

    public static final String TAG = "Za.b";

    public FavoriteTask(ServerApi api, SingleEvlaBex evlaBex, boolean shouldFavorite) {
        this.api = api;
        this.evlaBex = evlaBex;
        this.favorite = shouldFavorite;
    }

    @Override
    public JSONObject doInBackground(Void... params) {
        try {
            return api.submitModel(evlaBex, favorite);
        } catch (Exception e) {
            AppLog.logDebugObject(TAG, "收藏出错: " + e.getMessage());
        }
        return null;
    }

    @Override
    public void onPreExecute() {
    }

    public void onSuccess() {
    }

    public void showToast(String msg) {
        ToastUtils.showShortText(msg);
    }

    @Override
    public void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (result == null) {
            showToast("请求出错，请稍后重试");
            return;
        }

        // optInt returns 0 when retCode is absent, so such a reply counts as success; for example
        // {"retCode":3} toasts the default message, while {"retCode":3,"retMessage":"x"} toasts
        // "x".
        int retCode = result.optInt("retCode");
        String msg = result.optString("retMessage", "请求出错，请稍后重试");
        if (retCode != 0) {
            showToast(msg);
            return;
        }

        onSuccess();
    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }
}
