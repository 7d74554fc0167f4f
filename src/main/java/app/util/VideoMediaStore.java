/*
 * Publishes a video file through MediaStore. It inserts a row for the file under DCIM/Camera,
 * streams the file's bytes into the new content Uri and returns that Uri. If the copy fails after
 * the row exists, the row is deleted, so no empty entry is left behind.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Registers video files with the MediaStore so that galleries see them.
 */
public final class VideoMediaStore {

    private VideoMediaStore() {
    }

    /** Inserts the video at path into MediaStore.Video.Media and copies its bytes there; null when the file is missing or the insert or copy fails. */
    @Nullable
    public static Uri insertVideo(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String name = file.getName();
        // Only a name ending in .3gp, in any case, is typed video/3gpp; every other name, whatever
        // its extension, is recorded as video/mp4.
        String mime = name.toLowerCase().endsWith(".3gp") ? "video/3gpp" : "video/mp4";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, mime);
        // RELATIVE_PATH is a scoped-storage MediaStore column, available from Android 10.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Camera");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            // Both streams close before the Uri is returned or the catch runs.
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of file, so the loop stops on any non-positive count.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return uri;
        } catch (RuntimeException | IOException e) {
            // uri is still null when insert itself threw, and then there is no row to delete.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        }
    }
}
