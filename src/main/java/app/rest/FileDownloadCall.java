package app.rest;

import Cd.r_2;

import Cd.b_2;

import app.util.AppLog;

import android.os.AsyncTask;

import dd.J_2;

import Noneandroidx.annotation.NonNull;

import java.io.File;

public class FileDownloadCall extends BaseCall<J_2> {

    public final File file;
    public final ProgressListener progressListener;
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
    public void a(@NonNull b_2<J_2> call, r_2<J_2> response) {
        if (response.g()) {
            notifyResponse(null, r_2.j(file.getPath()));
            // Write the response body to the target file on a background thread
            fileTarget = new FileDownloadTask(file, new ProgressRelay(this), new FileDownloadTask.DownloadCallback() {
                @Override
                public void onFailure() {
                    notifyResult(new Throwable("文件保存失败"), null);
                    notifyError(response.b(), "文件保存失败");
                    notifyRequestEnd();
                }

                @Override
                public void onSuccess(String filePath) {
                    notifyResult(null, r_2.j(filePath));
                    notifySuccess(filePath);
                    notifyRequestEnd();
                }
            });
            fileTarget.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response.a());
        } else {
            notifyResult(new Throwable("response code: " + response.b()), null);
            notifyError(response.b(), response.h());
            notifyRequestEnd();
        }
    }

    @Override
    public void b(@NonNull b_2<J_2> call, @NonNull Throwable t) {
        notifyResponse(t, null);
        notifyResult(t, null);
        notifyFailure(t);
        notifyRequestEnd();
    }

    public final void notifyProgress(long current, long total, Long p) {
        if (progressListener != null) {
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
