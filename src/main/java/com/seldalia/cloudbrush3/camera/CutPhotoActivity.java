/*
 * Lets the user mark a four-corner region on a photo and crops the full-size image to that region.
 * PreviewLoadTask decodes the file in the background and scales it down for display. It then takes
 * corner points either from originalCorners, scaled to the preview, or from CornerDetector, and
 * hands them to the crop view. The toggle button switches between detected corners and none, and
 * dragging a point deselects it. CropSaveTask reads the points from the view and scales them back
 * up by the source-to-preview width ratio. It crops with SmartCropper, writes the result through
 * CameraImageFiles and opens FilterAndFrameActivity with the config extra given at launch.
 */
package com.seldalia.cloudbrush3.camera;

import app.util.ActivityStarter;
import app.util.BitmapUtils;
import app.util.DialogHelper;
import app.util.IntervalTimer;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.geometry.CornerDetector;
import app.geometry.QuadUtils;
import app.image.CameraImageFiles;

import app.AppContext;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;

import androidx.annotation.Nullable;

import com.kongzue.dialog.util.BaseDialog;
import com.seldalia.cloudbrush3.R;
import app.crop.QuadCropView;

import me.pqpo.smartcropperlib.SmartCropper;

public class CutPhotoActivity extends BaseActivity {
    public QuadCropView cropView;
    public AppCompatImageButton toggleButton;
    public String filePath;
    public Bitmap previewBitmap;
    /**
     * Corners in source-bitmap coordinates as x,y pairs (mapPoints fills an eight-float buffer
     * from them); they are used only when QuadUtils.isValid accepts them.
     */
    public float[] originalCorners;
    /**
     * Preview-space corners waiting for PreviewLoadTask, which hands them to the view and then
     * sets this back to null.
     */
    public Point[] cropPoints = null;
    public static final String PARAM_CONFIG="config";
    public static final String PARAM_FILE_PATH = "PARAM_FILE_PATH";
      /**
       * Launches with no config, so PARAM_CONFIG is stored as a null extra and later read back as
       * null.
       */
      public static void start( String filePath){
          startWithConfig(filePath  ,null );
      }
     /**
      * Builds the intent on the application context, so the launch goes through ActivityStarter
      * rather than through a calling activity; config is carried along unchanged and passed on
      * after a successful save.
      */
     public static void startWithConfig(     String filePath , @Nullable String config ){
        Application context=AppContext.get();
        Intent localIntent=new Intent(context, CutPhotoActivity.class );
        localIntent.putExtra(PARAM_FILE_PATH, filePath);
        localIntent.putExtra(PARAM_CONFIG, config);
        ActivityStarter.startActivity(localIntent);
     }
    private void initViews() {
        this.cropView = findViewById(R.id.imageView);
        this.toggleButton = findViewById(R.id.btnAutoToggle);
        // Starts selected because the first load places corners; selected means the auto corners
        // are showing.
        this.toggleButton.setSelected(true);
        this.loadPreview();
    }

    private void bindListeners() {
        this.toggleButton.setOnClickListener(v->this.onToggleClicked(v));
        // Any manual drag means the shown corners are no longer the automatic ones, so the toggle
        // is cleared.
        this.cropView.setOnPointMovingListener(()->this.onCropPointsMoving());
        this.findViewById(R.id.btn_save).setOnClickListener(v-> this.onSaveClicked(v));
    }

    public final void loadPreview() {
        // Runs buildPreviewBitmap off the main thread and applies its result in
        // PreviewLoadTask.onPostExecute.
        new PreviewLoadTask().execute();;
    }

    @Nullable
    public Bitmap buildPreviewBitmap() {
        // The preview is decoded and scaled only once and then cached; later loads reuse it and
        // only refill cropPoints.
        if (this.previewBitmap == null) {
            Bitmap original = this.loadSourceBitmap();
            if (original == null) {
                return null;
            }

            // Sets the preview bound at 320 by 500 dp, converted to pixels for the screen density.
            int maxWidth = ScreenUtils.dpToPx(320.0F);
            int maxHeight = ScreenUtils.dpToPx(500.0F);
            this.previewBitmap = BitmapUtils.scaleToPointFull(original, new Point(maxWidth, maxHeight), true, true);
            if (QuadUtils.isValid(this.originalCorners)) {
                // 将原图上的角点按比例缩放到预览图坐标
                float[] source = this.originalCorners;
                float[] scaled = new float[8];
                Matrix transform = new Matrix();
                // One uniform factor taken from the widths: a 2000 px source and an 800 px preview
                // give 0.4, so corner (1500, 1000) becomes (600, 400).
                float scale = (float) this.previewBitmap.getWidth() / (float) original.getWidth();
                transform.setScale(scale, scale);
                transform.mapPoints(scaled, source);
                this.cropPoints = QuadUtils.toPoints(scaled);
            }

            // The original is recycled only when it is a different object from the preview,
            // because the preview is kept and drawn later.
            if (!this.previewBitmap.equals(original)) {
                original.recycle();
            }
        }

        // After the first load cropPoints has been cleared, so a reload from the toggle runs
        // detection again on the cached preview instead of reusing originalCorners.
        if (this.cropPoints == null) {
            this.cropPoints = CornerDetector.detect(this.previewBitmap);
        }

        return this.previewBitmap;
    }

    @Nullable
    public final Bitmap loadSourceBitmap() {
        // Decodes bounded by QuadUtils.MAX_SIZE; the same call runs again at save time, so the
        // crop uses a fresh decode with the same bound as the preview's source.
        return BitmapUtils.decodeSampledFromPath(context, this.filePath, QuadUtils.MAX_SIZE, false, true);
    }

    public final boolean onMissingFileConfirm(BaseDialog dialog, View view) {
        // Without a file there is nothing to crop, so confirming the alert just closes the screen.
        this.finish();
        return false;
    }

    public final void onToggleClicked(View target) {
        // Deselecting clears the corners from the view; selecting again reloads, which detects
        // corners anew and reselects the button in onPostExecute.
        if (target.isSelected()) {
            target.setSelected(false);
            this.cropView.setCurrentImagePoints(null);
        } else {
            this.loadPreview();
        }
    }

    public final void onCropPointsMoving() {
        this.toggleButton.setSelected(false);
    }

    public final void onSaveClicked(View v) {
        new CropSaveTask().execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("图片切边");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_crop_photo);
        Intent intent = this.getIntent();
        if (intent != null) {
            this.filePath = intent.getStringExtra(PARAM_FILE_PATH);
        }

        // With no path the views are never initialised or bound; only the alert is shown.
        if (this.filePath == null) {
            DialogHelper.showAlert("请传入图片", (dialog,view)->{ return this.onMissingFileConfirm(dialog,view);});
        } else {
            this.initViews();
            this.bindListeners();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 16908332) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }




    @SuppressLint("StaticFieldLeak")
    public class PreviewLoadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... params) {
            return buildPreviewBitmap();
        }

        @Override
        public void onPostExecute(Bitmap parentBundle) {
            super.onPostExecute(parentBundle);
            // Closes the loading tip opened in onPreExecute.
            DialogHelper.dismissAll() ;
            if (parentBundle != null) {
                getCropView(CutPhotoActivity.this).setImageBitmap(parentBundle);
                // Points prepared in the background win; clearing them means the next load
                // computes fresh ones.
                if (cropPoints != null) {
                    getCropView(CutPhotoActivity.this).setCurrentImagePoints(cropPoints);
                    cropPoints = null;
                } else {
                    // Reached only when background detection gave null, so detection is tried once
                    // more here on the main thread.
                    getCropView(CutPhotoActivity.this).setCurrentImagePoints(CornerDetector.detect(parentBundle));
                }

                getToggleButton(CutPhotoActivity.this).setSelected(true);
            } else {
                // A null bitmap means the source could not be decoded.
                ToastUtils.showShortText("无法处理该图片");
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showTipDefault() ;
        }
    }

    /**
     * Static accessors used by the inner task classes to reach the activity's fields.
     */
    public static QuadCropView getCropView(CutPhotoActivity activity) {
        return activity.cropView;
    }

    public static AppCompatImageButton getToggleButton(CutPhotoActivity activity) {
        return activity.toggleButton;
    }
    @SuppressLint("StaticFieldLeak")
    public class CropSaveTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Captured from the view on the main thread in onPreExecute, so doInBackground never
         * touches the view.
         */
        public Point[] points;

        /**
         * Single-shot 8-second timer that cancels the task if it is still running.
         */
        public IntervalTimer timeout;
        @Override
        public Boolean doInBackground(Void... params) {
            try {
                Bitmap source = getSourceBitmap(CutPhotoActivity.this);
                if (source == null) {
                    return false;
                }

                // 将预览图上的裁剪点按比例映射回原图坐标
                float[] corners = QuadUtils.toFlatArray(this.points);
                float[] scaled = new float[8];
                Matrix transform = new Matrix();
                // Inverse of the preview scaling: a 2000 px source over an 800 px preview gives
                // 2.5, so (600, 400) goes back to (1500, 1000).
                float scale = (float) source.getWidth() / (float) CutPhotoActivity.getPreviewBitmap(CutPhotoActivity.this).getWidth();
                transform.setScale(scale, scale);
                transform.mapPoints(scaled, corners);
                Bitmap cropped = SmartCropper.crop(source, QuadUtils.toPoints(scaled));
                // The source is freed only when the crop returned a new bitmap.
                if (cropped != source) {
                    source.recycle();
                }

                if (cropped == null) {
                    return false;
                }

                // Bounds the cropped image to 2000 by 2000 before writing it as the crop input
                // file.
                Bitmap resized = BitmapUtils.scaleToPointFull(cropped, new Point(2000, 2000), true, true);
                CameraImageFiles.saveCropInput(getSaveContext(CutPhotoActivity.this), resized);
                cropped.recycle();
                resized.recycle();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Once cancelled, AsyncTask skips onPostExecute, so this method closes the dialog and
         * shows the timeout message itself; the isCancelled check stops it acting twice.
         */
        public final void onTimeout() {
            if (!isCancelled()) {
                this.cancel(true);
                DialogHelper.dismissAll() ;
                DialogHelper.showToast("裁剪超时，请重试");
            }

        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Stops the timer so that it cannot cancel a task that has already finished.
            if (this.timeout != null) {
                this.timeout.stop();
                this.timeout = null;
            }
            DialogHelper.dismissAll() ;
            if (!success) {
                ToastUtils.showShortText("处理图片失败");
            } else {
                // Opens the editor on the saved crop file, forwarding the config that came with
                // this screen's launch intent.
                FilterAndFrameActivity.launchEditor(CameraImageFiles.getCropInputPath(CutPhotoActivity.getNavigateContext(CutPhotoActivity.this)),CutPhotoActivity.this.getIntent().getStringExtra(PARAM_CONFIG));
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.points = getCropView(CutPhotoActivity.this).getCurrentImagePoints();
            DialogHelper.showTipDefault() ;
            // The timer starts after the points are read and the tip is shown; it fires after 8000
            // ms unless onPostExecute stops it first.
            this.timeout = IntervalTimer.startSingle(() -> this.onTimeout(),8000L);
        }

    }

    public static Bitmap getSourceBitmap(CutPhotoActivity activity) {
        return activity.loadSourceBitmap();
    }

    public static Bitmap getPreviewBitmap(CutPhotoActivity activity) {
        return activity.previewBitmap;
    }

    /**
     * Both context accessors return the same activity context field.
     */
    public static Context getSaveContext(CutPhotoActivity activity) {
        return activity.context;
    }

    public static Context getNavigateContext(CutPhotoActivity activity) {
        return activity.context;
    }
}
