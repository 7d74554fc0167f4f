/*
 * Adapts FileDownloadTask progress to its FileDownloadCall, passing bytes written, total bytes and
 * percentage through.
 */
package app.rest;

public final class ProgressRelay implements FileDownloadTask.ProgressCallback {
    public final FileDownloadCall call;

    public ProgressRelay(FileDownloadCall call) {
        this.call = call;
    }

    @Override
    public final void onProgress(long current, long total, long progress) {
        FileDownloadCall.reportProgress(call, current, total, progress);
    }
}
