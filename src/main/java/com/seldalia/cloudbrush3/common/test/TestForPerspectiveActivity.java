/*
 * Shows a picked image after a perspective render and lets two seek bars change the angles live.
 * Picking an image goes through setImagePath, which clears the cached source and calls
 * refreshImage. refreshImage loads the source through loadSourceBitmap, renders it with the
 * current angleX1 and angleX2, and puts the result in the view. A user move of either seek bar
 * updates its angle field, then the labels, then renders again from the cached source. The save
 * button writes the last rendered bitmap as a JPEG.
 */
package com.seldalia.cloudbrush3.common.test;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.StringUtils;
import app.util.ToastUtils;
import app.util.ActivityStarter;
import app.bitmap.GlOffscreenRenderer;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.ScreenUtils;
import app.support.ActivityResultHelper;

import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;

import java.util.ArrayList;

/**
 * Test screen that runs GlOffscreenRenderer.renderPerspective on a picked image with two angles taken from seek bars, and shows
 * the result.
 */
public class TestForPerspectiveActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    private ImageViewTouch imageView;

    private String imagePath;

    /**
     * Decoded source image, kept so that angle changes only repeat the render and not the file
     * decode; a new path clears it, and it is decoded again if it has been recycled.
     */
    private Bitmap cachedBitmap;

    /**
     * Last rendered output. It is null while no source is loaded, and then saveBitmap does
     * nothing.
     */
    private Bitmap resultBitmap;

    private ActivityResultHelper imagePicker;

    private AppCompatTextView labelX1;
    private AppCompatSeekBar seekBarX1;
    private AppCompatTextView labelX2;
    private AppCompatSeekBar seekBarX2;

    /**
     * Start angles in degrees. onCreate copies them into the seek bars, and later user changes
     * write the bar progress straight back into them.
     */
    private int angleX1 = 30;
    private int angleX2 = 0;

    private void openPicker(final View view) {
        //打开选择
        imagePicker.pickImage(activity);
    }

    private void saveBitmap(final View view) {
        // Nothing has been rendered yet, so there is nothing to save and no toast is shown.
        if (resultBitmap == null) {
            return;
        }
        FileHelper.saveJpeg(resultBitmap);
        ToastUtils.showWarningText("保存成功");
    }


    private void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        // Dropping the cached bitmap makes loadSourceBitmap decode the new file and not reuse the
        // old image.
        this.cachedBitmap = null;

        refreshImage();
    }

    private void onImagesPicked(ArrayList<String> pickPaths) {
        // Only the first picked path is used, so the list must hold at least one entry.
        setImagePath(pickPaths.get(0));
    }


    public static void start() {
        ActivityStarter.startActivity(TestForPerspectiveActivity.class);
    }

    /**
     * Runs on every user progress step, so each step costs one full render; the source decode is
     * paid only once per path.
     */
    private void refreshImage() {
        final Bitmap sourceBitmap = loadSourceBitmap();
        // With no path, or a failed load, the view and the result are both cleared, so an old
        // render is never shown or saved.
        if (null == sourceBitmap) {
            imageView.setImageBitmap(null);
            resultBitmap = null;
            return;
        }

        resultBitmap = GlOffscreenRenderer.renderPerspective(sourceBitmap, angleX1, angleX2, null);

        imageView.setImageBitmap(resultBitmap);
    }

    @SuppressLint("SetTextI18n")
    private void refreshLabels() {
        labelX1.setText(angleX1 + " 度");
        labelX2.setText(angleX2 + " 度");
    }

    @Nullable
    private Bitmap loadSourceBitmap() {
        if (StringUtils.isEmpty(imagePath)) {
            return null;
        }
        // The image is decoded again when no bitmap is cached or the cached one has been recycled;
        // otherwise the same instance is returned.
        if (null == cachedBitmap || cachedBitmap.isRecycled() == true) {
            // The decode target is the screen size, in pixels.
            final Point targetSize = new Point(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            cachedBitmap = BitmapUtils.loadBitmap(context, imagePath, targetSize, true, true);
        }
        return cachedBitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When imagePicker.handleActivityResult returns true, the result is not passed on to super.
        if (imagePicker.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        setTitle("透视测试");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_for_perspective);

        // Both the single-path and the multi-path callbacks end in setImagePath, so either kind of
        // pick result loads an image.
        imagePicker = new ActivityResultHelper(activity, this::setImagePath, this::onImagesPicked);

        imageView = findViewById(R.id.imageView);

        labelX1 = findViewById(R.id.tv_x1);
        seekBarX1 = findViewById(R.id.sb_x1);
        // The listener is set before setProgress. The programmatic change then reaches
        // onProgressChanged with fromUser false, and is ignored there.
        seekBarX1.setOnSeekBarChangeListener(this);
        seekBarX1.setProgress(angleX1);

        labelX2 = findViewById(R.id.tv_x2);
        seekBarX2 = findViewById(R.id.sb_x2);
        seekBarX2.setOnSeekBarChangeListener(this);
        seekBarX2.setProgress(angleX2);

        // The labels show the start angles at once, but nothing is rendered until an image is
        // picked.
        refreshLabels();


        findViewById(R.id.btn_1).setOnClickListener(v -> {
            openPicker(v);
        });
        findViewById(R.id.btn_2).setOnClickListener(v -> {
            saveBitmap(v);
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skipping programmatic changes keeps the setup calls in onCreate from rendering before
        // any image exists.
        if (fromUser == false) {
            return;
        }
        // The bar is matched by reference to choose which angle changes; a seek bar that is
        // neither one leaves both angles as they are.
        if (seekBar == seekBarX1) {
            angleX1 = progress;
        } else if (seekBar == seekBarX2) {
            angleX2 = progress;
        }

        refreshLabels();

        refreshImage();
    }

    /**
     * Empty because the render follows each progress change and not the start or end of a drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
