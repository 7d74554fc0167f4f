/*
 * Checks, requests and follows up Android runtime permissions for an activity, and picks the media
 * or storage permissions that fit the running OS and the app's target SDK. A caller gets the
 * shared instance and calls requestPermissions or requestPermissionsWithRationale, which store the
 * callback and the settings flag. The activity must then forward its onRequestPermissionsResult
 * here, and that method reports through the stored callback or, when the flag is set, shows a
 * settings dialog whose buttons also report through it. The callback, dialog, flag and last denied
 * index belong to the instance and are overwritten by each request, so only one request should be
 * pending at a time.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class PermissionHelper {
    /**
     * Set by each request and replaced by the next one, so an earlier caller gets no result once a
     * newer request starts.
     */
    public PermissionCallback callback;
    /**
     * Reused by showSettingsDialog while non-null; dismissDialog cancels and clears it, so the
     * next call builds a fresh dialog with the new text.
     */
    public androidx.appcompat.app.AlertDialog rationaleDialog;
    /**
     * Created lazily by getInstance without synchronization, so the first call should come from a
     * single thread such as the main thread.
     */
    public static PermissionHelper instance;
    /**
     * onRequestPermissionsResult compares against this to recognise its own results and returns
     * false for any other code.
     */
    public final int requestCode = 728;
    /**
     * When true, a denial shows the settings dialog instead of calling onDenied right away.
     */
    public boolean openSettingsOnDeny = false;
    /**
     * Position in grantResults of the first denied permission, which onDialogLater reports later;
     * a request where everything is granted leaves the old value unchanged.
     */
    public int deniedIndex = -1;

    public PermissionHelper() {
    }

    /**
     * Null and empty arrays both give true; the loop stops at the first permission that is not
     * granted.
     */
    public static boolean hasPermissions(Activity activity, @Nullable String[] permissions) {
        if (permissions == null) return true;
        boolean result = true;
        for (String it : permissions) {
            if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * Example: an Android 14 device with targetSdk 34 gets the two READ_MEDIA permissions, while
     * the same device with targetSdk 32 falls to the else branch and gets READ_EXTERNAL_STORAGE;
     * every branch replaces the initial empty array.
     */
    public static String[] getMediaPermissions(Context context) {
        String[] temp = {};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            // android 13 （targetSdk >= 33 && android 13 运行）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU + 1) {
                // android 14
                temp = new String[]{Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.READ_MEDIA_IMAGES,};
            } else {
                // android 13
                temp = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            }
        } else {
            // android 12 以下 及 TargetSDK < 33 （android 13 运行）
            temp = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return temp;
    }

    /**
     * Returns null on API 29 and above; hasPermissions and requestPermissions treat null as
     * nothing to ask for, so the callback goes straight to onGranted.
     */
    public static String[] getWritePermissions(Context context) {
        String[] temp = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // android 10 以下需要写权限
            temp = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return temp;
    }

    /**
     * 是否可以打开摄像头
     */
    public static boolean isCameraAvailable() {
        // Availability is tested by actually opening the camera and writing its parameters back;
        // any exception counts as unavailable, and a camera that did open is released either way.
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return isCanUse;
    }

    /**
     * Reads a private field of the opened camera by reflection; if opening, the field lookup or
     * the read throws, the method returns true, so failures are reported as permission present.
     */
    @SuppressLint("PrivateApi")
    public static boolean hasCameraPermission() {
        android.hardware.Camera camera = null;
        try {
            camera = android.hardware.Camera.open();
            Field meth = camera.getClass().getDeclaredField("mHasPermission");
            meth.setAccessible(true);
            Boolean value = (Boolean) meth.get(camera);
            camera.release();
            return value;
        } catch (Exception e) {
            if (camera != null) {
                try {
                    camera.release();
                } catch (Exception exception) {
                }
            }
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Safe to call when no dialog exists; clearing the field lets showSettingsDialog build a new
     * dialog next time.
     */
    public final void dismissDialog() {
        if (rationaleDialog != null) {
            rationaleDialog.cancel();
            rationaleDialog = null;
        }
    }

    /**
     * @param permissions 权限组
     * @param callback    回调
     */
    public void requestPermissions(Activity activity, @Nullable String[] permissions,
                                   @NonNull PermissionCallback callback) {
        // Same as the rationale variant with openSettingsOnDeny false, so a denial goes straight
        // to onDenied.
        requestPermissionsWithRationale(activity, permissions, false, callback);
    }

    public void requestPermissionsWithRationale(Activity activity, @Nullable String[] permissions
            , boolean openSettingsOnDeny, @NonNull PermissionCallback callback) {
        // Stored before the check because onRequestPermissionsResult reads these fields later,
        // when the system delivers the answer.
        this.openSettingsOnDeny = openSettingsOnDeny;
        this.callback = callback;

        List<String> deniedPermissions = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                // 返回值:PackageManager.PERMISSION_GRANTED（值为：0） 表示已获取；PackageManager.PERMISSION_DENIED（值为：-1） 表示没有
                int res = ContextCompat.checkSelfPermission(activity, permission);
                if (res != PackageManager.PERMISSION_GRANTED) { // 未获取该权限
                    deniedPermissions.add(permission);
                }
            }
        }

        // If any permission is missing, the whole input array is requested, not just the missing
        // ones, so result indices match the caller's array; if none is missing (including a null
        // or empty array), onGranted runs synchronously before this method returns.
        if (!deniedPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            callback.onGranted();
        }
    }

    /**
     * Positive-button handler: opens this app's details page in system settings; dialog and which
     * are not used. onSettingsOpened fires only when finishOnAbort is true, which showDialog
     * always passes.
     */
    public final void openAppSettings(Activity activity, boolean finishOnAbort, DialogInterface dialog, int which) {
        dismissDialog();

        // 只打开app的权限设置
        Uri uri = Uri.parse("package:" + activity.getPackageName()); // 类型 URI
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        activity.startActivity(intent);

        if (finishOnAbort) {
            if (callback != null) {
                callback.onSettingsOpened();
            }
        }
    }

    /**
     * Negative-button handler: reports onDenied with continueAsk true and the index saved by the
     * last onRequestPermissionsResult.
     */
    public final void onDialogLater(boolean finishOnAbort, DialogInterface dialog, int which) {
        dismissDialog();
        if (finishOnAbort) {
            if (callback != null) {
                callback.onDenied(true, deniedIndex);
            }
        }
    }

    /**
     * Returns true when the request code is this helper's, meaning the result was consumed.
     * Example: grantResults {0, -1, -1} sets deniedIndex to 1 and either shows the dialog or calls
     * onDenied(false, 1); only the first denial is reported and onGranted is not called.
     */
    public boolean onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
                                              @NonNull int[] grantResults) {
        if (this.requestCode == requestCode) {
            // An empty grantResults means the request was interrupted, so it is reported as denied.
            if (grantResults.length == 0) {
                if (callback != null) {
                    callback.onDenied(false, -1);
                }
                return true;
            }
            boolean isAllGranted = true;
            for (int i = 0, len = grantResults.length; i < len; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedIndex = i;
                    isAllGranted = false;
                    // 显示对话框，提示用户开启权限
                    if (openSettingsOnDeny) {
                        showPermissionDeniedDialog(activity);
                    } else {
                        if (callback != null) {
                            callback.onDenied(false, i);
                        }
                    }
                    // Stopping here means one denial triggers at most one dialog or one onDenied
                    // call.
                    break;
                }
            }
            if (isAllGranted) {
                if (callback != null) {
                    callback.onGranted();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public void showPermissionDeniedDialog(Activity activity) {
        // Passes finishOnAbort true, so both dialog buttons end in a callback.
        showDialog(activity, "提示", "权限被禁用了，请手动授予");
    }

    public void showDialog(Activity activity, @Nullable String title, @Nullable String msg) {
        showSettingsDialog(activity, title, msg, true);
    }

    public void showSettingsDialog(Activity activity, @Nullable String title, @Nullable String msg,
                                   boolean finishOnAbort) {
        // An existing dialog is shown again with its old title, message and button actions, even
        // if different arguments are passed now.
        if (rationaleDialog == null) {
            rationaleDialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton("去设置", (dialog, which) -> openAppSettings(activity, finishOnAbort, dialog, which))
                    .setNegativeButton("稍后", (dialog, which) -> onDialogLater(finishOnAbort, dialog, which))
                    .create();
        }
        // getButton returns the dialog's buttons only after show, which is why the colours are set
        // after this call.
        rationaleDialog.show();
        // 修改颜色
        rationaleDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF7BC0B9);
        rationaleDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFFAAAAAA);
    }

    /**
     * After one request the caller gets onGranted, onDenied, or the settings dialog; with the
     * dialog, the button pressed decides between onSettingsOpened and onDenied.
     */
    public interface PermissionCallback {
        // 全部权限已授予
        void onGranted();

        // 已跳转到应用设置页
        void onSettingsOpened();

        /**
         * 权限被拒绝
         * @param continueAsk 是否由提示对话框的“稍后”触发
         * @param permissionIndex 被拒绝权限的下标，未记录时为-1
         */
        void onDenied(boolean continueAsk, int permissionIndex);
    }

    /**
     * No-op implementation for callers that want none of the outcomes.
     */
    public static class EmptyPermissionCallback implements PermissionCallback {
        @Override
        public void onGranted() {
        }

        @Override
        public void onSettingsOpened() {
        }

        @Override
        public void onDenied(boolean continueAsk, int permissionIndex) {

        }

    }
}
