/*
 * Background task that streams a ResponseBody into the target file and publishes progress after
 * each chunk. doInBackground returns the file on success and null on an IOException or
 * cancellation. onPostExecute turns that into DownloadCallback.onSuccess or onFailure, and for a
 * saved ".apk" file it opens the package installer.
 */
package app.rest;

import android.content.Intent;
import android.os.AsyncTask;

import app.AppContext;
import app.util.FileHelper;

import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloadTask extends AsyncTask<ResponseBody, Long, File> {

    public final File targetFile;
    public final ProgressCallback progressCallback;

    public final FileDownloadTask.DownloadCallback downloadCallback;

    public FileDownloadTask(File targetFile, ProgressCallback progressCallback, FileDownloadTask.DownloadCallback downloadCallback) {
        this.targetFile = targetFile;
        this.progressCallback = progressCallback;
        this.downloadCallback = downloadCallback;
    }

    /**
     * Only the text after the last dot of the name counts: "dir.x/app.apk" gives "apk", while
     * "README" and ".apk" give "".
     */
    public static String getFileExtension(String fullName) {
        String fileName = new File(fullName).getName();
        int dotIndex = fileName.lastIndexOf('.');
        return (dotIndex > 0) ? fileName.substring(dotIndex + 1) : "";
    }

    // Opens the system installer when the saved file is an APK
    public final void installApk(File file) {
        String extension = getFileExtension(file.getPath());
        // The comparison is case-sensitive, so "APP.APK" does not open the installer.
        if (extension.equals("apk")) {
            Intent intent = new Intent();
            // NEW_TASK is needed because the application context, not an activity, starts the
            // intent; the read grant lets the installer open the FileHelper URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(FileHelper.getFileUri(AppContext.get(), file),
                    "application/vnd.android.package-archive");
            AppContext.get().startActivity(intent);
        }
    }

    @Override
    public File doInBackground(ResponseBody... params) {
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream outputStream = null;
        try {
            ResponseBody responseBody = params[0];
            inputStream = responseBody.byteStream();
            // When the length is unknown this is -1, which keeps the percentage at 0 throughout.
            long totalLength = responseBody.contentLength();
            bufferedInputStream = new BufferedInputStream(inputStream);
            outputStream = new FileOutputStream(targetFile);
            bufferedOutputStream = new BufferedOutputStream(outputStream);

            byte[] data = new byte[2048];
            long total = 0;
            int count;
            while ((count = bufferedInputStream.read(data)) != -1) {
                bufferedOutputStream.write(data, 0, count);
                total += count;
                // Example: 1024 of 4096 bytes gives 0.25 × 100 = 25; the float division avoids
                // integer division truncating to 0.
                long progress = totalLength > 0 ? (int) ((total * 1.0f / totalLength) * 100) : 0;
                // Checked after each chunk of at most 2048 bytes. On cancellation AsyncTask calls
                // onCancelled instead of onPostExecute, so neither download callback runs.
                if (isCancelled()) {
                    return null;
                }
                publishProgress(total, totalLength, progress);
            }
            // Flushing the buffered stream pushes its last bytes into the file stream before both
            // are closed.
            bufferedOutputStream.flush();
            outputStream.flush();
            return targetFile;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedOutputStream != null) bufferedOutputStream.close();
                if (outputStream != null) outputStream.close();
                if (bufferedInputStream != null) bufferedInputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException, since success returns inside the try.
        return null;
    }

    @Override
    public void onPostExecute(File file) {
        super.onPostExecute(file);
        if (file == null) {
            downloadCallback.onFailure();
        } else {
            downloadCallback.onSuccess(file.getPath());
            installApk(file);
        }
    }



    @Override
    public void onProgressUpdate(Long... progress) {
        super.onProgressUpdate(progress);

        progressCallback.onProgress(progress[0], progress[1], progress[2]);
    }

    public interface DownloadCallback {
        void onFailure();

        void onSuccess(String filePath);
    }

    public interface ProgressCallback {
        void onProgress(long current, long total, long progress);
    }
}
