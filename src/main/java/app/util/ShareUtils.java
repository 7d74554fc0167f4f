/*
 * Opens the system share chooser for one file, several files or a content URI, with a MIME type
 * guessed from the path. Files become content URIs through UriUtils.file2Uri, and the receiving
 * app is granted read access to them. Several files go out as ACTION_SEND_MULTIPLE unless only one
 * usable entry is left, in which case shareFile handles it.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each share does nothing when ActivityUtils.getTopActivity() returns null.
 */
public final class ShareUtils {
    public static void shareFile(File file) {
        Uri uri = UriUtils.file2Uri(file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (FileHelper.isImageFile(file.getPath())) {
            intent.setType("image/*");
        } else if (FileHelper.isVideoFile(file.getPath())) {
            intent.setType("video/*");
        } else {
            intent.setType("*/*");
        }
        Activity activity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        if (activity == null) return;
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }

    public static void shareFilePath(String path) {
        shareFile(new File(path));
    }

    /**
     * Takes a raw list holding File or String entries and skips anything else. Example: ["a.jpg",
     * 42, File("b.mp4")] leaves two files and uses the multiple-file path.
     */
    public static void shareFiles(List files) {
        if (files == null || files.isEmpty()) return;

        ArrayList<File> fileList = new ArrayList<>();
        for (Object obj : files) {
            if (obj instanceof File) {
                fileList.add((File) obj);
            } else if (obj instanceof String) {
                fileList.add(new File((String) obj));
            }
        }

        if (fileList.isEmpty()) return;

        // 如果只有一个文件，使用单文件分享
        File firstFile = fileList.get(0);
        if (fileList.size() == 1) {
            shareFile(firstFile);
            return;
        }

        // 多个文件使用 ACTION_SEND_MULTIPLE
        ArrayList<Uri> uriList = new ArrayList<>();
        for (File file : fileList) {
            Uri uri = UriUtils.file2Uri(file);
            uriList.add(uri);
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // 设置MIME类型
        if (FileHelper.isImageFile(firstFile.getPath())) {
            intent.setType("image/*");
        } else {
            intent.setType("*/*");
        }

        Activity activity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        if (activity == null) return;
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }

    public static void shareUri(Uri content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, content);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String file = content.getPath();
        if (file == null) intent.setType("*/*");
        else if (FileHelper.isImageFile(file)) {
            intent.setType("image/*");
        } else if (FileHelper.isVideoFile(file)) {
            intent.setType("video/*");
        } else {
            intent.setType("*/*");
        }
        Activity activity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        if (activity == null) return;
        activity.startActivity(Intent.createChooser(intent, "分享到"));

    }
}
