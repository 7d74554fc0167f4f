/*
 * Retrofit callback that saves a download into a given file. A successful HTTP response hands the
 * body to a FileDownloadTask, whose callbacks later report success or error. A bad status code or
 * network failure is reported at once. Progress goes from the task through ProgressRelay into
 * notifyProgress.
 */
package app.rest;

import retrofit2.Response;

import retrofit2.Call;

import app.util.AppLog;

import android.os.AsyncTask;

import okhttp3.ResponseBody;

import androidx.annotation.NonNull;

import java.io.File;

public class FileDownloadCall extends BaseCall<ResponseBody> {

    public final File file;
    public final ProgressListener progressListener;
    /**
     * Stays null until a successful response starts the write, which cancelCall checks.
     */
    public FileDownloadTask fileTarget;

    public FileDownloadCall(String url, boolean logEnabled,
                      RequestListener requestListener,
                      SuccessListener successListener,
                      FailureListener failureListener,
                      ErrorListener errorListener,
                      ResultCallback listener, File file, ProgressListener progressListener) {
        super(url, logEnabled,
                requestListener,
                successListener,
                failureListener,
                errorListener,
                listener);
        this.file = file;
        this.progressListener = progressListener;
    }

    public static void reportProgress(FileDownloadCall call, long current, long total, Long progress) {
        call.notifyProgress(current, total, progress);
    }

    @Override
    public void onResponse(@NonNull Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            // The response listener gets the target path before any bytes are written, so it sees
            // success even if saving later fails.
            notifyResponse(null, Response.success(file.getPath()));
            // Write the response body to the target file on a background thread
            fileTarget = new FileDownloadTask(file, new ProgressRelay(this), new FileDownloadTask.DownloadCallback() {
                @Override
                public void onFailure() {
                    notifyResult(new Throwable("文件保存失败"), null);
                    // Reuses the successful HTTP code, because the failure came from the local
                    // write.
                    notifyError(response.code(), "文件保存失败");
                    notifyRequestEnd();
                }

                @Override
                public void onSuccess(String filePath) {
                    notifyResult(null, Response.success(filePath));
                    notifySuccess(filePath);
                    notifyRequestEnd();
                }
            });
            // The thread pool executor lets several downloads run at once instead of queuing on
            // AsyncTask's serial executor.
            fileTarget.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response.body());
        } else {
            notifyResult(new Throwable("response code: " + response.code()), null);
            notifyError(response.code(), response.message());
            notifyRequestEnd();
        }
    }

    @Override
    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        notifyResponse(t, null);
        notifyResult(t, null);
        notifyFailure(t);
        notifyRequestEnd();
    }

    public final void notifyProgress(long current, long total, Long p) {
        if (progressListener != null) {
            // Values from FileDownloadTask are whole percentages, so narrowing to int keeps them.
            progressListener.onProgress(current, total, (int) (long) p);
        }
    }

    @Override
    public void cancelCall() {
        AppLog.logDebugObject("TestActivity", "cancel");
        if (fileTarget != null) {
            fileTarget.cancel(true);
        }
    }
}
