/*
 * Test screen that runs a GL filter over a picked image and shows the result in a zoomable view.
 * Six seek bars drive matching int fields and their labels, and each user-driven change re-applies
 * the filter to the decoded source. Picking an image sets imagePath and drops the cached bitmap,
 * which forces loadBitmap to decode the file again. The save button writes the latest result as a
 * JPEG.
 */
package com.seldalia.cloudbrush3.common.test;

import app.util.ActivityStarter;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import app.support.ActivityResultHelper;

import bitmap.GlFilter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;
import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;

/**
 * Implements the seek-bar listener itself; onProgressChanged identifies each bar by reference
 * comparison.
 */
public class TestForOpenGlActivity extends BaseActivity
        implements SeekBar.OnSeekBarChangeListener {

    public ImageViewTouch imageView;

    public AppCompatTextView rotateXLabel;
    public AppCompatTextView rotateYLabel;
    public AppCompatTextView rotateZLabel;
    public AppCompatTextView angleLabel;
    public AppCompatTextView blurLabel;
    public AppCompatTextView sharpnessLabel;

    public AppCompatSeekBar rotateXSeek;
    public AppCompatSeekBar rotateYSeek;
    public AppCompatSeekBar rotateZSeek;
    public AppCompatSeekBar angleSeek;
    public AppCompatSeekBar blurSeek;
    public AppCompatSeekBar sharpnessSeek;

    /**
     * Defaults for the six seek bars; onCreate pushes them into the bars and the labels.
     */
    public int rotateX = 0;
    public int rotateY = 0;
    public int rotateZ = 0;
    public int angle = 90;
    public int blurRadius = 10;
    public int sharpness = 10;

    public ActivityResultHelper mediaPicker;
    public String imagePath;
    /**
     * Decoded source kept between filter runs, so moving a slider does not decode the file again.
     */
    public Bitmap cachedBitmap;
    /**
     * Latest filter output; null means there is nothing to save.
     */
    public Bitmap resultBitmap;

    public static void launchOpenGlTest() {
        Class<TestForOpenGlActivity> pageClass = TestForOpenGlActivity.class;
        ActivityStarter.startActivity(pageClass);
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        if (mediaPicker.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(
                requestCode,
                resultCode,
                data
        );
    }

    /**
     * setTitle is called before super.onCreate; the picker gets both a single-image and a
     * multi-image callback, and both end in setImagePath.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTitle("OpenGl");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_for_opengl_test);
        mediaPicker = new ActivityResultHelper(
                activity,
                this::setImagePath,
                this::onImagesPicked
        );

        imageView = findViewById(R.id.display_view);

        rotateXLabel = findViewById(R.id.tv_label_x);
        rotateXSeek = findViewById(R.id.seek_bar_x);
        rotateXSeek.setOnSeekBarChangeListener(this);
        rotateXSeek.setProgress(rotateX);
        // SeekBar.setMin exists only from API 26, so on older devices the bars keep their default
        // minimum of 0 and the negative half of the range is unavailable.
        if (Build.VERSION.SDK_INT >= 26) {
            rotateXSeek.setMin(
                    -180
            );
            rotateXSeek.setMax(
                    180
            );
        }

        rotateYLabel = findViewById(R.id.tv_label_y);
        rotateYSeek = findViewById(R.id.seek_bar_y);
        rotateYSeek.setOnSeekBarChangeListener(this);
        if (Build.VERSION.SDK_INT >= 26) {
            rotateYSeek.setMin(
                    -180
            );
            rotateYSeek.setMax(
                    180
            );
        }
        // Progress is set after the range, so the value is applied against the new bounds.
        rotateYSeek.setProgress(rotateY);

        rotateZLabel = findViewById(R.id.tv_label_z);
        rotateZSeek = findViewById(R.id.seek_bar_z);
        rotateZSeek.setOnSeekBarChangeListener(this);
        if (Build.VERSION.SDK_INT >= 26) {
            rotateZSeek.setMin(
                    -180
            );
            rotateZSeek.setMax(
                    180
            );
        }
        rotateZSeek.setProgress(rotateZ);

        angleLabel = findViewById(R.id.tv_label_angle);
        angleSeek = findViewById(R.id.seek_bar_angle);
        angleSeek.setOnSeekBarChangeListener(this);
        if (Build.VERSION.SDK_INT >= 26) {
            angleSeek.setMin(
                    0
            );
            angleSeek.setMax(
                    180
            );
        }
        angleSeek.setProgress(angle);

        blurLabel = findViewById(R.id.tv_label_blur);
        blurSeek = findViewById(R.id.seek_bar_blur);
        blurSeek.setOnSeekBarChangeListener(this);
        if (Build.VERSION.SDK_INT >= 26) {
            blurSeek.setMin(
                    1
            );
            blurSeek.setMax(
                    100
            );
        }
        blurSeek.setProgress(blurRadius);

        sharpnessLabel = findViewById(R.id.tv_label_sharp);
        sharpnessSeek = findViewById(R.id.seek_bar_sharp);
        sharpnessSeek.setOnSeekBarChangeListener(this);
        if (Build.VERSION.SDK_INT >= 26) {
            sharpnessSeek.setMin(
                    1
            );
            sharpnessSeek.setMax(
                    100
            );
        }
        sharpnessSeek.setProgress(sharpness);

        // Needed because setProgress above triggers onProgressChanged with fromUser false, which
        // returns before updating the labels.
        updateLabels();

        findViewById(R.id.btn_pick_images)
                .setOnClickListener(this::openImagePicker);
        findViewById(R.id.btn_save_image)
                .setOnClickListener(this::saveResult);
    }

    @Nullable
    private Bitmap loadBitmap() {
        // Returns null when StringUtils.isEmpty accepts imagePath. Otherwise the file is decoded once and
        // reused until it is recycled or setImagePath clears it.
        if (StringUtils.isEmpty(imagePath)) {
            return null;
        } else if (cachedBitmap == null
                || cachedBitmap.isRecycled()) {
            Point maxSize = new Point(
                    ScreenUtils.getScreenWidth(),
                    ScreenUtils.getScreenHeight()
            );
            cachedBitmap = BitmapUtils.decodeFile(
                    context,
                    imagePath,
                    maxSize,
                    true,
                    true
            );
        }
        return cachedBitmap;
    }

    @SuppressLint("SetTextI18n")
    public final void updateLabels() {
        rotateXLabel.setText(rotateX + " 度");
        rotateYLabel.setText(rotateY + " 度");
        rotateZLabel.setText(rotateZ + " 度");
        angleLabel.setText(angle + " 度");
        blurLabel.setText(blurRadius + "");
        sharpnessLabel.setText(sharpness + "");
    }

    /**
     * With no image, it clears both the view and resultBitmap, so saveResult becomes a no-op.
     */
    private void applyEffect() {
        Bitmap bitmap = loadBitmap();
        if (bitmap == null) {
            imageView.setImageBitmap(null);
            resultBitmap = null;
            return;
        }

        resultBitmap = GlFilter.apply(bitmap);
        imageView.setImageBitmap(resultBitmap);
    }

    @Override
    public void onProgressChanged(
            SeekBar seekBar,
            int progress,
            boolean fromUser
    ) {
        // Ignores programmatic changes, such as those in onCreate, so the filter does not run
        // before an image is chosen.
        if (!fromUser) {
            return;
        }

        if (seekBar == rotateXSeek) {
            rotateX = progress;
        } else if (seekBar == rotateYSeek) {
            rotateY = progress;
        } else if (seekBar == rotateZSeek) {
            rotateZ = progress;
        } else if (seekBar == angleSeek) {
            angle = progress;
        } else if (seekBar == blurSeek) {
            blurRadius = progress;
        } else if (seekBar == sharpnessSeek) {
            sharpness = progress;
        }

        // Labels are refreshed before filtering, so they update even when no image is loaded.
        updateLabels();
        applyEffect();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void openImagePicker(View view) {
        mediaPicker.pickImage(activity);
    }

    /**
     * Does nothing until a filter result exists.
     */
    private void saveResult(View view) {
        if (resultBitmap == null) {
            return;
        }

        FileHelper.saveJpeg(resultBitmap);
        ToastUtils.showWarningText("保存成功");
    }

    /**
     * Clearing cachedBitmap makes loadBitmap decode the new path instead of reusing the old image.
     */
    private void setImagePath(String imgPath) {
        imagePath = imgPath;
        cachedBitmap = null;
        applyEffect();
    }

    /**
     * Uses only the first path; files.get(0) throws IndexOutOfBoundsException on an empty list.
     */
    private void onImagesPicked(ArrayList<String> files) {
        setImagePath(files.get(0));
    }
}
