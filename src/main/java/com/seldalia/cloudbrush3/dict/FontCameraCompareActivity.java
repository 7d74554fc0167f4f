/*
 * Shows a reference glyph above a live camera preview so the camera image can be compared with it.
 * The glyph comes from one of two sources, chosen by the SingleEvlaBex type. Type 2 is loaded from
 * its URL through Glide with a contour transformation. Any other type is fetched as SVG on the IO
 * pool, rendered to a bitmap and posted back to the UI thread. The capture button calls
 * takePicture, and the camera listener turns the picture into a bitmap for saveToAlbum.
 */
package com.seldalia.cloudbrush3.dict;

import app.util.ActivityStarter;
import app.util.FileHelper;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.bumptech.glide.request.RequestOptions;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.AppContext;
import app.brush.BrushUtils;
import transform2.ContourTransformation;

/**
 * 摄像头对比页：上方为参考字图，下方为相机实时画面，拍照后保存至相册。
 */
public class FontCameraCompareActivity extends BaseActivity {

    public CameraView cameraView;
    public AppCompatImageView previewImage;

    public static final String EXTRA_FONT = "font";
    /**
     * Colour shared by the Glide contour transformation and the SVG stroke, so the glyph looks
     * alike from either source.
     */
    public static final int TEXT_COLOR = 0xEEDCB66B;
    public static final int ZERO_FLAG = 0;

    public SingleEvlaBex evlaBex;

    /**
     * Builds the intent on the application context and leaves the launch to ActivityStarter, so
     * callers need no Activity; the font travels as a Parcelable extra.
     */
    public static void start(SingleEvlaBex font) {
        Application context = AppContext.getApp();
        Intent intent = new Intent(context, FontCameraCompareActivity.class);
        intent.putExtra(EXTRA_FONT, font);
        ActivityStarter.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_camera_compare);
        setToolbarTitle("对比");
        Intent intent = getIntent();
        SingleEvlaBex evlaBex = intent.getParcelableExtra(EXTRA_FONT);
        this.evlaBex = evlaBex;
        // Without a font nothing else is set up: cameraView stays null, the camera is not bound to
        // the lifecycle and the capture button has no listener.
        if (evlaBex == null) {
            return;
        }
        cameraView = findViewById(R.id.font_camera_view);
        // Binding to the activity lifecycle lets CameraView open and close the camera itself as
        // the screen resumes and pauses.
        cameraView.setLifecycleOwner(this);
        previewImage = findViewById(R.id.font_camera_preview_image);
        setupCamera();
        loadReferenceImage();
    }

    public final void setupCamera() {
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(@NonNull CameraOptions options) {
                super.onCameraOpened(options);
            }

            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                // toBitmap decodes the captured picture and then hands the bitmap to saveToAlbum.
                result.toBitmap(FontCameraCompareActivity::saveToAlbum);
            }

            @Override
            public void onZoomChanged(float newZoom, @NonNull float[] bounds, @Nullable PointF[] fingers) {
                super.onZoomChanged(newZoom, bounds, fingers);
            }
        });
        findViewById(R.id.font_camera_take_btn).setOnClickListener(this::onCaptureClicked);
    }

    /**
     * A toast appears only when saveJpeg returns non-null; otherwise the user sees no message.
     */
    private static void saveToAlbum(Bitmap bitmap) {
        boolean result = FileHelper.saveJpeg(bitmap) != null;
        if (result) {
            ToastUtils.showSuccessText("已保存至相册");
        }
    }

    @SuppressLint("CheckResult")
    public final void loadReferenceImage() {
        // Type 2 goes through Glide with a 500 ms timeout and the contour transformation, which
        // receives pic_style minus one; every other type is rendered from SVG off the main thread.
        if (evlaBex.getType() == 2) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(evlaBex.getUrl());
            requestBuilder.timeout(500);
            requestBuilder.apply(RequestOptions.bitmapTransform(new ContourTransformation(TEXT_COLOR, ZERO_FLAG, 7, 12, evlaBex.getPic_style() - 1)));
            requestBuilder.into(previewImage);
        } else {
            ThreadUtils.getIoPool().execute(this::loadLocalBitmap);
        }
    }

    /**
     * Runs on the IO pool because the fetch and render block. An empty fetch result leaves the
     * preview blank. The destroyed check skips posting to the views of a screen the user left
     * while the work was running.
     */
    public final void loadLocalBitmap() {
        String svgContent = BrushUtils.fetchWithRetry(evlaBex);
        if (StringUtils.isEmpty(svgContent)) {
            return;
        }
        svgContent = BrushUtils.wrapSvgWithStroke(svgContent, TEXT_COLOR, 1);
        Bitmap bitmap = BrushUtils.renderSvgBitmap(svgContent, ZERO_FLAG, 500, 500);
        if (activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(() -> showPreview(bitmap));
    }

    public final void showPreview(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }

    public final void onCaptureClicked(View v) {
        cameraView.takePicture();
    }
}
