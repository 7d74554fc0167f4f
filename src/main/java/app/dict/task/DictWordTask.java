/*
 * Loads one EvlaBexList for a keyword in the background and hands it to a WordCallback on the main
 * thread. The list type chosen at construction picks between ServerApi.findBook and getBook; the
 * execute arguments are not read.
 */
package app.dict.task;

import app.dict.ServerApi;
import app.support.BackgroundTask;
import evlabex.EvlaBexList;

import android.util.Log;

/**
 * 取字列表任务
 */
public class DictWordTask extends BackgroundTask<String, Integer, EvlaBexList> {

    public int             type;
    public String          keyword;
    public WordCallback    callback;
    public ServerApi       api;

    public final static int TYPE_PRIMARY = 1;
    public final static int TYPE_SECONDARY = 2;
    public static final String TAG = "Za.i";

    public interface WordCallback {
        void onResult(EvlaBexList list);
    }

    public DictWordTask(ServerApi api, String keyword, int listType, WordCallback callback) {
        this.api = api;
        this.keyword = keyword;
        this.type = listType;
        this.callback = callback;
    }

    @Override
    public EvlaBexList doInBackground(String... book) {
        EvlaBexList list = null;
        // Up to three attempts; only an exception retries, and a returned null is passed on as is.
        for (int i = 0; i < 3; i++) {
            try {
                // Any type other than TYPE_PRIMARY, not just TYPE_SECONDARY, takes the getBook
                // path.
                if (this.type == TYPE_PRIMARY) {
                    list = api.findBook(this.keyword);
                } else {
                    list = api.getBook(this.keyword);
                }
                break;
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
        }
        return list;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(EvlaBexList list) {
        // The callback is called without a null check, so one must be supplied; it receives null
        // when every attempt threw.
        callback.onResult(list);
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onProgressUpdate(Integer... values) {
    }

}
