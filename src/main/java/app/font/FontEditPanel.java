/*
 * Edits glyph boxes on a move stage. It lazily creates one edit box with corner icons. It keeps a
 * draft item and a shadow item whose bounds are reset from the edit box each time they are
 * fetched. Taps and selections are forwarded to a select callback. When drawing, the draft item is
 * laid over the selected box and tinted with the background colour if it has a bitmap, and the
 * shadow item is drawn after all boxes. Each recorded state also fires the dismiss callback.
 */
package app.font;

import app.util.BitmapUtils;
import app.util.ResourceUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;

import com.dalvevel.cloudbrushcore.components.move_panel.AbstractMovePanel;
import com.dalvevel.cloudbrushcore.components.move_panel.WMRect;
import com.dalvevel.cloudbrushcore.components.move_panel.WMoveStage;
import com.seldalia.cloudbrush3.R;

import gesture.TouchEvent;

import java.util.List;

public class FontEditPanel extends AbstractMovePanel<FontItem, FontItemConfig> {
  /**
   * Handle icons are decoded on the first getter call and cached, so each stays null until its
   * getter runs.
   */
  public Bitmap mainIcon, rotateIcon, flipIcon, copyIcon;
  /**
   * The draw methods test this field before calling its getter, so the draft is drawn only after
   * getDraftItem has run at least once.
   */
  public FontItem draftItem;
  public FontItem shadowItem;
  public SelectCallback selectCallback;
  public DismissCallback dismissCallback;

  public FontEditPanel(Activity activity, WMoveStage<FontItem, FontItemConfig> stage) {
    super(activity, stage);

    // The same border colour is set on both the panel and the stage, so their outlines match.
    this.strokeColor = ResourceUtils.getColor2(R.color.rectBorderColor);
    this.handle10Hidden = true;
    this.historySize = 0;
    this.editEnabled = true;
    this.panEnabled = true;
    this.zoomEnabled = true;

    stage.strokeColor = ResourceUtils.getColor2(R.color.rectBorderColor);

    // A double tap on a box hands it to the select callback (the character picker) through
    // onPanelEvent; a single tap only selects it.
    getGestures().getTapEvent().addListener(this::onPanelEvent);
  }

  @Override
  public void onItemSelected(FontItem item) {
    notifySelected(item);
  }

  /**
   * 获取编辑框，不存在时创建并设置控点图标
   */
  public FontItem getDefaultItem() {
    // Icons are attached only when the box is created here, so a box installed some other way
    // through setEditBox keeps whatever icons it already has.
    if (getEditBox() == null) {
      FontItem item = new FontItem();
      setEditBox(item);

      item.bottomIcon = getMainIcon(); // 右下角图标
      item.topIcon = getRotateIcon();  // 左下角旋转图标
    }

    return getEditBox();
  }

  /**
   * 获取草稿图块，位置与编辑框相同
   */
  public FontItem getDraftItem() {
    if (draftItem == null) draftItem = new FontItem();
    // The bounds are replaced on every call with a WMRect built from the edit box's bounds, so the
    // draft follows the box's latest position. Calling this also creates the edit box if none
    // exists yet.
    draftItem.bounds = new WMRect(getDefaultItem().bounds);

    return draftItem;
  }

  /**
   * 获取翻转图标
   */
  public Bitmap getFlipIcon() {
    if (flipIcon == null) flipIcon = loadFlipIcon();
    return flipIcon;
  }

  /**
   * 获取阴影图块，位置与编辑框相同
   */
  public FontItem getShadowItem() {
    if (shadowItem == null) shadowItem = new FontItem();
    shadowItem.bounds = new WMRect(getDefaultItem().bounds);

    return shadowItem;
  }

  /**
   * 获取复制图标
   */
  public Bitmap getCopyIcon() {
    if (copyIcon == null) copyIcon = loadCopyIcon();
    return copyIcon;
  }

  /**
   * 获取旋转图标
   */
  public Bitmap getRotateIcon() {
    if (rotateIcon == null) rotateIcon = loadRotateIcon();
    return rotateIcon;
  }

  public Bitmap getMainIcon() {
    if (mainIcon == null) mainIcon = loadMainIcon();
    return mainIcon;
  }

  /**
   * Any tap event routed here passes the box under the first pointer to the select callback; other
   * pointers are ignored and a null event does nothing.
   */
  public final void onPanelEvent(TouchEvent event, WMoveStage stage) {
    if (event == null) return;

    // 触控点，计算出对应画布上的点
    FontItem fontItem = findBoxAt(toLocalPoint(event.pointers.get(0)));
    // A tap that hits no box leaves the selection alone and does not invoke the callback.
    if (fontItem == null) return;

    notifySelected(fontItem);
  }

  public Bitmap loadFlipIcon() {
    return BitmapUtils.decodeResource(activity, R.drawable.zoom3_button);
  }

  public Bitmap loadCopyIcon() {
    return BitmapUtils.decodeResource(activity, R.drawable.zoom3_copy);
  }

  public Bitmap loadRotateIcon() {
    return BitmapUtils.decodeResource(activity, R.drawable.zoom3_rotate);
  }

  @Override
  public FontItem createBox() {
    return new FontItem();
  }

  public Bitmap loadMainIcon() {
    return BitmapUtils.decodeResource(activity, R.drawable.zoom3_prev);
  }

  /**
   * Releasing does nothing except redraw the stage.
   */
  public void release() {
    stage.redraw();
  }

  /**
   * Selected 回调
   */
  public void setSelectCallback(SelectCallback callback) {
    this.selectCallback = callback;
  }

  /**
   * 设置隐藏面板回调
   */
  public void setDismissCallback(DismissCallback callback) {
    this.dismissCallback = callback;
  }

  /**
   * 执行 Selected 回调
   */
  public void notifySelected(FontItem fontItem) {
    // With no callback set, the selection is silently dropped.
    if (selectCallback != null) selectCallback.onSelected(fontItem);
  }

  /**
   * 绘制当前选中框和草稿图块
   */
  @Override
  public void drawSelected(
    WMoveStage<FontItem, FontItemConfig> stage,
    Canvas canvas, Paint paint,
    FontItem selectedItem)
  {
    super.drawSelected(stage, canvas, paint, selectedItem);
    // The current xfermode is kept so it can be restored after the SRC_IN pass below.
    Xfermode xfermode = paint.getXfermode();

    // 画布保存
    int saveCount = 0;
    // A layer is opened only when there is a draft bitmap to tint with a non-transparent
    // background. A saveCount of 0 marks that no layer was opened. Calling getDraftItem here also
    // re-syncs the draft bounds.
    if (draftItem != null && getDraftItem().bitmap != null && backgroundColor != Color.TRANSPARENT) {
      saveCount = canvas.saveLayer(getClipRect().toRectF(), paint, Canvas.ALL_SAVE_FLAG); // 开启画布保存
    }

    {
      if (draftItem != null) {
        if (getDraftItem().bitmap != null) {
          draftItem.draw(stage, canvas, paint); // 绘制图块
        } else {
          RectF itemRect = draftItem.bounds.toRectF();

          paint.setColor(backgroundColor);

          // An inverted mask fills the rounded rect in the background colour; otherwise only its
          // outline is stroked.
          if (invertMask) {
            paint.setStyle(Paint.Style.FILL);
          } else {
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is 2% of the shorter side, e.g. a 200x150 box gives 150/100*2 = 3.
            // Insetting by half the stroke, 1.5, keeps the outline inside the bounds.
            float strokeWidth = Math.min(draftItem.getWidth(), draftItem.getHeight()) / 100f * 2;
            paint.setStrokeWidth(strokeWidth);
            itemRect.inset(strokeWidth / 2, strokeWidth / 2);
          }
          // Example: a shorter side of 150 gives 150*8/300 = 4 for the corner radius.
          float radius = Math.min(draftItem.getWidth(), draftItem.getHeight()) * 8 / 300f;
          canvas.drawRoundRect(itemRect, radius, radius, paint);
        }
      }
    }

    if (saveCount != 0) {
      // SRC_IN keeps only the alpha of pixels already drawn in the layer and repaints them in
      // backgroundColor, so the draft bitmap shows as a silhouette in that colour.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      RectF clipRect = getClipRect().toRectF();
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(backgroundColor);
      canvas.drawRect(clipRect, paint);
      paint.setXfermode(xfermode);

      canvas.restoreToCount(saveCount); // 使画布最终呈现
    }
  }

  /**
   * 绘制所有框，再绘制阴影图块
   */
  @Override
  public void drawBoxes(
    WMoveStage<FontItem, FontItemConfig> stage,
    Canvas canvas, Paint paint, List<FontItem> boxes)
  {
    super.drawBoxes(stage, canvas, paint, boxes);

    // getShadowItem also copies the current edit-box bounds onto the shadow before it is drawn on
    // top of all boxes.
    if (shadowItem != null && getShadowItem().bitmap != null) {
      shadowItem.draw(stage, canvas, paint); // 绘制图块
    }
  }

  @Override
  public void recordState() {
    super.recordState();

    // The dismiss callback runs after the base class has recorded state.
    if (dismissCallback != null) dismissCallback.onDismissed();
  }

  public interface SelectCallback {
    void onSelected(FontItem fontItem);
  }

  public interface DismissCallback {
    void onDismissed();
  }
}
