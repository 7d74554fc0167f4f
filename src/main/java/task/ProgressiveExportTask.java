/*
 * Exports by handing the BitmapSource, page count, target file and starting page to a PageWriter
 * on the background thread. The task passes itself as the ProgressCallback, so page progress goes
 * through notifyProgress into BaseExportTask's onProgress forwarding. When write completes,
 * doInBackground returns an empty string, so onSuccess gets "" rather than the path.
 */
package task;

import callback.TaskCallback;
import app.media.PageWriter;
import app.media.ProgressCallback;
import source.BitmapSource;

import java.io.File;

public class ProgressiveExportTask extends BaseExportTask implements ProgressCallback {
    public final int pageIndex;

    /**
     * Starts at page 0.
     */
    public static void start(final BitmapSource src, final int pages, final TaskCallback listener, String filename) {
        startAt(src, pages, listener, filename, 0);
    }

    /**
     * Errors from creating or executing the task reach the listener through onError rather
     * than being thrown.
     */
    public static void startAt(
            final BitmapSource src, final int pages, final TaskCallback listener,
            String filename, final int offset) {

        try {
            new ProgressiveExportTask(src, pages, listener, filename, offset).execute();
        } catch (Exception err) {
            err.printStackTrace();
            listener.onError(err.getMessage());
        }
    }

    public ProgressiveExportTask(final BitmapSource src, final int pages, final TaskCallback listener,
                                 final String filename, final int offset) {
        super(src, pages, listener, filename);
        pageIndex = offset;
    }

    /**
     * ProgressCallback entry point; publishes through AsyncTask so the listener hears it on the
     * main thread.
     */
    @Override
    public void reportProgress(final int current, final int total) {
        notifyProgress(current, total);
    }

    @Override
    public String doInBackground(Void[] params) {
        new PageWriter(source, pageCount, new File(filePath), pageIndex, this).write();
        return "";
    }
}
