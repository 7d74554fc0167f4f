/*
 * Starts system pickers and the camera for a host Activity or Fragment and turns their results
 * into file paths. Each public entry first goes through withStorage or withCamera, which run the
 * launch only once permission is granted. The launch builds an intent and starts it through a
 * Starter, so the result returns to the right host. handleActivityResult recognises the four
 * request codes, converts content or file URIs to paths and hands them to onFile or onFiles,
 * falling back to the other callback when one is null. A launch sets photoFile and maxCount and
 * the matching result reads them, so a result must go to the same helper that started it.
 */
package app.support;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;
import java.util.ArrayList;

import app.util.AppLog;
import app.util.FileHelper;
import callback.Callback;

/**
 * Picks pictures for a screen: album pick, camera shot, multi-image / multi-video pick. The
 * screen forwards onActivityResult to handleActivityResult; picked items arrive as file paths,
 * one through onFile, several through onFiles. Storage/camera permission is asked first through
 * PermissionDialogs with the texts given (null = PermissionDialogs' own text).
 */
public class ActivityResultHelper {

    private static final String TAG = "ActivityResultHelper";

    /**
     * Results are matched only by these codes; any other request the host starts with one of them
     * would be taken as this helper's.
     */
    public static final int REQUEST_ALBUM = 0x5A01;
    public static final int REQUEST_CAMERA = 0x5A02;
    public static final int REQUEST_MULTI_IMAGE = 0x5A03;
    public static final int REQUEST_MULTI_VIDEO = 0x5A04;

    /**
     * Hides whether startActivityForResult is called on an Activity or a Fragment, so the result
     * comes back to that host's onActivityResult.
     */
    private interface Starter {
        void start(Intent intent, int requestCode);
    }

    public final Activity activity;
    @Nullable
    public final Callback<String> onFile;
    @Nullable
    public final Callback<ArrayList<String>> onFiles;
    /** The file the camera writes the pending shot into. */
    @Nullable
    public File photoFile;
    /** Most items a multi pick passes on. */
    public int maxCount = Integer.MAX_VALUE;

    public ActivityResultHelper(Activity activity, @Nullable Callback<String> onFile) {
        this(activity, onFile, null);
    }

    public ActivityResultHelper(Activity activity, @Nullable Callback<String> onFile,
                                @Nullable Callback<ArrayList<String>> onFiles) {
        this.activity = activity;
        this.onFile = onFile;
        this.onFiles = onFiles;
    }

    private static Starter starter(Activity activity) {
        return activity::startActivityForResult;
    }

    private static Starter starter(Fragment fragment) {
        return fragment::startActivityForResult;
    }

    /** Runs action once the permission is held (directly when the host is no AppCompatActivity). */
    private static void withStorage(Activity host, String title, String message, String buttonText,
                                    String deniedMessage, Runnable action) {
        if (host instanceof AppCompatActivity) {
            PermissionDialogs.requestStoragePermission((AppCompatActivity) host, title, message, buttonText,
                    deniedMessage, granted -> {
                        // A denied or null answer drops the action without telling the caller.
                        if (Boolean.TRUE.equals(granted)) action.run();
                    });
        } else {
            // Hosts that are not an AppCompatActivity launch straight away, with no permission
            // request.
            action.run();
        }
    }

    private static void withCamera(Activity host, String title, String message, String buttonText,
                                   String deniedMessage, Runnable action) {
        if (host instanceof AppCompatActivity) {
            PermissionDialogs.requestCameraPermission((AppCompatActivity) host, title, message, buttonText,
                    deniedMessage, granted -> {
                        if (Boolean.TRUE.equals(granted)) action.run();
                    });
        } else {
            action.run();
        }
    }

    // ---- single image from the album ----

    public void pickFromAlbum(Activity host, @Nullable String title, @Nullable String message,
                              @Nullable String buttonText, @Nullable String deniedMessage) {
        // The launch runs later, in the permission callback, so returning from here does not mean
        // a picker opened.
        withStorage(host, title, message, buttonText, deniedMessage, () -> startAlbum(starter(host)));
    }

    /** Album pick without the permission explanation. */
    public void pickImage(Activity host) {
        startAlbum(starter(host));
    }

    private void startAlbum(Starter starter) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(starter, intent, REQUEST_ALBUM);
    }

    // ---- camera ----

    public void takePhoto(Activity host, @Nullable String title, @Nullable String message,
                          @Nullable String buttonText, @Nullable String deniedMessage) {
        withCamera(host, title, message, buttonText, deniedMessage, () -> startCamera(starter(host)));
    }

    public void takePhoto(Fragment host, @Nullable String title, @Nullable String message,
                          @Nullable String buttonText, @Nullable String deniedMessage) {
        // The permission is asked through the Fragment's Activity (requireActivity throws if the
        // Fragment is detached), but the camera is started from the Fragment itself.
        withCamera(host.requireActivity(), title, message, buttonText, deniedMessage,
                () -> startCamera(starter(host)));
    }

    private void startCamera(Starter starter) {
        // The camera writes into a "camera" folder of the app cache. If that folder cannot be
        // created, no shot is started and no callback is called.
        File dir = new File(FileHelper.getCacheSubdirectory(activity, "camera"));
        if (!dir.exists() && !dir.mkdirs()) {
            AppLog.logError(TAG, "cannot create " + dir);
            return;
        }
        // Each shot gets a new name from the current time in ms, so earlier shots are not
        // overwritten; handleActivityResult reads this file back.
        photoFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = FileHelper.getFileUri(activity, photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the shot through the URI and read it back.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(starter, intent, REQUEST_CAMERA);
    }

    /** Starts another camera shot for the same result callback (the "again" button). */
    public void exit(Activity host) {
        // Null texts leave PermissionDialogs to its own wording; photoFile is replaced by the new
        // shot's file.
        takePhoto(host, null, null, null, null);
    }

    // ---- several images / videos ----

    /**
     * Picks up to max images; the list goes to onFiles. The flag's meaning is not evident from the
     * callers and does not change the pick.
     */
    public void pickImages(Activity host, int max, boolean flag, @Nullable String title,
                           @Nullable String message, @Nullable String buttonText, @Nullable String deniedMessage) {
        // Set before the permission is asked, so it also holds when the pick starts later.
        maxCount = max;
        withStorage(host, title, message, buttonText, deniedMessage,
                () -> startMulti(starter(host), "image/*", REQUEST_MULTI_IMAGE));
    }

    public void pickImages(Fragment host, int max, boolean flag, @Nullable String title,
                           @Nullable String message, @Nullable String buttonText, @Nullable String deniedMessage) {
        maxCount = max;
        withStorage(host.requireActivity(), title, message, buttonText, deniedMessage,
                () -> startMulti(starter(host), "image/*", REQUEST_MULTI_IMAGE));
    }

    public void pickVideos(Activity host, int max, boolean flag, @Nullable String title,
                           @Nullable String message, @Nullable String buttonText, @Nullable String deniedMessage) {
        maxCount = max;
        withStorage(host, title, message, buttonText, deniedMessage,
                () -> startMulti(starter(host), "video/*", REQUEST_MULTI_VIDEO));
    }

    public void pickVideos(Fragment host, int max, boolean flag, @Nullable String title,
                           @Nullable String message, @Nullable String buttonText, @Nullable String deniedMessage) {
        maxCount = max;
        withStorage(host.requireActivity(), title, message, buttonText, deniedMessage,
                () -> startMulti(starter(host), "video/*", REQUEST_MULTI_VIDEO));
    }

    private void startMulti(Starter starter, String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The picker itself has no count limit, so the cap is applied in deliverMany.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        start(starter, intent, requestCode);
    }

    /**
     * Asks for the permission with the texts given, then opens the camera (camera = true) or the
     * album.
     */
    public void showPermissionDialog(Activity host, boolean camera, @Nullable String title,
                                     @Nullable String message, @Nullable String buttonText,
                                     @Nullable String deniedMessage) {
        if (camera) {
            takePhoto(host, title, message, buttonText, deniedMessage);
        } else {
            pickFromAlbum(host, title, message, buttonText, deniedMessage);
        }
    }

    private void start(Starter starter, Intent intent, int requestCode) {
        try {
            starter.start(intent, requestCode);
        } catch (RuntimeException e) {
            AppLog.logError(TAG, "cannot start picker: " + e);
        }
    }

    // ---- results ----

    /** True when the result belonged to this helper (the callbacks have then been called on success). */
    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Returns true for every code of its own, even when the user cancelled or nothing
        // resolved, so the host need not pass the result on.
        switch (requestCode) {
            case REQUEST_ALBUM:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    deliverOne(toPath(data.getData()));
                }
                return true;
            case REQUEST_CAMERA:
                // An empty or missing file counts as no shot, e.g. when the camera was left
                // without taking one.
                if (resultCode == Activity.RESULT_OK && photoFile != null && photoFile.length() > 0) {
                    deliverOne(photoFile.getAbsolutePath());
                }
                return true;
            case REQUEST_MULTI_IMAGE:
            case REQUEST_MULTI_VIDEO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    deliverMany(data);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Same as handleActivityResult, under another name.
     */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        return handleActivityResult(requestCode, resultCode, data);
    }

    public boolean handleResult(int requestCode, int resultCode, @Nullable Intent data) {
        return handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * A path that could not be resolved ends silently. With only onFiles set, the path is wrapped
     * in a one-item list.
     */
    private void deliverOne(@Nullable String path) {
        if (path == null) {
            return;
        }
        if (onFile != null) {
            onFile.invoke(path);
        } else if (onFiles != null) {
            ArrayList<String> list = new ArrayList<>();
            list.add(path);
            onFiles.invoke(list);
        }
    }

    private void deliverMany(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        // Several items arrive in ClipData; a single pick may come only through getData.
        ClipData clip = data.getClipData();
        if (clip != null) {
            // Example: with maxCount 3 and five items picked, the first three that resolve are
            // kept; items without a path do not count toward the cap.
            for (int i = 0; i < clip.getItemCount() && paths.size() < maxCount; i++) {
                String path = toPath(clip.getItemAt(i).getUri());
                if (path != null) paths.add(path);
            }
        } else if (data.getData() != null) {
            String path = toPath(data.getData());
            if (path != null) paths.add(path);
        }
        if (paths.isEmpty()) {
            return;
        }
        if (onFiles != null) {
            onFiles.invoke(paths);
        } else if (onFile != null) {
            // With only onFile set, every item after the first is dropped.
            onFile.invoke(paths.get(0));
        }
    }

    @Nullable
    private static String toPath(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        // File URIs already carry the path. Other schemes, such as content, are resolved to a file
        // by UriUtils, giving null when that fails.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = UriUtils.uri2File(uri);
        return file == null ? null : file.getAbsolutePath();
    }
}
