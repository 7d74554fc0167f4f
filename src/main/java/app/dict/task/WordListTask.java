/*
 * Fetches an array of EvlaBexList for a keyword in the background and passes it to a
 * ResultCallback on the main thread. TYPE_PRIMARY selects ServerApi.queryBooks and every other
 * type selects searchBooks; the execute arguments are not read.
 */
package app.dict.task;

import app.dict.ResultCallback;
import app.dict.ServerApi;
import app.support.BackgroundTask;
import evlabex.EvlaBexList;

import android.util.Log;

/**
 * 取字列表任务
 */
public class WordListTask extends BackgroundTask<String, Integer, EvlaBexList[]> {

    public int             type;
    public String          keyword;
    public ResultCallback task;
    public ServerApi       api;

    public final static int TYPE_PRIMARY = 1;
    public final static int TYPE_SECONDARY = 2;
    public static final String TAG = "Za.j";

    public WordListTask(ServerApi api, String keyword, int listType, ResultCallback task) {
        this.api = api;
        this.keyword = keyword;
        this.type = listType;
        this.task = task;
    }

    @Override
    public EvlaBexList[] doInBackground(String... book) {
        EvlaBexList[] evlaBexList = null;
        // Only exceptions trigger a retry, and a returned null ends the loop; after three throws
        // the result stays null.
        for (int i = 0; i < 3; i++) {
            try {
                if (this.type == TYPE_PRIMARY) {
                    evlaBexList = api.queryBooks(this.keyword);
                } else {
                    evlaBexList = api.searchBooks(this.keyword);
                }
                break;
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
        }
        return evlaBexList;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(EvlaBexList[] bookList) {
        // The callback must be non-null, and it must handle a null array when all attempts failed.
        task.onResult(bookList);
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onProgressUpdate(Integer... values) {
    }
}
