/*
 * A glyph box on the overlay stage that carries a glyph column entry, an optional camera preview
 * and a typeface. Its config carries the box geometry plus the fontCol reference. Its content is
 * the preview, then either the entry's character drawn as white text or the base overlay content.
 * Its selection draws the stroke and then up to four sets of corner icons.
 */
package app.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import app.overlay.OverlayItem;

import com.dalvevel.cloudbrushcore.components.move_panel.WMRect;
import com.dalvevel.cloudbrushcore.components.move_panel.WMoveStage;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;

public class FontItem extends OverlayItem<FontItemConfig> {
  public FontColBean fontCol;
  public CameraItem cameraBean;
  public Typeface typeface;

  // 控点图标
  public Bitmap topIcon, bottomIcon, leftIcon, rightIcon;
  /**
   * Padding passed to drawText when the character is drawn in place of an image.
   */
  public float textPadding = 0;

  @Override
  public FontItemConfig createConfig() {
    FontItemConfig config = new FontItemConfig();
    // Geometry is taken from the box, and fontCol is assigned as the same reference.
    config.setConfigWithBox(this);
    config.fontCol = this.fontCol;

    return config;
  }

  @Override
  public void applyConfig(FontItemConfig config) {
    // A null config leaves the box unchanged.
    if (config == null) return;

    config.setToBox(this);
    this.fontCol = config.fontCol;
  }

  @Override
  public void drawContent(
    WMoveStage<?, FontItemConfig> stage, Canvas canvas, Paint paint)
  {
    Rect rect = bounds.toRect();

    // The preview is drawn first so the text or base content paints over it; the box rect is used
    // as both source and destination.
    if (cameraBean != null) {
      // 绘制预览图
      cameraBean.getInsetBean().drawToCanvas(canvas, rect, rect);
    }

    // Text is drawn only when an entry exists and has no image. A null fontCol falls through to
    // the base class drawing.
    if (fontCol != null && fontCol.isImageEmpty()) {
      // 没有图片时绘制文字
      paint.setColor(Color.WHITE);
      drawText(fontCol.getEvlaBex().getCnChar(),
               typeface,
               0.9f,
               textPadding,
               stage,
               canvas,
               paint);
    } else {
      super.drawContent(stage, canvas, paint);
    }
  }


  @Override
  public void drawSelection(
    WMoveStage<?, FontItemConfig> stage, Canvas canvas, Paint paint)
  {
    drawStroke(stage, canvas, paint);

    {
      // 左下角
      if (topIcon != null) {
        for (WMRect handle : getBottomLeftHandles()) {
          // Each handle is zoomed by 21/26 before its icon is drawn, e.g. a handle 26 units wide
          // becomes 21.
          handle.zoom(21f / 26f);
          canvas.drawBitmap(topIcon, null, handle.toRect(), paint);
        }
      }

      // 右下角
      if (bottomIcon != null) {
        for (WMRect handle : getBottomRightHandles()) {
          handle.zoom(21f / 26f);
          canvas.drawBitmap(bottomIcon, null, handle.toRect(), paint);
        }
      }

      // 右上角
      if (rightIcon != null) {
        for (WMRect handle : getTopRightHandles()) {
          handle.zoom(21f / 26f);
          canvas.drawBitmap(rightIcon, null, handle.toRect(), paint);
        }
      }

      // 左上角
      if (leftIcon != null) {
        for (WMRect handle : getTopLeftHandles()) {
          handle.zoom(21f / 26f);
          canvas.drawBitmap(leftIcon, null, handle.toRect(), paint);
        }
      }
    }
  }
}
