/*
 * Fetches filter and frame images from URLs into a pictures subdirectory called "FilterAndFrame"
 * and decodes them into bitmaps. getCachedBitmap names each file with the base64url form of its
 * URL and downloads it through RestClient only when that file is missing. It then waits up to ten
 * seconds for the download. The URL's extension decides how the file is decoded. downloadFile is a
 * separate blocking HttpURLConnection copy to a given path.
 */
package app.image;

import app.util.BitmapUtils;
import app.util.Encoding;
import app.util.FileHelper;
import app.util.AppLog;

import android.graphics.Bitmap;
import android.os.Environment;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;

import app.AppContext;

import androidx.annotation.Nullable;

import app.codec.StringCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.net2.RestClient;

public final class FilterImageCache {
    /**
     * This is computed once when the class loads, so AppContext must already hold a context by
     * then.
     */
    public static final String PICTURE_DIR = FileHelper.getFilesSubdirectory(
            AppContext.getContext(), Environment.DIRECTORY_PICTURES, "FilterAndFrame");

    /**
     * Returns true only when the whole response body has been copied and both streams closed. A
     * malformed URL returns false without connecting.
     */
    public static boolean downloadFile(String url, String savePath) {
        URL myFileURL;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            myFileURL = new URL(url);
        } catch (MalformedURLException e) {
            return false;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();
            outputStream = new FileOutputStream(savePath);
            byte[] buffer = new byte[1024];
            int bytesRead;
            // The copy stops when read returns -1 at the end of the stream; each chunk is at most
            // 1024 bytes.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            inputStream.close();
            outputStream.close();
            return true;
        } catch (Exception e) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public static File getPictureFile(String name) {
        // A null or empty name maps to the fixed name "xxx", so such calls all share one file.
        if (StringUtils.isEmpty(name)) {
            name = "xxx";
        }
        return new File(PICTURE_DIR, name);
    }

    public static @Nullable
    Bitmap getCachedBitmap(String url) {
        File file = getPictureFile(Encoding.base64UrlEncode(url));
        if (!FileUtils.isFileExists(file)) {
            AtomicReference<SynchronousQueue<String>> reference =
                    new AtomicReference<>(new SynchronousQueue<String>());
            // The download writes to a ".tmp" sibling, and the callback renames it to the final
            // name only when there is no error. The final file therefore exists only after a
            // completed download.
            File saveFile = new File(file.getAbsolutePath() + ".tmp");
            new RestClient().setUrl(url).setCacheStrategy((__, ret) -> {
                if (__ == null) {
                    FileUtils.rename(saveFile, file.getName());
                }
                reference.get().offer("success"); // wakes the caller, if it is still waiting
            }).setDownloadFile(saveFile).download().execute();
            try {
                // Waits at most 10 seconds. After that the existence check below decides the
                // result, so a slower download returns null for this call.
                reference.get().poll(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
        if (!FileUtils.isFileExists(file)) {
            return null;
        }
        // Example: ".../frame.png" gives "png" and is decoded straight from the file. An "aes"
        // extension returns null. No extension sends the bytes through StringCodec.decodeFile
        // first.
        String extensionName = FileUtils.getFileExtension(url);
        if (StringUtils.equals(extensionName, "aes")) {
            return null;
        }
        Bitmap bitmap = null;
        if (StringUtils.equals(extensionName, "")) {
            byte[] content = StringCodec.decodeFile(file.getAbsolutePath());
            // A file that StringCodec cannot decode is deleted, so the next call downloads it
            // again.
            if (content == null) {
                AppLog.logDebugObject("", "");
                FileUtils.delete(file);
                return null;
            }
            bitmap = BitmapUtils.decodeByteArray(content);
        } else {
            bitmap = BitmapUtils.decodeFile(file, null);
        }
        return bitmap;
    }

}
