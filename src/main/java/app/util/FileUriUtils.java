package app.util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * Description: （文件重命名并获取 Uri 的帮助类）
 */
public final class FileUriUtils {

    /**
     * 重命名文件
     *
     * @param context 上下文对象
     * @param path    要重命名的文件路径
     * @param newName 新文件名称，为空时不重命名
     * @return true=重命名和增加成功，false=重命名或增加其中的一个步骤失败
     */
    public static boolean renameFile(Context context, String path, @Nullable String newName) {
        return renameFileAndGetUri(context, path, newName) != null;
    }

    /**
     * 重命名文件，返回增加的重命名的文件 Uri
     *
     * @param context 上下文对象
     * @param path    要重命名的文件路径
     * @param newName 新文件名称，为空时不重命名
     * @return 返回 uri：重命名和增加成功，null：重命名或增加其中的一个步骤失败
     */
    public static @Nullable
    Uri renameFileUri(Context context, String path, @Nullable String newName) {
        return renameFileAndGetUri(context, path, newName);
    }

    public static @Nullable
    Uri renameFileAndGetUri(Context context, String path, @Nullable String newName) {

        // A missing source file returns null before anything is renamed or inserted.
        File old = new File(path);
        if (!old.exists()) {
            return null;
        }

        Uri uri;
        // A null or empty name, or the current name, skips the rename and only inserts the video.
        if (newName == null || newName.isEmpty() || newName.equals(old.getName())) {
            uri = VideoMediaStore.insertVideo(context, path);
            return uri;
        }

        File parentFile = old.getParentFile();
        File newFile;
        if (parentFile == null) {
            // A path with no parent makes the new name relative to the working directory.
            newFile = new File(newName);
        } else {
            newFile = new File(parentFile, newName);
        }

        if (!old.equals(newFile)) {
            if (!old.renameTo(newFile)) {
                return null;
            }
        }

        uri = VideoMediaStore.insertVideo(context, newFile.getAbsolutePath());
        if (uri == null) {
            // Undoes the rename when the insert fails, so a null result leaves the file under its
            // old name.
            if (newFile.exists() && !newFile.equals(old)) {
                //noinspection ResultOfMethodCallIgnored
                newFile.renameTo(old);
            }
            return null;
        }
        return uri;
    }
}
