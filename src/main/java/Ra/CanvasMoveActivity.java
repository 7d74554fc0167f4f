/*
 * Hosts a move panel where coloured, numbered boxes are added, selected, undone and redone, then
 * exported as a JPEG for preview. onCreate first binds the add and preview buttons to image
 * picking and saving. It then posts setupPanel onto the canvas view. setupPanel replaces those two
 * click listeners with the panel actions, since a view keeps only one click listener. It also adds
 * the first box and clears the history. A picked image goes through setImagePath, which empties
 * the cache, into loadSourceBitmap's screen-sized bitmap and then onto the image view as
 * resultBitmap.
 */
package Ra;

import com.seldalia.cloudbrush3.R;
import app.overlay.GeometryUtils;
import app.overlay.OverlayBoxConfig;
import app.overlay.OverlayBox;
import app.overlay.OverlayPanel;
import app.support.ActivityResultHelper;
import app.util.ActivityStarter;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import gesture.ListenerSet;
import gesture.TouchEvent;

import androidx.annotation.Nullable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.components.move_panel.AbstractMovePanel;
import com.dalvevel.cloudbrushcore.components.move_panel.WMoveStage;
import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;
import com.seldalia.cloudbrush3.component.PhotoView.PhotoViewActivity;

import java.util.ArrayList;

public class CanvasMoveActivity extends BaseActivity{

    public ImageViewTouch imageView; // 图片展示

    public String imagePath; // 当前素材
    /**
     * Holds the screen-sized decode of imagePath; setImagePath sets it to null so the next load
     * reads the new file.
     */
    public Bitmap cachedBitmap; // 大图缓存
    public Bitmap resultBitmap; // 当前合成图片
    public Button addButton;
    public Button previewButton;
    public Button undoButton;
    public Button redoButton;

    /**
     * Null until the posted setupPanel runs, and null again after onDestroy.
     */
    public OverlayPanel stageController;
    /**
     * Incremented before each box is labelled, so the first box reads "1".
     */
    public int itemCounter = 0;
    public ActivityResultHelper imagePicker; // 素材选择组件

    /**
     * Returns null when StringUtils.isEmpty accepts imagePath. Otherwise it decodes once and
     * returns the same cachedBitmap until it is cleared or recycled.
     */
    @Nullable
    private Bitmap loadSourceBitmap() {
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

    private void onImagesPicked(ArrayList<String> paths) {
        // Expects a non-empty list; any paths after the first are ignored.
        setImagePath(paths.get(0)); // 只更换第一张图片
    }

    public static void start() {
        ActivityStarter.startActivity(CanvasMoveActivity.class);
    }

    /**
     * Places an 80×60 dp box at a random spot whose top-left corner keeps the whole box inside the
     * stage. For example, at 3× density the width is 240 px, so on a 1080 px wide stage left falls
     * in [0, 840).
     */
    public final void addRandomItem() {
        float width = GeometryUtils.dpToPx(context, 80.0F);
        float height = GeometryUtils.dpToPx(context, 60.0F);
        float left = (float) (Math.random() * (stageController.stage.viewWidth - width));
        float top = (float) (Math.random() * (stageController.stage.viewHeight - height));
        // Each channel is a random 0–254 plus 50, capped at 255, so it lies in 50–255; a random
        // 230 gives 280, which is capped to 255.
        int r = Math.min(255, (int) (Math.random() * 255.0) + 50);
        int g = Math.min(255, (int) (Math.random() * 255.0) + 50);
        int b = Math.min(255, (int) (Math.random() * 255.0) + 50);
        // Packs the three channels into an ARGB int with alpha forced to fully opaque.
        int color = 0xFF000000 | (r << 16) | (g << 8) | b;
        // 创建工作台图层
        OverlayBox layer = new OverlayBox();
        layer.bounds.set(left, top, width, height);
        layer.backgroundColor = color;
        layer.text = String.valueOf(++itemCounter);
        // 添加并选中图层
        stageController.addBox(layer);
        // Selecting right after adding makes the new box the active one.
        stageController.setSelectedBox(layer);
    }

    public final void setupPanel() {
        // Wraps the WMoveStage found under the canvas id; addRandomItem reads the stage size
        // through this controller.
        stageController = new OverlayPanel(activity, this.<WMoveStage>findViewById(R.id.canvas));

        // 添加事件
        addButton.setOnClickListener(v -> onAddClick(v));

        // The first box is added before the history is cleared at the end of this method, so it
        // becomes part of the starting state.
        addRandomItem();

        // 预览事件
        previewButton.setOnClickListener(v -> onPreviewClick(v));

        // 撤销事件
        undoButton.setOnClickListener(v -> onUndoClick(v));

        // 重做事件
        redoButton.setOnClickListener(v -> onRedoClick(v));


        // 历史变化
        stageController.setHistoryListener(panel -> onSelectionChanged(panel));

        // 按下手势回调
        stageController.getGestures().getDown().add(new ListenerSet.Listener<TouchEvent, WMoveStage<OverlayBox, OverlayBoxConfig>>() {
            @Override
            public void invoke(TouchEvent event, WMoveStage<OverlayBox, OverlayBoxConfig> stage) {
                // Only logs the direction of each touch-down under the PanelTest tag.
                Log.d("PanelTest",""+event.direction);
            }
        });

        // 清空历史
        stageController.clearHistory();
    }

    public final void onAddClick(View v) {
        addRandomItem();
    }

    public final void onPreviewClick(View v) {
        String folder=  FileHelper.getCacheDirectory(context);
        // This local shadows the imagePath field, so previewing never changes the picked-image
        // path.
        String imagePath=folder+"/test.jpg";

        ArrayList<String> list =new ArrayList<>();
        list.add(imagePath);
        // Exports at 750×1334 over an opaque grey background and overwrites cache/test.jpg at
        // quality 100 on every press.
        Bitmap result = stageController.exportBitmap(750,1334,false,0xFFBBBBBB);
        FileHelper.saveBitmapToFile(result, imagePath, 100);

        // Opens the viewer on the one-item list, starting at index 0.
        PhotoViewActivity.start(list, 0);

    }
    public final void onUndoClick(View v) {
        stageController.undo();
    }
    public final void onRedoClick(View v) {
        stageController.redo();
    }

    public final void onSelectionChanged(AbstractMovePanel panel) {
        // Undo stays disabled at history index 0 even when canUndo reports true.
        undoButton.setEnabled(panel.canUndo()&&panel.getHistoryIndex()>0);
        redoButton.setEnabled(panel.canRedo());
    }

    public final void setImagePath(String path) {
        imagePath = path;
        cachedBitmap = null; // 缓存失效
        refreshImage(); // 更新界面
    }

    /**
     * resultBitmap is the cached bitmap itself, not a processed copy. With no image, both the view
     * and resultBitmap are cleared, so saving then does nothing.
     */
    public final void refreshImage() {
        Bitmap source = loadSourceBitmap();
        if (source == null) {
            imageView.setImageBitmap(null);
            resultBitmap = null;
            return;
        }

        // 显示处理结果
        resultBitmap = source;
        imageView.setImageBitmap(resultBitmap);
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
        setContentView(R.layout.activity_canvas_move);

        // 素材选择组件
        imagePicker = new ActivityResultHelper(
                activity,
                path -> setImagePath(path), // 单张照片回调
                paths -> onImagesPicked(paths) // 多张照片回调
        );

        // 初始化控件
        imageView = findViewById(R.id.image_view);
        // The add, preview, undo and redo buttons reuse the pick_button, save_button,
        // extra_button1 and extra_button2 view ids.
        addButton = findViewById(R.id.pick_button);
        previewButton = findViewById(R.id.save_button);
        undoButton = findViewById(R.id.extra_button1);
        redoButton = findViewById(R.id.extra_button2);
        // These two listeners apply only until setupPanel replaces them.
        addButton.setOnClickListener(v -> onPickClick(v));
        previewButton.setOnClickListener(v -> onSaveClick(v));
        WMoveStage panel =findViewById(R.id.canvas);
        // post runs setupPanel later on the UI thread, after onCreate has returned, instead of
        // while the layout is first being set up.
        panel.post(()->{
            setupPanel();
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放面板资源
        if (stageController != null) {
            stageController.resetGestures();
            stageController = null;
        }
    }

}
