/*
 * Wraps runtime permission requests for storage, camera and album access in one pattern. Each
 * request fills in default texts for any null argument and shows an explanation dialog at the top
 * of the screen only if the permissions are not yet held. It then asks through PermissionHelper
 * and dismisses that dialog in every result callback. A success calls the Callback with true
 * through invokeGranted, a non-permanent denial mostly shows PermissionHelper's settings dialog,
 * and a permanent denial returns quietly. confirmCollect is a separate yes/no dialog.
 */
package app.support;

import app.util.PermissionHelper;
import app.util.ScreenUtils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.annotation.Nullable;

import callback.Callback;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.RomUtils;
import com.kongzue.dialog.v3.MessageDialog;

public final class PermissionDialogs {

    /**
     * Creates, shows and returns the explanation dialog. Callers keep the returned Dialog so they
     * can dismiss it when the permission result arrives.
     */
    public static Dialog createPermissionDialog(Activity activity, String title, String message) {
        // The layout is built in code: a white vertical column, padded 20dp left and right and
        // 12dp top and bottom, holding a bold 18sp title over a 15sp message.
        LinearLayoutCompat root = new LinearLayoutCompat(activity);
        root.setOrientation(LinearLayoutCompat.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                activity.getResources().getDisplayMetrics());
        int paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                activity.getResources().getDisplayMetrics());
        root.setPadding(paddingH, paddingV, paddingH, paddingV);

        AppCompatTextView tvTitle = new AppCompatTextView(activity);
        tvTitle.setText(title);
        // Both texts are selectable, so they can be copied.
        tvTitle.setTextIsSelectable(true);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(tvTitle);

        AppCompatTextView tvMessage = new AppCompatTextView(activity);
        tvMessage.setText(message);
        tvMessage.setTextIsSelectable(true);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvMessage.setTextColor(0xFF363636);
        root.addView(tvMessage);

        // addView gave the message LinearLayoutCompat.LayoutParams, so the cast holds. The 6dp top
        // margin separates the message from the title.
        LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams) tvMessage.getLayoutParams();
        params.setMargins(0, ScreenUtils.dpToPx(6), 0, 0);
        tvMessage.setLayoutParams(params);

        Dialog dialog = new Dialog(activity);
        // The dialog is cancelable, so back or an outside tap can close it early, and the later
        // dismiss calls then act on an already closed dialog.
        dialog.setCancelable(true);
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.show();

        // The root has layout params only after setContentView has attached it. Its width becomes
        // the screen width minus 40dp, so a 1080px screen at density 3 gives 1080 - 120 = 960px.
        ViewGroup.LayoutParams rootParams = root.getLayoutParams();
        rootParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40);
        root.setLayoutParams(rootParams);
        return dialog;
    }

    public static void requestStoragePermission(AppCompatActivity activity, @Nullable String title,
            @Nullable String message, @Nullable String buttonText, @Nullable String deniedMessage,
            Callback<Boolean> callback) {
        // Each null argument falls back to a built-in default, so callers may pass null for any
        // text.
        String finalTitle = title == null ? "\u76f8\u518c\uff08\u5b58\u50a8\uff09\u6743\u9650" : title;
        String finalMessage = message == null ? "\u201c\u4e66\u6cd5\u5b57\u5178\u5927\u5168\u201d\u9700\u8981\u5f00\u542f\u5b58\u50a8\u6743\u9650\uff0c\u52a0\u8f7d\u76f8\u518c\u56fe\u7247\u4e3a\u60a8\u88c5\u88f1" : message;
        String finalButtonText = buttonText == null ? "\u6743\u9650\u7533\u8bf7" : buttonText;
        String finalDeniedMessage = deniedMessage == null ? "\u672a\u53d6\u5f97\u6743\u9650\u65e0\u6cd5\u52a0\u8f7d\u76f8\u518c\u56fe\u7247\u8fdb\u884c\u88c5\u88f1\uff0c\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e-\u4e66\u6cd5\u5b57\u5178\u5927\u5168-\u6743\u9650\uff0c\u6253\u5f00\u5b58\u50a8\u6743\u9650" : deniedMessage;

        // The permission list comes from getMediaPermissions. The explanation dialog is created
        // only if some of these permissions are missing, so dialog stays null when everything is
        // already granted.
        String[] permissions = PermissionHelper.getMediaPermissions(activity);
        Dialog dialog = PermissionHelper.hasPermissions(activity, permissions) ? null
                : createPermissionDialog(activity, finalTitle, finalMessage);

        // The anonymous callback captures dialog and the final texts, which is why they are held
        // in effectively final locals.
        PermissionHelper.getInstance().requestPermissions(activity, permissions,
                new PermissionHelper.EmptyPermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The dialog is dismissed first, so the explanation never outlives the
                        // request.
                        if (dialog != null) dialog.dismiss();
                        callback.invoke(true);
                    }

                    @Override
                    public void onDenied(boolean foreverDenied, int grantedCount) {
                        if (dialog != null) dialog.dismiss();
                        // A permanent denial ends here without invoking the callback, so callers
                        // get no false result.
                        if (foreverDenied) return;
                        // Partial photo access is enough to pick images
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU
                                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
                            invokeGranted(activity, callback);
                            return;
                        }
                        // Otherwise the button text and denied message are passed to
                        // PermissionHelper's settings dialog.
                        PermissionHelper.getInstance().showDialog(activity,
                                finalButtonText, finalDeniedMessage);
                    }
                });
    }

    /**
     * This is the single exit for successful requests. The activity argument is not used, and the
     * callback always receives true.
     */
    public static void invokeGranted(AppCompatActivity activity, Callback<Boolean> callback) {
        callback.invoke(true);
    }

    public static void requestCameraPermission(AppCompatActivity activity, @Nullable String title,
            @Nullable String message, @Nullable String buttonText, @Nullable String deniedMessage,
            Callback<Boolean> callback) {
        // Same defaulting as the storage request, with camera-specific texts.
        String finalTitle = title == null ? "\u76f8\u673a\u6743\u9650" : title;
        String finalMessage = message == null ? "\u201c\u4e66\u6cd5\u5b57\u5178\u5927\u5168\u201d\u9700\u8981\u4f7f\u7528\u76f8\u673a\u4e3a\u60a8\u62cd\u7167\u88c5\u88f1\uff0c\u4e0d\u5f00\u542f\u5c06\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u8be5\u529f\u80fd" : message;
        String finalButtonText = buttonText == null ? "\u6743\u9650\u7533\u8bf7" : buttonText;
        String finalDeniedMessage = deniedMessage == null ? "\u60a8\u62d2\u7edd\u4e86\u6388\u6743\u76f8\u673a\u6743\u9650\uff0c\u5c06\u4e0d\u80fd\u6b63\u5e38\u4f7f\u7528\u62cd\u7167\u88c5\u88f1\u529f\u80fd\uff0c\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e-\u4e66\u6cd5\u5b57\u5178\u5927\u5168-\u6743\u9650\uff0c\u6253\u5f00\u76f8\u673a\u6743\u9650" : deniedMessage;

        String[] permissions = new String[]{Manifest.permission.CAMERA};
        Dialog dialog = PermissionHelper.hasPermissions(activity, permissions) ? null
                : createPermissionDialog(activity, finalTitle, finalMessage);

        PermissionHelper.getInstance().requestPermissions(activity, permissions,
                new PermissionHelper.EmptyPermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Every outcome first closes the explanation dialog, if one was shown.
                        if (dialog != null) dialog.dismiss();
                        // Some ROMs report the grant without actually allowing camera use
                        if (RomUtils.isVivo()) {
                            if (PermissionHelper.isCameraAvailable()) {
                                invokeGranted(activity, callback);
                            } else {
                                PermissionHelper.getInstance().showDialog(activity,
                                        finalButtonText, finalDeniedMessage);
                            }
                        } else if (RomUtils.isOppo() || RomUtils.isMeizu()) {
                            if (PermissionHelper.hasCameraPermission()) {
                                invokeGranted(activity, callback);
                            } else {
                                PermissionHelper.getInstance().showDialog(activity,
                                        finalButtonText, finalDeniedMessage);
                            }
                        } else {
                            invokeGranted(activity, callback);
                        }
                    }

                    @Override
                    public void onDenied(boolean foreverDenied, int grantedCount) {
                        if (dialog != null) dialog.dismiss();
                        if (foreverDenied) return;
                        // With grantedCount above zero, nothing happens: neither the dialog nor
                        // the callback.
                        if (grantedCount == 0) {
                            PermissionHelper.getInstance().showDialog(activity,
                                    finalButtonText, finalDeniedMessage);
                        }
                    }
                });
    }

    public static void requestAlbumPermission(AppCompatActivity activity, @Nullable String title,
            @Nullable String message, @Nullable String buttonText, @Nullable String deniedMessage,
            Callback<Boolean> callback) {
        // The default title matches the storage request's, while the message and denied texts are
        // album-specific.
        String finalTitle = title == null ? "\u76f8\u518c\uff08\u5b58\u50a8\uff09\u6743\u9650" : title;
        String finalMessage = message == null ? "\u201c\u4e66\u6cd5\u5b57\u5178\u5927\u5168\u201d\u9700\u8981\u5f00\u542f\u5b58\u50a8\u6743\u9650\uff0c\u4e3a\u60a8\u4fdd\u5b58\u56fe\u7247\u5230\u76f8\u518c" : message;
        String finalButtonText = buttonText == null ? "\u6743\u9650\u7533\u8bf7" : buttonText;
        String finalDeniedMessage = deniedMessage == null ? "\u672a\u53d6\u5f97\u6743\u9650\u65e0\u6cd5\u4e3a\u60a8\u4fdd\u5b58\u56fe\u7247\u5230\u76f8\u518c\uff0c\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e-\u4e66\u6cd5\u5b57\u5178\u5927\u5168-\u6743\u9650\uff0c\u6253\u5f00\u5b58\u50a8\u6743\u9650" : deniedMessage;

        // The permission set comes from getWritePermissions, and the explanation appears only if
        // part of it is missing.
        String[] permissions = PermissionHelper.getWritePermissions(activity);
        Dialog dialog = PermissionHelper.hasPermissions(activity, permissions) ? null
                : createPermissionDialog(activity, finalTitle, finalMessage);

        PermissionHelper.getInstance().requestPermissions(activity, permissions,
                new PermissionHelper.EmptyPermissionCallback() {
                    @Override
                    public void onGranted() {
                        // A full grant reports success directly, with no ROM-specific recheck as
                        // the camera flow has.
                        if (dialog != null) dialog.dismiss();
                        invokeGranted(activity, callback);
                    }

                    @Override
                    public void onDenied(boolean foreverDenied, int grantedCount) {
                        if (dialog != null) dialog.dismiss();
                        if (foreverDenied) return;
                        // Zero granted shows the settings dialog, while exactly one granted counts
                        // as enough and reports success; other counts do nothing.
                        if (grantedCount == 0) {
                            PermissionHelper.getInstance().showDialog(activity,
                                    finalButtonText, finalDeniedMessage);
                        } else if (grantedCount == 1) {
                            invokeGranted(activity, callback);
                        }
                    }
                });
    }

    /** Same as requestCameraPermission. */
    public static void requestCamera(AppCompatActivity activity, @Nullable String title,
            @Nullable String message, @Nullable String buttonText, @Nullable String deniedMessage,
            Callback<Boolean> callback) {
        requestCameraPermission(activity, title, message, buttonText, deniedMessage, callback);
    }

    /**
     * Asks the user to confirm collecting; the callback gets true for OK and false for cancel.
     */
    public static void confirmCollect(AppCompatActivity activity, Callback<Boolean> callback) {
        // Both buttons report their choice through the callback and return false from their
        // listener; the dialog texts are fixed.
        MessageDialog.build(activity)
                .setTitle("提示")
                .setMessage("收藏？")
                .setOkButton("确定", (dialog, v) -> {
                    callback.invoke(true);
                    return false;
                })
                .setCancelButton("取消", (dialog, v) -> {
                    // Cancel reports false, the only path in this class that hands false to a
                    // callback.
                    callback.invoke(false);
                    return false;
                })
                .show();
    }
}
