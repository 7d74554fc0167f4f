/*
 * Turns a JSON reply into a success or error call on a RequestCallback. onPostExecute does nothing
 * without a callback and reports a generic message for a null reply. A non-zero retCode reports
 * the server's retMessage, or the generic text, and any other reply calls onSuccess.
 */
package app.dict.task;

import app.dict.ServerApi;
import app.support.BackgroundTask;

import org.json.JSONObject;

/**
 * 请求结果任务
 */
public class RequestResultTask extends BackgroundTask<Integer, Integer, JSONObject> {
    public RequestCallback task;
    public ServerApi api;
    public interface RequestCallback {
        void onSuccess();
        void onError(String msg);
    }
    public static final String TAG = "Za.c";

    public RequestResultTask(ServerApi api, RequestCallback task) {
        this.task = task;
        this.api = api;
    }

    @Override
    public JSONObject doInBackground(Integer... params) {
        // Page number, page size and book id are read from the first three integers only when at
        // least three are passed.
        if (params != null && params.length >= 3) {
            int pageNo = params[0];
            int pageSize = params[1];
            int bookId = params[2];
        }
        return null;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(JSONObject result) {
        if (this.task == null) return;

        if (result == null) {
            task.onError("请求出错，请稍后重试");
            return;
        }

        // A missing retCode reads as 0 through optInt, so it is treated as success.
        int retCode = result.optInt("retCode");
        String msg = result.optString("retMessage", "请求出错，请稍后重试");
        if (retCode != 0) {
            task.onError(msg);
            return;
        }

        task.onSuccess();
    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }
}
