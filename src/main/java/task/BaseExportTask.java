/*
 * Base AsyncTask for exports from a BitmapSource to a file path; subclasses supply doInBackground.
 * onPreExecute prepares a frame source and calls onStart, progress published as (current, total)
 * pairs becomes onProgress calls, and onPostExecute turns the result into onSuccess or onError
 * before onFinish.
 */
package task;

import android.os.AsyncTask;

import callback.TaskCallback;
import source.BitmapSource;
import encoder.FrameSource;

public abstract class BaseExportTask extends AsyncTask<Void, Integer, String> {
    public final BitmapSource source;
    public final String filePath;
    public final TaskCallback listener;
    public final int pageCount;

    public BaseExportTask(final BitmapSource src, final int pages, final TaskCallback listener,
                          final String filename) {
        this.listener = listener;
        source = src;
        pageCount = pages;
        filePath = filename;
    }

    public void notifyProgress(final int current, final int total) {
        publishProgress(current, total);
    }

    @Override
    public void onPreExecute() {
        // listener is called here and in onPostExecute without a null check, so it has to be set.
        if (source instanceof FrameSource) {
            ((FrameSource) source).prepare();
        }
        listener.onStart();
    }

    @Override
    public void onProgressUpdate(Integer[] values) {
        // The first value goes out as a string, the second is unboxed to the total.
        if (listener != null && values.length > 1) {
            Integer processed = values[0];
            if (processed != null) {
                listener.onProgress(processed.toString(), values[1]);
            }
        }
    }

    @Override
    public void onPostExecute(String result) {
        // A null result becomes an error, and onFinish follows either way, but not after
        // cancellation.
        if (result != null) {
            listener.onSuccess(result);
        } else {
            listener.onError(("结果为空!"));
        }
        listener.onFinish();
    }
}
