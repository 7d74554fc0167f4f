/*
 * Lets the user trace a character by hand over a reference glyph image, with undo, redo, clear,
 * save, pen width, colour and pen-type controls. The constructor wires only the pen-type tab;
 * bindActivity must be called to attach the other controls, the width range and the colour
 * palette. setModel shows the view and starts loadImage, which produces the glyph bitmap on the
 * ThreadUtils IO pool and posts it back to the UI thread. The result is applied only while its
 * model is still current. The paint view is initialised after layout, and pen width and colour are
 * pushed to it through applyPaintSettings once it reports isInitialized.
 */
package com.seldalia.cloudbrush3.dict.view.WordHandWriteView;

import app.brush.BrushUtils;
import app.brush.presets.BrushPresets;
import app.support.ImageLoader;
import app.support.PermissionDialogs;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.ResourceUtils;
import app.util.ToastUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ArrayUtils;
import com.dalvevel.cloudbrushcore.components.HandWritePaint.HandWritePaintView;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.dalvevel.cloudbrushcore.ui.WTabBar.WTabBarItem;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;
import com.seldalia.cloudbrush3.component.MiGeView;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.dict.view.ColorBlock;
import com.seldalia.cloudbrush3.dict.view.FontFgBgColorView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class WordHandWriteView extends FrameLayout {

  /**
   * cycleType steps through these values in order and wraps around.
   */
  public static final int[] penTypes = {0, 1, 3};

  public final HandWritePaintView paintView;
  public final AppCompatImageView imageView;
  public final WTabBarItem undoTab, redoTab, clearTab, imageTab, saveTab, panelTab, colorTab;
  public final View panel;
  public final SeekBar widthSeekBar;
  public final AppCompatTextView widthText;
  public final ColorBlock colorBlock;
  public final FontFgBgColorView colorPanel;
  public final LoadingLayout loadingLayout;
  public final MiGeView typePanel;

  public WordHandWriteListener listener;
  public SingleEvlaBex model;
  public CameraItem fgColorModel;
  public AppCompatActivity activity;
  public final Context context;

  // region 业务数据
  public Bitmap bitmap;
  /**
   * Must be one of penTypes for cycleType to advance from it; any other value makes the next type
   * 0.
   */
  public int penType = 1;
  // endregion


  public WordHandWriteView(@NonNull Context context) {
    this(context, null);
  }

  public WordHandWriteView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // 初始化 View
    LayoutInflater.from(context).inflate(R.layout.word_handwrite_view, this, true);

    // 初始化变量
    paintView = this.findViewById(R.id.paintView);
    loadingLayout = this.findViewById(R.id.loadingLayout);
    imageView = this.findViewById(R.id.imageView);
    undoTab = this.findViewById(R.id.undoTab);
    redoTab = this.findViewById(R.id.redoTab);
    clearTab = this.findViewById(R.id.clearTab);
    imageTab = this.findViewById(R.id.imageTab);
    saveTab = this.findViewById(R.id.saveTab);
    panelTab = this.findViewById(R.id.panelTab);
    panel = this.findViewById(R.id.panel);
    widthSeekBar = this.findViewById(R.id.widthSeekBar);
    widthText = this.findViewById(R.id.widthText);
    colorTab = this.findViewById(R.id.colorTab);
    colorBlock = this.findViewById(R.id.colorBlock);
    colorPanel = this.findViewById(R.id.colorPanel);
    typePanel = this.findViewById(R.id.typePanel);

    // Only the pen-type tab is wired here; every other control waits for bindActivity.
    this.typePanel.setCurrentType(this.penType);

    findViewById(R.id.penTypeTab).setOnClickListener(this::onTypeClick);
  }

  public void bindActivity(AppCompatActivity activity) {
    this.activity = activity;
    // 关闭界面
    this.findViewById(R.id.closeTab).setOnClickListener(this::onCloseClick);

    // 绑定标准事件
    this.paintView.setOnStepStatusChangeListener(this::refreshTabs);
    this.undoTab.setOnClickListener(this::onUndoClick);
    this.redoTab.setOnClickListener(this::onRedoClick);
    this.clearTab.setOnClickListener(this::onClearClick);
    this.imageTab.setOnClickListener(this::onImageToggleClick);
    this.saveTab.setOnClickListener(this::onSaveClick);
    this.panelTab.setOnClickListener(this::onPanelToggleClick);
    this.widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @SuppressLint("SetTextI18n")
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The seek bar's progress is the width in dp, shown as a number and converted to pixels in
        // applyPaintSettings.
        widthText.setText("" + getPenWidth());
        applyPaintSettings();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    // The maximum is set before the progress so that 40 falls inside the 0 to 100 range; if
    // setting 40 changes the progress, the listener above updates the text and the paint.
    this.widthSeekBar.setMax(100);
    this.widthSeekBar.setProgress(40);

    this.colorTab.setOnClickListener(this::onColorToggleClick);
    // Called after activity is assigned, because the palette is initialised with this.activity.
    this.initColorPanel();
  }

  private void onTypeClick(View v) {
    this.cycleType();
  }

  public final void cycleType() {
    // For example, with penType 3 the index is 2, and (2 + 1) % 3 gives 0, so the next type is 0;
    // if the value is missing, indexOf gives -1 and the result is also 0.
    int i = ArrayUtils.indexOf(penTypes, this.penType);
    this.penType = penTypes[(i + 1) % penTypes.length];
    this.typePanel.setCurrentType(this.penType);
  }

  private void onColorToggleClick(View v) {
    this.toggleColorPanel();
  }

  private void onPanelToggleClick(View v) {
    this.togglePanel();
  }

  private void onSaveClick(View v) {
    // Because refreshTabs disables the save tab while the canvas is empty, clicks then do nothing.
    if (this.saveTab.getMDisabled()) {
      return;
    }
    this.pickSaveLocation();
  }

  /**
   * 申请相册权限后保存手写图片
   */
  public final void pickSaveLocation() {

    if (this.paintView.isEmpty()) {
      return;
    }

    if (this.activity == null) {
      return;
    }

    // The result arrives in onSaveConfirmed as a Boolean saying whether saving is allowed.
    PermissionDialogs.requestAlbumPermission(this.activity, null, null, null,
        null,
            this::onSaveConfirmed);
  }

  private void onSaveConfirmed(Boolean canSave) {
    // The callback can arrive after the activity is gone or the canvas is cleared, so these states
    // are checked again before saving.
    if (this.activity.isDestroyed()) return;
    if (!canSave) {
      return;
    }
    if (this.paintView.isEmpty()) {
      return;
    }
    Bitmap bitmap = this.paintView.getBitmap();
    if (bitmap == null) {
      return;
    }
    FileHelper.saveJpeg(BitmapUtils.fillBackground(bitmap, -1));
    ToastUtils.showWarningText("图片已保存至相册");
  }

  private void onImageToggleClick(View v) {
    this.toggleImageVisibility();
  }

  private void onRedoClick(View v) {
    this.redoStroke();
  }

  private void onUndoClick(View v) {
    this.undoStroke();
  }

  private void onClearClick(View v) {
    this.clearCanvas();
  }

  private void onCloseClick(View v) {
    this.hide();
  }

  private int getPenWidth() {
    return this.widthSeekBar.getProgress();
  }

  public final void toggleImageVisibility() {
    this.imageView.setVisibility(this.imageView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    // The tab appears selected while the reference image is hidden.
    this.imageTab.setSelected(this.imageView.getVisibility() == View.GONE);
  }

  public final void clearCanvas() {
    this.paintView.clear();
    this.refreshTabs();
  }

  public final void undoStroke() {
    this.paintView.undo();
    this.refreshTabs();
  }

  public final void redoStroke() {
    this.paintView.redo();
    this.refreshTabs();
  }

  /**
   * Runs after each undo, redo and clear, and also as the paint view's step-status listener, so
   * the tab states follow the stroke history.
   */
  public final void refreshTabs() {
    this.undoTab.setMDisabled(!this.paintView.canUndo());
    this.redoTab.setMDisabled(!this.paintView.canRedo());
    this.clearTab.setMDisabled(this.paintView.isEmpty());
    this.imageTab.setSelected(this.imageView.getVisibility() == View.GONE);
    this.saveTab.setMDisabled(this.paintView.isEmpty());
  }

  public final void initColorPanel() {
    List<CameraItem> list = BrushPresets.loadSmallPalette();
    this.colorPanel.initWithColors(this.activity, list, this::onColorSelected);
    // The first palette entry is marked as selected.
    this.colorPanel.setSelectedIndex(0);
  }

  private void onColorSelected(CameraItem model, int index, boolean word) {
    this.setCurrentFgColorModel(model);
  }

  public void setCurrentFgColorModel(CameraItem model) {
    this.fgColorModel = model;
    this.colorBlock.setColor(model.color);
    this.applyPaintSettings();
  }

  public final void applyPaintSettings() {
    // Settings are skipped before initialisation; onLaidOut calls this again right after init.
    if (!this.paintView.isInitialized()) return;
    // 画笔宽度
    this.paintView.setPaintWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.getPenWidth(), this.context.getResources().getDisplayMetrics()));
    if (this.fgColorModel != null) {
      this.paintView.setPaintColor(this.fgColorModel.color);
    }
  }

  public void setModel(SingleEvlaBex model) {
    this.model = model;
    // A null model is stored, but the view's visibility and the canvas stay as they were.
    if (model == null) {
      return;
    }
    this.typePanel.setColor(model.getType() == 2 ? ResourceUtils.getColor2(R.color.colorGoldBar) : 1620679065);

    this.setVisibility(VISIBLE);
    this.imageView.setVisibility(VISIBLE);

    // 显示图片
    loadImage();

    if (this.paintView.isInitialized()) {
      this.clearCanvas();
    } else {
      // The paint view may not be measured yet, so initialisation waits for the next pass of the
      // message queue.
      this.post(this::onLaidOut);
    }
  }

  private void onLaidOut() {
    if (!this.paintView.isInitialized()) {
      int w = this.paintView.getMeasuredWidth();
      // If the paint view still has no width, it is not initialised and nothing retries here; a
      // later setModel posts again.
      if (w == 0) {
        return;
      }
      this.paintView.init();
      this.applyPaintSettings();
    }
    clearCanvas();
  }

  public final void postApplyBitmap(SingleEvlaBex targetModel, Bitmap result) {
    this.post(() -> {
      // The bitmap field is updated only when the result belongs to the current model; a result
      // for an older model is dropped by applyBitmap.
      if (targetModel == this.model) {
        this.bitmap = result;
      }
      applyBitmap(targetModel);
    });
  }

  private void applyBitmap(SingleEvlaBex targetModel) {
    if (targetModel != this.model) {
      return;
    }
    // The loading indicator is hidden and the image set only while the activity is alive; a null
    // bitmap clears the image.
    if (this.activity != null && !this.activity.isDestroyed()) {
      this.loadingLayout.hideLoading();
      this.imageView.setImageBitmap(this.bitmap);
    }
  }

  public void hide() {
    this.setVisibility(GONE);
  }

  /**
   * The model is captured before the work moves to ThreadUtils.getIoPool(), and that captured model is what
   * applyBitmap compares against. Type 2 loads from its URL; every other type renders locally from
   * SVG.
   */
  public final void loadImage() {
    loadingLayout.showLoading();
    SingleEvlaBex targetModel = this.model;
    if (targetModel.getType() == 2) {
      ThreadUtils.getIoPool().execute(() -> loadRemoteBitmap(targetModel));
    } else {
      ThreadUtils.getIoPool().execute(() -> loadLocalBitmap(targetModel));
    }
  }

  private void loadLocalBitmap(SingleEvlaBex targetModel) {
    String svg = BrushUtils.fetchWithRetry(targetModel);
    Bitmap result;
    // An empty SVG result becomes a null bitmap, which still hides the loading indicator.
    if (StringUtils.isEmpty(svg)) {
      result = null;
    } else {
      int max = 500;
      result = BrushUtils.renderSvgBitmap(BrushUtils.wrapSvgWithFill(svg, 0xFFE5E5E5), 0xFF222529, max, max);
    }
    postApplyBitmap(targetModel, result);
  }

  private void loadRemoteBitmap(SingleEvlaBex targetModel) {
    int max = 500;
    try {
      // submit().get() blocks until Glide finishes, which is allowed here because this runs on the
      // IO pool rather than the UI thread.
      Bitmap result = com.bumptech.glide.Glide.with(this.context)
              .asBitmap()
              .load(ImageLoader.getDefault().buildGlideUrl(targetModel.getUrl()))
              .override(max).submit().get();
      postApplyBitmap(targetModel, result);
    } catch (Exception ignored) {
      // Any load failure is reported as a null bitmap, so the loading indicator is still hidden.
      postApplyBitmap(targetModel, null);
    }
  }

  public void setIView(WordHandWriteListener listener) {
    this.listener = listener;
  }

  @Override
  public void setVisibility(int visibility) {
    // Every visibility change, including those made through hide and setModel, is reported to the
    // listener when one is set.
    super.setVisibility(visibility);
    if (this.listener != null) {
      this.listener.onVisibilityChanged(visibility);
    }
  }

  public final void hidePanels() {
    this.hidePanel();
    this.hideColorPanel();
  }

  public final void hidePanel() {
    this.panel.setVisibility(View.GONE);
    this.panelTab.setSelected(false);
  }

  public final void hideColorPanel() {
    this.colorPanel.setVisibility(View.GONE);
    this.colorTab.setSelected(false);
  }

  public final void showPanel() {
    // Both panels are closed first, so at most one of the width panel and the colour panel is
    // open.
    this.hidePanels();
    this.panel.setVisibility(View.VISIBLE);
    this.panelTab.setSelected(true);
  }

  public final void togglePanel() {
    if (this.panel.getVisibility() == View.VISIBLE) {
      this.hidePanel();
    } else {
      this.showPanel();
    }
  }

  public final void toggleColorPanel() {
    if (this.colorPanel.getVisibility() == View.VISIBLE) {
      this.hideColorPanel();
    } else {
      this.showColorPanel();
    }
  }

  public final void showColorPanel() {
    // Same rule as showPanel: opening the colour panel closes the width panel.
    this.hidePanels();
    this.colorPanel.setVisibility(View.VISIBLE);
    this.colorTab.setSelected(true);
  }

  public interface WordHandWriteListener {
    void onVisibilityChanged(int visibility);
  }

}
