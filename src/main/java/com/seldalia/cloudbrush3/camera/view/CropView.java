/*
 * Hosts an image crop editor built on the uCrop gesture view: attach writes the source bitmap to a
 * cached PNG and loads it, and the bound buttons and wheel drive 90° rotation, free rotation,
 * aspect choice, flips and reset. A flip changes the displayed bitmap at once in a background task
 * and is also recorded as a flag, so cropImage can reapply it to a full-size file before cropping.
 * The loading and busy flags are shared by the transform listener, the button handlers and the
 * visibility hook. Transforms and flips set both flags, the first onFirstShown clears them, and
 * endCrop clears busy after a reset. attach must run before the instance methods that touch the
 * views, since the activity, crop views and listener are set only there. loadImage is given
 * crop_output.png as its destination, and a crop result reaches either the CropListener through
 * cropAndSave or a callback through cropImage.
 */
package com.seldalia.cloudbrush3.camera.view;

import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.ToastUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.component.ucrop.HorizontalProgressWheelView;
import com.seldalia.cloudbrush3.camera.component.ucrop.MCropView;
import com.seldalia.cloudbrush3.camera.component.ucrop.MGestureCropImageView;
import com.seldalia.cloudbrush3.camera.component.ucrop.MOverlayView;

import callback.BiCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import transform.TransformHost;

public class CropView extends FrameLayout {
    /**
     * The wheel's scroll delta is divided by this to get degrees, so a delta of 84 turns the image
     * by 2°.
     */
    public static final int ROTATION_STEP_DIVISOR = 42;

    public MCropView cropView;
    public MGestureCropImageView cropImageView;
    public MOverlayView overlayView;
    public TextView angleText;
    public AppCompatImageButton resetButton;

    public AppCompatActivity activity;
    public CropListener listener;
    /**
     * Set by the first onFirstShown, so that busy is cleared only on the first showing.
     */
    public boolean initialized;
    /**
     * Makes attach run once: later calls return before binding views or loading an image.
     */
    public boolean started;
    /**
     * Set by load, rotate and scale events, by beginCrop, endCrop and flipImage; cleared by
     * onFirstShown and by a successful cropAndSave.
     */
    public boolean loading;
    /**
     * Set by transform events, beginCrop and flipImage; cleared by endCrop and the first
     * onFirstShown, and read through isBusy.
     */
    public boolean busy;

    /**
     * Position in showAspectDialog's item list; it preselects the dialog choice, and reset returns
     * it to 0.
     */
    public int aspectIndex = 0;
    /**
     * Net flip state: each click toggles it, so two clicks cancel out, and cropImage reads both
     * flags to redo the flips on the full-size file.
     */
    public boolean flipHorizontal = false;
    public boolean flipVertical = false;
    /**
     * Width over height of the bitmap given to attach; rotate90 swaps to its reciprocal at quarter
     * turns.
     */
    public float aspectRatio;

    /**
     * Turns crop view events into the loading and busy flags and the angle label; a load failure
     * only logs, dismisses tips and shows a toast.
     */
    public final TransformHost.TransformListener transformListener = new TransformHost.TransformListener() {
        @Override
        public void onLoadStart() {
            loading = true;
            busy = true;
        }

        @Override
        public void onLoadComplete() {

        }

        @Override
        public void onLoadFailure(@NonNull Exception e) {
            setResultError(e);
        }

        @Override
        public void onRotate(float currentAngle) {
            loading = true;
            busy = true;
            setAngleText(currentAngle);
        }

        @Override
        public void onScale(float currentScale) {
            loading = true;
            busy = true;
        }
    };

    public CropView(@NonNull Context context) {
        this(context, null);
    }

    public CropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without attaching and then added, so the layout's root becomes this frame's
        // only child.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.view_crop, this, false);

        addView(view);
    }

    /**
     * getBitmap supplies the source image to attach when no bitmap is passed, and to reset;
     * onCropped gets the saved result from cropAndSave.
     */
    public interface CropListener {
        //裁剪后
        void onCropped(Uri uri);

        Bitmap getBitmap();
    }

    public boolean isBusy() {
        return busy;
    }

    public void attach(AppCompatActivity activity, @Nullable Bitmap bmp, MCropView cropView, CropListener listener) {
        if (started)
            return;

        started = true;
        this.activity = activity;

        // Falls back to the listener's bitmap; if both are null, reading its width below throws
        // inside the try and is only logged.
        if (bmp == null) {
            bmp = listener != null ? listener.getBitmap() : null;
        }

        this.cropView = cropView;
        // Whenever the crop view reports that the picture will change, beginCrop marks loading and
        // busy.
        this.cropView.setOnPicWillChangeListener(this::beginCrop);

        this.listener = listener;
        this.cropImageView = cropView.getCropImageView();
        this.overlayView = cropView.getOverlayView();
        cropImageView.setTransformImageListener(transformListener);

        bindButtons();
        bindRotateWheel();

        // Starts in freestyle mode 2 with scaling on and gesture rotation off, so rotation comes
        // only from the wheel and the 90° button.
        overlayView.setFreestyleCropMode(2);
        cropImageView.setScaleEnabled(true);
        cropImageView.setRotateEnabled(false);

        try {
            Uri inputUri = Uri.fromFile(getInputFile(this.activity));
            Uri destUri = Uri.fromFile(new File(FileHelper.getCacheSubdirectory(this.activity, "crop_view"), "crop_output.png"));
            this.aspectRatio = ((float) bmp.getWidth()) / bmp.getHeight();
            // crop_input.png must be written before loadImage reads the same URI.
            saveSourceBitmap(this.activity, bmp);
            cropImageView.loadImage(inputUri, destUri, 100000, 100000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap getSrcBitmap() {
        if (listener == null) return null;
        return listener.getBitmap();
    }

    public boolean isLoading() {
        return loading;
    }

    public final void beginCrop() {
        loading = true;
        busy = true;
    }

    /**
     * Posted by reset so it runs after the reset work; it clears busy but leaves loading true.
     */
    public final void endCrop() {
        loading = true;
        busy = false;
    }

    /**
     * OK handler of the discard dialog from resetWithConfirm; it resets and returns false.
     */
    public final boolean onDiscardConfirmed(BaseDialog baseDialog, View v) {
        reset();
        return false;
    }

    /**
     * Posted from setVisibility on every VISIBLE; each run clears loading, and only the first also
     * clears busy.
     */
    public final void onFirstShown() {
        if (!initialized) {
            initialized = true;
            busy = false;
        }
        loading = false;
    }

    public final void onRotate90Click(View v) {
        rotate90();
    }

    public final void onResetClick(View v) {
        resetWithConfirm(true);
    }

    public final void onAspectClick(View v) {
        showAspectDialog();
    }

    public final void onFlipHorizontalClick(View v) {
        flipHorizontal = !flipHorizontal;
        // The flag is toggled first and then the displayed bitmap is flipped; the crop input file
        // is only flipped later by cropImage.
        flipImage(1, 0);
    }

    public final void onFlipVerticalClick(View v) {
        flipVertical = !flipVertical;
        flipImage(0, 1);
    }

    /**
     * Index 0 keeps freestyle mode 2 with no target ratio, as attach sets up; any other index
     * fixes the ratio from aspectRatioFor with mode 0. Either way the image is then moved to fill
     * the crop bounds.
     */
    public final void onAspectSelected(DialogInterface dialog, int which) {
        aspectIndex = which;
        dialog.cancel();

        if (which == 0) {
            overlayView.setFreestyleCropMode(2);
        } else {
            cropImageView.setTargetAspectRatio(aspectRatioFor(which));
            overlayView.setFreestyleCropMode(0);
        }

        cropImageView.setImageToWrapCropBounds();
    }

    /**
     * Clears both flip flags before checking the bitmap, so a missing listener bitmap leaves the
     * flags cleared while the image stays as it is.
     */
    public void reset() {
        flipHorizontal = false;
        flipVertical = false;
        Bitmap bitmap = getSrcBitmap();
        if (bitmap == null) {
            ToastUtils.show("图片已损坏，请退出重新编辑");
            return;
        }

        try {
            saveSourceBitmap(activity, bitmap);
            setSourceBitmap(bitmap);
            cropImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        aspectIndex = 0;
        cropView.reset();
        // endCrop is queued rather than called, so busy is cleared only after the current UI work.
        post(this::endCrop);
    }

    /**
     * With confirm set, a non-cancelable dialog asks first and only its OK runs reset; the cancel
     * button has no listener.
     */
    public void resetWithConfirm(boolean confirm) {
        if (confirm) {
            showConfirmDialog("提示",
                    "是否放弃所有裁剪与旋转？",
                    this::onDiscardConfirmed,
                    "确定",
                    null,
                    "取消");
        } else {
            reset();
        }
    }

    /**
     * Snaps to the nearest quarter toward zero, then steps one more quarter negative: at 45°,
     * 45.001/90 truncates to 0, rotateDeg becomes -90, and postRotate(-135) lands on -90; at -90°,
     * -90.001/90 truncates to -1, giving -180 and a step of -90.
     */
    public final void rotate90() {
        // 当前角度按90取整（向零截断）后再减90
        float currentAngle = cropImageView.getCurrentAngle();
        double deviation = 0.001;
        // The 0.001 nudge away from zero keeps an angle a hair short of a multiple of 90 from
        // falling a step: 89.9996 becomes 90.0006, which divided by 90 truncates to 1, so 90.
        int rotateDeg = ((int) ((currentAngle > 0 ? currentAngle + deviation : currentAngle - deviation) / 90)) * 90;
        int base = 90;

        rotateDeg -= base;

        // 如果不需要对边互换则不用换
        float targetRatio = Math.abs(rotateDeg) == 90 || Math.abs(rotateDeg) == 270 ? 1 / aspectRatio : aspectRatio;

        // 放大一点
        cropImageView.zoomInImage(0.001f);
        // 本步旋转角度
        cropImageView.postRotate(rotateDeg - currentAngle);
        // At ±90 or ±270 the frame takes the reciprocal ratio, so a 4:3 source (1.333) gets 0.75;
        // at -180 or -360 it keeps aspectRatio.
        cropImageView.setTargetAspectRatio(targetRatio);
        cropImageView.setImageToWrapCropBounds(false);
        cropImageView.cancelAllAnimations();
    }

    private void setAngleText(float angle) {
        if (angleText != null) {
            // One decimal in the default locale, so 12.34 shows as "12.3°".
            angleText.setText(String.format(Locale.getDefault(), "%.1f°", angle));
        }
    }

    /**
     * Shared by load and crop failures: logs the error, dismisses tips and shows a short toast.
     */
    private void setResultError(Throwable throwable) {
        throwable.printStackTrace();
        dismissTip();
        Toast.makeText(activity, "图片初始化失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only uri is used, and it goes to the listener, so a listener must have been given to attach.
     */
    public final void onCropFinished(final Uri uri, float targetAspectRatio, final int cX, final int cY, final int h, final int w) {
        dismissTip();

        listener.onCropped(uri);
    }

    /**
     * The IDs come from view_crop, which the constructor has already added, so findViewById finds
     * them in this frame's tree.
     */
    public final void bindButtons() {
        ((AppCompatImageButton) findViewById(R.id.btn_ru_rorate)).setOnClickListener(this::onRotate90Click);

        resetButton = findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this::onResetClick);

        ((AppCompatImageButton) findViewById(R.id.btn_ru_hscale)).setOnClickListener(this::onAspectClick);
        ((AppCompatImageButton) findViewById(R.id.btn_fliph)).setOnClickListener(this::onFlipHorizontalClick);
        ((AppCompatImageButton) findViewById(R.id.btn_flipv)).setOnClickListener(this::onFlipVerticalClick);
    }

    /**
     * Scroll start cancels running animations, each scroll step rotates by delta/42 degrees, and
     * scroll end refits the image to the crop bounds.
     */
    public final void bindRotateWheel() {
        angleText = findViewById(R.id.rotate_scroll_wheel_text);
        HorizontalProgressWheelView wheel = findViewById(R.id.rotate_scroll_wheel);
        wheel.setScrollingListener(new HorizontalProgressWheelView.ScrollListener() {
            @Override
            public void onScrollStart() {
                cropImageView.cancelAllAnimations();
            }

            @Override
            public void onScroll(float delta, float totalDistance) {
                cropImageView.postRotate(delta / ROTATION_STEP_DIVISOR);
            }

            @Override
            public void onScrollEnd() {
                cropImageView.setImageToWrapCropBounds();
            }
        });
    }

    public void showConfirmDialog(@Nullable String title,
                                  @Nullable String message,
                                  @Nullable OnDialogButtonClickListener onOkClick,
                                  @NonNull String okText,
                                  @Nullable OnDialogButtonClickListener onCancelClick,
                                  @NonNull String cancelText) {
        // setCancelable(false) leaves the buttons as the only way to close the dialog.
        MessageDialog.show(
                activity,
                title,
                message,
                okText,
                cancelText)
                .setCancelable(false)
                .setOnOkButtonClickListener(onOkClick)
                .setOnCancelButtonClickListener(onCancelClick);
    }

    public final void showWaitDialog() {
        WaitDialog.show(activity, null);
    }

    /**
     * The item order matches the indices of aspectRatioFor: 0 is unconstrained and 2 to 5 map to
     * fixed ratios; the negative button does nothing further.
     */
    public final void showAspectDialog() {
        String[] items = {
                "不限",
                "原图",
                "1:1",
                "3:4",
                "3:2",
                "16:9",
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("裁剪比例")
                .setSingleChoiceItems(items, aspectIndex, this::onAspectSelected)
                .setNegativeButton("取消", CropView::noOpDialogClick);

        builder.create()
                .show();
    }

    public AppCompatImageButton getResetBtn() {
        return resetButton;
    }

    /**
     * All paths below are in the "crop_view" cache folder: crop_input.png is the image the crop
     * view loads, and big.png is the flipped full-size copy made by cropImage.
     */
    public static File getInputFile(Context context) {
        return new File(getInputPath(context));
    }

    /**
     * Overwrites crop_input.png using this view's activity.
     */
    public void setSourceBitmap(Bitmap bitmap) throws IOException {
        saveSourceBitmap(activity, bitmap);
    }

    public static String getInputPath(Context context) {
        return FileHelper.getCacheSubdirectory(context, "crop_view") + File.separator + "crop_input.png";
    }

    public static String getBigImagePath(Context context) {
        return FileHelper.getCacheSubdirectory(context, "crop_view") + File.separator + "big.png";
    }

    /**
     * Mirrors the visibility onto the crop view given to attach; onFirstShown is posted so it runs
     * in a later UI message.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (cropView != null) {
            cropView.setVisibility(visibility);
        }
        if (visibility == View.VISIBLE) {
            post(this::onFirstShown);
        }
    }

    public void cropImage(@Nullable String path, @Nullable BiCallback<Throwable, Uri> callback) {
        // Kept so both callbacks can restore the input path after cropping from a different file.
        final String originalPath = cropImageView.getImageInputPath();
        if (path != null) {
            // The displayed bitmap was flipped by FlipTask, but the file at path was not, so the
            // net flips are applied here, each replaced bitmap is recycled, and the result is
            // saved as big.png and cropped instead.
            if (flipHorizontal || flipVertical) {
                Bitmap bitmap = BitmapUtils.loadBitmap(activity, path, null);
                // If the file can't be loaded, the unflipped path is used.
                if (bitmap != null) {
                    if (flipHorizontal) {
                        Bitmap temp = BitmapUtils.flip(bitmap, 0);
                        bitmap.recycle();
                        bitmap = temp;
                    }
                    if (flipVertical) {
                        Bitmap temp = BitmapUtils.flip(bitmap, 1);
                        bitmap.recycle();
                        bitmap = temp;
                    }

                    FileHelper.saveBitmapToFile(bitmap, getBigImagePath(activity), 100);
                    path = getBigImagePath(activity);
                }
            }
            // A null path crops the current input unchanged.
            cropImageView.setImageInputPath(path);
        }

        cropImageView.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                cropImageView.setImageInputPath(originalPath);
                if (callback != null) callback.invoke(null, resultUri);
            }

            @Override
            public void onCropFailure(@NonNull Throwable throwable) {
                cropImageView.setImageInputPath(originalPath);
                if (callback != null) callback.invoke(throwable, null);
            }
        });
    }

    /**
     * Shows the wait dialog and crops the current input; success clears loading and passes the URI
     * to the listener, and failure goes to setResultError.
     */
    public void cropAndSave() {
        showWaitDialog();
        cropImageView.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                loading = false;
                CropView.this.onCropFinished(resultUri,
                        cropImageView.getTargetAspectRatio(),
                        offsetX,
                        offsetY,
                        imageWidth,
                        imageHeight);
            }

            @Override
            public void onCropFailure(@NonNull Throwable throwable) {
                setResultError(throwable);
            }
        });
    }

    /**
     * Overwrites crop_input.png with a PNG at quality 100; attach, reset, setSourceBitmap and
     * FlipTask all write through here.
     */
    public static void saveSourceBitmap(Context context, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(getInputFile(context));
        out.write(BitmapUtils.compressToBytes(bitmap, Bitmap.CompressFormat.PNG, 100));
        out.close();
    }

    public static void noOpDialogClick(DialogInterface dialog, int which) {

    }

    public static void saveBitmap(Context context, Bitmap bitmap) throws IOException {
        saveSourceBitmap(context, bitmap);
    }

    public final void dismissTip() {
        TipDialog.dismiss();
    }

    /**
     * Each argument is 1 to flip along that axis and 0 to leave it; the task doesn't reset loading
     * or busy.
     */
    public final void flipImage(int horizontal, int vertical) {
        loading = true;
        busy = true;

        FlipTask task = new FlipTask();
        task.execute(horizontal, vertical);
    }

    /**
     * For example, 3 gives 0.75; 0, 1 and any unknown index give 0.0f, and onAspectSelected calls
     * it only for indices other than 0.
     */
    public final float aspectRatioFor(int which) {
        switch (which) {
            case 2:
                return 1.0f;
            case 3:
                return 3.0f / 4.0f;
            case 4:
                return 3.0f / 2.0f;
            case 5:
                return 16.0f / 9.0f;
        }

        return 0.0f;
    }

    /**
     * onPreExecute runs on the UI thread, shows the wait dialog and takes the current view bitmap;
     * doInBackground flips it and rewrites crop_input.png; onPostExecute dismisses tips and
     * displays the result.
     */
    @SuppressLint("StaticFieldLeak")
    public class FlipTask extends AsyncTask<Integer, Void, Bitmap> {
        public Bitmap bitmap;

        @Override
        public Bitmap doInBackground(Integer... args) {
            // With no view bitmap, nothing is saved and onPostExecute leaves the image as it is.
            if (this.bitmap == null) return null;

            if (args[0] == 1) {
                this.bitmap = BitmapUtils.flip(this.bitmap, 0);
            }
            if (args[1] == 1) {
                this.bitmap = BitmapUtils.flip(this.bitmap, 1);
            }
            try {
                // A write failure is only logged; the flipped bitmap is still returned and shown.
                CropView.saveBitmap(getActivity(CropView.this), this.bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            dismissTipFor(CropView.this);
            if (result != null) cropImageView.setImageBitmap(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showWaiting(CropView.this);
            bitmap = CropView.this.cropImageView.getViewBitmap();
        }
    }

    /**
     * These static helpers are how FlipTask reaches the outer view's activity and dialogs.
     */
    public static AppCompatActivity getActivity(CropView cropView) {
        return cropView.activity;
    }

    public static void dismissTipFor(CropView cropView) {
        cropView.dismissTip();
    }

    public static void showWaiting(CropView cropView) {
        cropView.showWaitDialog();
    }
}
