/*
 * Hosts a TestImageCon view with a button that opens an image picker and a button that saves
 * resultBitmap as a JPEG. A picked path goes to setImagePath, which clears the decoded bitmap and
 * calls refreshImage. refreshImage decodes the file into sourceBitmap, scaled to the screen size.
 * The bitmap is decoded again only when the path changes or the bitmap has been recycled.
 */
package com.seldalia.cloudbrush3.common.test;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import app.util.ToastUtils;
import app.util.ActivityStarter;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.ScreenUtils;
import app.support.ActivityResultHelper;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.test.components.test.TestImageCon;

import java.util.ArrayList;

public class TestForTestImageCon extends BaseActivity {

    private TestImageCon imageView;

    private String imagePath;

    /**
     * Decoded image for imagePath. It is set to null on each new path and filled lazily by
     * loadSourceBitmap.
     */
    private Bitmap sourceBitmap;

    private Bitmap resultBitmap;

    private ActivityResultHelper imagePicker;

    private Button openButton;
    private Button saveButton;
    private Button thirdButton;
    private Button fourthButton;

    private void openPicker(final View view) {
        //打开选择
        imagePicker.pickImage(activity);
    }

    private void saveBitmap(final View view) {
        // With no result bitmap the save is skipped, and no toast is shown.
        if (resultBitmap == null) {
            return;
        }
        FileHelper.saveJpeg(resultBitmap);
        ToastUtils.showWarningText("保存成功");
    }


    private void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        // Clearing the bitmap makes the next load decode the newly picked file.
        this.sourceBitmap = null;

        refreshImage();
    }

    private void onImagesPicked(ArrayList<String> pickPaths) {
        // Only the first picked path is used, so the list must not be empty.
        setImagePath(pickPaths.get(0));
    }


    public static void start() {
        ActivityStarter.startActivity(TestForTestImageCon.class);
    }

    /**
     * Its only step is decoding the picked file into sourceBitmap through loadSourceBitmap.
     */
    private void refreshImage() {
        loadSourceBitmap();
    }

    @Nullable
    private Bitmap loadSourceBitmap() {
        // An empty or null path means no image has been picked yet, and null is returned.
        if (StringUtils.isEmpty(imagePath)) {
            return null;
        }
        // The file is decoded again only when no bitmap is held or the held one has been recycled.
        if (null == sourceBitmap || sourceBitmap.isRecycled() == true) {
            final Point targetSize = new Point(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            sourceBitmap = BitmapUtils.loadBitmap(context, imagePath, targetSize, true, true);
        }
        return sourceBitmap;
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
        setTitle("canvas测试");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_for_test_image_con);

        // Both picker callbacks route to setImagePath, so single and multiple picks load the first
        // image.
        imagePicker = new ActivityResultHelper(activity, this::setImagePath, this::onImagesPicked);

        imageView = findViewById(R.id.imageView);

        openButton = findViewById(R.id.btn_1);
        saveButton = findViewById(R.id.btn_2);
        thirdButton = findViewById(R.id.btn_3);
        fourthButton = findViewById(R.id.btn_4);


        // btn_1 opens the picker and btn_2 saves the result; the other two buttons are only looked
        // up.
        openButton.setOnClickListener(v -> {
            openPicker(v);
        });
        saveButton.setOnClickListener(v -> {
            saveBitmap(v);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
