/*
 * Downloads remote resources into a files subdirectory called "ff" and answers where each one is
 * cached. ResourceDownloader uses KeyedCallbackLoader to run at most one download per path. Its
 * values are Void, so a callback only signals that the attempt ended, and callers check isCached
 * or call loadBitmap afterwards.
 */
package app.image;

import app.util.BitmapUtils;
import app.util.FileHelper;

import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;

import app.AppContext;

import java.io.File;

import app.api.SignedApiRequest;

public final class ResourceCache {

    public static ResourceDownloader DOWNLOADER = new ResourceDownloader();

    //region Download
    public static class ResourceDownloader extends KeyedCallbackLoader<String, Void> {

        @Override
        public Void loadValue(String s) {
            return null;
        }

        @Override
        public boolean hasCachedValue(String s) {
            return isCached(s);
        }

        @Override
        public void startLoad(String path) {
            // The download goes to a ".tmp" file and is copied to the real name only after
            // success, so isCached never sees a partial file.
            final File tempFile = new File(getCacheFile(path).getPath() + ".tmp");
            SignedApiRequest.newInstance().setUrl(path).disableAuth().withCallback((__, result) -> {
                if (__ != null) {
                    __.printStackTrace();
                    // Callbacks receive null on both failure and success, so they must check
                    // isCached to tell the two apart.
                    notifyCallbacks(path, null);
                } else {
                    // The copy runs on a pool thread, and notification goes back to the UI thread,
                    // where the callbacks are expected to run.
                    ThreadUtils.getCachedPool().execute(() -> {
                        commitDownload(tempFile, path);
                        ThreadUtils.runOnUiThread(() -> notifyCallbacks(path, null));
                    });
                }
            }).setDownloadFile(tempFile).download().execute();
        }

        public static void commitDownload(File tempFile, String path) {
            // The temp file is deleted only after the copy.
            FileHelper.copyFile(tempFile, getCacheFile(path));
            FileUtils.delete(tempFile);
        }

    }
    //endregion



    public static File getCacheFile(String path) {
        return getCacheFileByName(path);
    }

    public static boolean isCached(String path) {
        return FileUtils.isFileExists(getCacheFileByName(path));
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapUtils.decodeFileWithConfig(getCacheFileByName(path), Bitmap.Config.ARGB_8888);
    }

    public static String getCacheDir() {
        return FileHelper.getFilesSubdirectory(getContext(), "ff", null);
    }

    public static File getCacheFileByName(String fileName) {
        // Only the last path segment is used, so "a/x.png" and "b/x.png" map to the same cached
        // file.
        return new File(getCacheDir(), FileUtils.getFileName(fileName));
    }

    public static Context getContext() {
        return AppContext.getContext();
    }
}
