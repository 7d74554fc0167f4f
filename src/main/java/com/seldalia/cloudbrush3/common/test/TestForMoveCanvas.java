/*
 * Test screen for the move stage. It adds randomly placed, randomly coloured, numbered blocks,
 * supports undo and redo, and exports the stage. Until the stage exists, the first two buttons
 * pick an image into a zoomable preview and save that preview. initStage is posted to the canvas
 * view; it creates the MoveController and rebinds those two buttons to adding a block and
 * exporting to test.jpg, which is then handed to PhotoViewActivity.z. Controller state changes
 * enable or disable undo and redo, and onDestroy releases the controller.
 */
package com.seldalia.cloudbrush3.common.test;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import app.brush.base.picker.ImagePicker;
import app.core.base.move.event.EventDispatcher;
import app.core.base.move.event.MoveEvent;
import app.core.base.move.stage.BaseMoveController;
import app.core.base.move.stage.BlockItem;
import app.core.base.move.stage.MoveController;
import app.core.base.move.stage.MoveItem;
import app.core.base.move.stage.StageLayer;
import app.core.base.move.stage.StageUnits;
import app.util.ActivityStarter;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.blankj.utilcode.util.StringUtils;

import com.dalvevel.cloudbrushcore.components.move_panel.WMoveStage;
import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.component.PhotoView.PhotoViewActivity;

import java.util.ArrayList;

public class TestForMoveCanvas extends BaseActivity {

  private MoveController moveController;
  private ImageViewTouch imageView;
  private String imagePath;
  /**
   * cachedBitmap holds the decode for the current imagePath. setImagePath clears it, and a
   * recycled bitmap is decoded again.
   */
  private Bitmap cachedBitmap, currentBitmap;
  private ImagePicker imagePicker;
  private Button pickButton, saveButton, undoButton, redoButton;
  /**
   * Numbers the blocks 1, 2, 3 … in the order they are added; it is never reset.
   */
  private int itemCounter = 0;

  private void initStage() {
    // The stage is built inside the posted initStage, so moveController stays null until that has
    // run.
    moveController = new MoveController(activity, findViewById(R.id.canvas));
    // Once the stage exists, the first two buttons add items and export the canvas
    pickButton.setOnClickListener(this::onAddItemClick);
    // One block is added right away so the stage never starts empty.
    addRandomItem();
    saveButton.setOnClickListener(this::onPreviewClick);
    undoButton.setOnClickListener(this::onUndoClick);
    redoButton.setOnClickListener(this::onRedoClick);
    // Keeps the undo and redo buttons in step with the controller after each change.
    moveController.setOnStateChangeListener(this::updateButtons);
    moveController.getStage().getEventDispatcher().addListener(
        new EventDispatcher.Listener<MoveEvent, WMoveStage<BlockItem, StageLayer>>() {
      @Override
      public void onEvent(final MoveEvent event, final WMoveStage<BlockItem, StageLayer> stage) {
        Log.d("StageTest", "" + event.type);
      }
    });
    moveController.refresh();
  }

  private void onAddItemClick(View view) {
    addRandomItem();
  }

  private void onPreviewClick(View view) {
    String filePath = FileHelper.getCacheDirectory(context) + "/test.jpg";
    ArrayList<String> filePaths = new ArrayList<>();
    filePaths.add(filePath);
    // Exports a 750×1334 image with the given ARGB fill and saves it at quality 100 over the same
    // cache path each time.
    FileHelper.saveBitmapToFile(moveController.exportBitmap(750, 1334, false, 0xffbbbbbb), filePath, 100);
    PhotoViewActivity.z(filePaths, 0);
  }

  private void onUndoClick(View view) {
    moveController.undo();
  }

  private void onRedoClick(View view) {
    moveController.redo();
  }

  private void updateButtons(final BaseMoveController controller) {
    // Undo needs both canUndo and at least one recorded step.
    undoButton.setEnabled(controller.canUndo() && controller.getUndoCount() > 0);
    redoButton.setEnabled(controller.canRedo());
  }

  private void onPickClick(View view) {
    imagePicker.pickSingle(activity);
  }

  private void onSaveClick(View view) {
    if (currentBitmap == null) {
      return;
    }
    FileHelper.saveJpeg(currentBitmap);
    ToastUtils.showSuccessText("保存成功");
  }

  private void setImagePath(String path) {
    imagePath = path;
    cachedBitmap = null;
    refreshPreview();
  }

  private void onImagesPicked(ArrayList<String> paths) {
    setImagePath(paths.get(0));
  }

  public static void start() {
    ActivityStarter.startActivity(TestForMoveCanvas.class);
  }

  private void refreshPreview() {
    Bitmap bitmap = loadPreviewBitmap();
    if (bitmap == null) {
      imageView.setImageBitmap(null);
      currentBitmap = null;
      return;
    }
    currentBitmap = bitmap;
    imageView.setImageBitmap(currentBitmap);
  }

  private void addRandomItem() {
    float width = StageUnits.dp2px(context, 80), height = StageUnits.dp2px(context, 60);
    // Keeps the block inside the stage. For example, with a 1000-pixel-wide stage and a 240-pixel
    // block, x falls in [0, 760).
    float x = (float) (Math.random() * (moveController.stageSize.width - width));
    float y = (float) (Math.random() * (moveController.stageSize.height - height));
    // Each channel is (int)(random × 205), which gives 0 to 204, plus 50, so channels range over
    // 50 to 254 and blocks are never near-black. Alpha is forced to fully opaque.
    int color = 0xff000000 | ((0xff & (int)(Math.random() * (0xff - 50))) + 50) << 16 |
        ((0xff & (int)(Math.random() * (0xff - 50))) + 50) << 8 |
        ((0xff & (int)(Math.random() * (0xff - 50))) + 50);
    MoveItem item = new BlockItem();
    item.rect.set(x, y, width, height);
    item.color = color;
    item.text = "" + (++itemCounter);
    moveController.addItem(item);
    // The newly added block becomes the selected one.
    moveController.selectItem(item);
  }

  @Nullable
  private Bitmap loadPreviewBitmap() {
    // With no path, null is returned and refreshPreview clears both the image view and
    // currentBitmap.
    if (StringUtils.isEmpty(imagePath)) {
      return null;
    }
    if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
      return cachedBitmap;
    }
    // Decodes sampled against the screen size rather than at the image's full resolution.
    Point point = new Point(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    cachedBitmap = BitmapUtils.decodeSampledFromPath(context, imagePath, point, true, true);
    return cachedBitmap;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (imagePicker.handleActivityResult(requestCode, resultCode, data)) {
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // Runs before super.onCreate, so BaseActivity's actionBar and titleView are still null here
    // and only the activity title is set.
    setTitle("canvas测试");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test_for_move_canvas);
    imagePicker = new ImagePicker(activity, this::setImagePath, this::onImagesPicked);
    imageView = findViewById(R.id.imageView);
    pickButton = findViewById(R.id.btn_1);
    saveButton = findViewById(R.id.btn_2);
    undoButton = findViewById(R.id.btn_3);
    redoButton = findViewById(R.id.btn_4);
    // These listeners apply only until initStage replaces the first two.
    pickButton.setOnClickListener(this::onPickClick);
    saveButton.setOnClickListener(this::onSaveClick);

    // Queued on the canvas view, so initStage runs after onCreate returns and the canvas is
    // attached.
    findViewById(R.id.canvas).post(this::initStage);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The null check covers a destroy that happens before the posted initStage has run.
    BaseMoveController controller = moveController;
    if (controller != null) {
      controller.release();
      moveController = null;
    }
  }

}
