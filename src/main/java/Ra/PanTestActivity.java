/*
 * Lets the user pick an image and shows it, screen-sized, in the inner image view of a WImagePan.
 * A pick goes through setImagePath, which empties the cache. Then refreshImage loads the bitmap
 * through loadSourceBitmap and hands it straight to the pan view. With an empty path, the view is
 * given null. resultBitmap is never assigned here, so the save button does nothing.
 */
package Ra;

import com.seldalia.cloudbrush3.R;
import app.support.ActivityResultHelper;
import app.util.ActivityStarter;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import androidx.annotation.Nullable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.components.WPanView.WImagePan;

import java.util.ArrayList;

public class PanTestActivity extends BaseActivity{

    /**
     * The WImagePan under the image_view id; refreshImage writes into its imageView field, not
     * into the pan view itself.
     */
    public WImagePan panView; // 图片展示

    public String imagePath; // 当前素材
    public Bitmap cachedBitmap; // 大图缓存
    public Bitmap resultBitmap; // 当前合成图片
    public Button pickButton;
    public Button saveButton;
    public Button extraButton1;
    public Button extraButton2;

    public ActivityResultHelper imagePicker; // 素材选择组件

    @Nullable
    private Bitmap loadSourceBitmap() {
        // Loads the picked image scaled to the screen and caches it until setImagePath clears it
        // or it is recycled. Returns null when StringUtils.isEmpty accepts imagePath.
        if (StringUtils.isEmpty(imagePath)) {
            return null;
        }
        // 大图适配屏幕即可
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            Point size = new Point(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            cachedBitmap = BitmapUtils.loadBitmap(context, imagePath, size, true, true);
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

    /**
     * Clearing the cache before refreshing makes the new path take effect instead of the
     * previously decoded image.
     */
    private void setImagePath(String path) {
        imagePath = path;
        cachedBitmap = null; // 缓存失效
        refreshImage(); // 更新界面
    }

    private void onImagesPicked(ArrayList<String> paths) {
        // Assumes a non-empty list and uses only its first entry.
        setImagePath(paths.get(0)); // 只更换第一张图片
    }

    public static void start() {
        ActivityStarter.startActivity(PanTestActivity.class);
    }

    private void refreshImage() {
        Bitmap source = loadSourceBitmap();
        // Passes null through unchanged, which clears the displayed image when no path is set.
        panView.imageView.setImageBitmap(source);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 图片选择
        if (imagePicker.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // 其它意图
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTitle("canvas测试");
        super.onCreate(savedInstanceState);
        // Uses the activity_pan_test layout, whose image_view must be a WImagePan for the cast in
        // onCreate.
        setContentView(R.layout.activity_pan_test);

        // 素材选择组件
        imagePicker = new ActivityResultHelper(
                activity,
                path -> setImagePath(path), // 单张照片回调
                paths -> onImagesPicked(paths) // 多张照片回调
        );

        // 初始化控件
        panView = findViewById(R.id.image_view);
        pickButton = findViewById(R.id.pick_button);
        saveButton = findViewById(R.id.save_button);
        extraButton1 = findViewById(R.id.extra_button1);
        extraButton2 = findViewById(R.id.extra_button2);
        // The two extra buttons are looked up below this, but only pick and save get click
        // handlers.
        pickButton.setOnClickListener(v -> onPickClick(v));
        saveButton.setOnClickListener(v -> onSaveClick(v));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
