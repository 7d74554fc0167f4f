/*
 * Shows a picked image with a 3D perspective applied by GlOffscreenRenderer.renderPerspective, and
 * saves the result as a JPEG. Two seek bars drive the rotation angle and the tilt. The picked file
 * is decoded once at screen size into cachedBitmap. Each user change to either bar updates angle
 * or tilt, refreshes both labels and re-renders from the cached source without decoding again.
 * Picking a new image clears the cache and re-renders with the current angle and tilt.
 * resultBitmap always holds the latest render, which the save button writes out.
 */
package Ra;

import com.seldalia.cloudbrush3.R;
import app.bitmap.GlOffscreenRenderer;
import app.support.ActivityResultHelper;
import app.util.ActivityStarter;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;

import java.util.ArrayList;

public class TransparencyTestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    public ImageViewTouch imageView; // 图片展示
    public AppCompatSeekBar angleSeekBar; // 旋转角度
    public AppCompatSeekBar tiltSeekBar; // 倾斜角度

    public AppCompatTextView angleLabel; // 旋转角度文字
    public AppCompatTextView tiltLabel; // 倾斜角度文字

    public String imagePath; // 当前素材
    public Bitmap cachedBitmap; // 大图缓存
    /**
     * Replaced on every render; null whenever no image is loaded, which makes saving do nothing.
     */
    public Bitmap resultBitmap; // 当前合成图片

    /**
     * Starts at 30 and is pushed to the angle bar in onCreate; after that only user drags change
     * it.
     */
    public int angle = 30; // 3D旋转角度
    public int tilt = 0; // 3D倾斜角度

    public ActivityResultHelper imagePicker; // 素材选择组件

    /**
     * The cache lets repeated seek-bar renders skip decoding the file, because the source is read
     * only when cachedBitmap is null or recycled.
     */
    @Nullable
    private Bitmap loadSourceBitmap() {
        if (StringUtils.isEmpty(imagePath)) {
            return null;
        }

        // 大图适配屏幕即可
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            Point screenPoint = new Point(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            cachedBitmap = BitmapUtils.loadBitmap(context, imagePath, screenPoint, true, true);
        }
        return cachedBitmap;
    }

    private void onPickClick(View view) {
        imagePicker.pickImage(activity); // 选择【背景图】素材
    }

    private void onSaveClick(View view) {
        if (resultBitmap == null) {
            return;
        }
        FileHelper.saveJpeg(resultBitmap);
        ToastUtils.showWarningText("保存成功");
    }

    private void setImagePath(String path) {
        imagePath = path;
        cachedBitmap = null; // 缓存失效
        // Re-renders at once with the current angle and tilt, so the new picture appears already
        // transformed.
        applyTransform(); // 更新界面
    }

    private void onImagesPicked(ArrayList<String> paths) {
        setImagePath(paths.get(0)); // 只更换第一张图片
    }

    public static void start() {
        ActivityStarter.startActivity(TransparencyTestActivity.class);
    }

    /**
     * Without a source, both the view and resultBitmap are cleared, so a later save stops at its
     * null check.
     */
    private void applyTransform() {
        Bitmap source = loadSourceBitmap();
        if (source == null) {
            imageView.setImageBitmap(null);
            resultBitmap = null;
            return;
        }

        // 执行透视处理
        Bitmap result = GlOffscreenRenderer.renderPerspective(source, angle, tilt, null);
        resultBitmap = result;

        // 显示处理结果
        imageView.setImageBitmap(result);
    }

    // 更新UI
    @SuppressLint("SetTextI18n")
    private void updateLabels() {
        // Both labels are rebuilt from the fields on every call; the degree text is concatenated
        // directly.
        angleLabel.setText(angle + " 度");
        tiltLabel.setText(tilt + " 度");
    }

    // 处理图片选择回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results are consumed here; only other results reach super.
        if (imagePicker.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // 其它意图
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTitle("透视测试");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projection_test);

        // 素材选择组件
        imagePicker = new ActivityResultHelper(
                activity,
                path -> setImagePath(path), // 单张照片回调
                paths -> onImagesPicked(paths) // 多张照片回调
        );


        imageView = findViewById(R.id.image_view);

        // 旋转角度
        angleLabel = findViewById(R.id.scale_seek_bar_label);
        // The angle bar is the view with the scale_seek_bar id.
        angleSeekBar = findViewById(R.id.scale_seek_bar);
        // The listener is attached before setProgress, so setProgress does call onProgressChanged,
        // but with fromUser false, and that call returns early.
        angleSeekBar.setOnSeekBarChangeListener(this);
        angleSeekBar.setProgress(angle);

        // 倾斜
        tiltLabel = findViewById(R.id.tilt_seek_bar_label);
        tiltSeekBar = findViewById(R.id.tilt_seek_bar);
        tiltSeekBar.setOnSeekBarChangeListener(this);
        tiltSeekBar.setProgress(tilt);

        // 刷新文字
        updateLabels();

        // 选择图片
        findViewById(R.id.pick_button).setOnClickListener(v -> onPickClick(v));
        // 保存按钮
        findViewById(R.id.save_button).setOnClickListener(v -> onSaveClick(v));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips programmatic changes such as the setProgress calls in onCreate.
        if (!fromUser) {
            return;
        }

        // 更新数值
        if (seekBar == angleSeekBar) {
            // The progress value is used directly as degrees, so the range of degrees is the seek
            // bar's range.
            angle = progress; // 旋转角度
        } else if (seekBar == tiltSeekBar) {
            tilt = progress; // 倾斜
        }

        updateLabels(); // 刷新文字
        // Renders on every progress step during a drag, not only on release, since
        // onStopTrackingTouch does nothing.
        applyTransform(); // 执行效果（处理图片）
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // 滑动条操作开始（本例中不处理）
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 滑动条操作结束（本例中不处理）
    }

}
