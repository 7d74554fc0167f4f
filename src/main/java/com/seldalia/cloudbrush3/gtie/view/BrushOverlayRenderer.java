/*
 * Draws a page's brush markers onto a canvas and maps touches back to them. draw() stores the view
 * bounds, then outlines or dots the selected brush. After that, when drawing is enabled, it paints
 * a labelled circle for each font on the current page. Each font's point or position is scaled to
 * the bounds with toPoint or toRect, and circle size follows the bounds width and the scale
 * factors. The stored bounds are shared with hitTestFont and getDotSize, so both use whatever the
 * latest draw call passed in. The setters change state only when given a new value, then tell the
 * listener.
 */
package com.seldalia.cloudbrush3.gtie.view;

import app.util.ResourceUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.dict.bean.SingleBrushPosition;
import com.seldalia.cloudbrush3.gtie.bean.GoodTiePageModel;

import java.util.ArrayList;

public class BrushOverlayRenderer {

  public interface OnChangeListener {
    void notifyChanged();
  }

  /**
   * Receives notifyChanged after a setter changes state; when null, changes are not reported.
   */
  public OnChangeListener listener;
  /**
   * Replaced by each draw call. It starts empty, so dot sizes are zero and hitTestFont returns -1
   * until the first draw.
   */
  public RectF viewBounds = new RectF();
  /**
   * Shared by the dots, the position markers and the selection outline. Each use sets style and
   * color first, because the previous user may have left STROKE or another color.
   */
  public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public Paint textPaint;
  /**
   * Display density, used to turn dp into pixels for the 2dp marker margin and the 1dp selection
   * stroke.
   */
  public final float density;
  /**
   * Divisors of the dot size; getDotSize treats 0 as 1.
   */
  public float scaleX = 1;
  public float scaleY = 1;
  public boolean drawEnabled;
  @Nullable public GoodTiePageModel page;
  @Nullable public SingleEvlaBex selectedBrush;

  public BrushOverlayRenderer(Context context) {
    density = context.getResources().getDisplayMetrics().density;
  }

  public final void drawDot(Canvas canvas, SingleEvlaBex model, PointF dot, boolean isSelect) {
    float textSize = getTextSize(model);
    float dotSize = getDotSize(model);
    RectF dRect = new RectF(0, 0, dotSize, dotSize);
    // Centers the square on the dot: with dotSize 40 and dot (100, 60) it spans x 80..120 and y
    // 40..80.
    dRect.offsetTo(dot.x - dotSize / 2, dot.y - dotSize / 2);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(ResourceUtils.getColor2(isSelect ? R.color.brush_selected : R.color.font_bg));
    // A 360° arc inside the square fills a whole circle.
    canvas.drawArc(dRect, 0, 360, false, fillPaint);

    // Fonts without a character get only the circle.
    if(model.getCnChar() == null){
      return;
    }
    Paint textPaint = getTextPaint();

    // 绘制文字
    textPaint.setTextSize(textSize);
    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    // Offset from the circle's center to the text baseline that centers the glyphs vertically:
    // with ascent -10 and descent 3 it is 13/2 - 3 = 3.5, so the baseline sits 3.5px below center.
    float baseline = ((fontMetrics.descent - fontMetrics.ascent) / 2) - fontMetrics.descent;
    // Horizontal centering comes from the CENTER alignment set in getTextPaint.
    canvas.drawText(model.getCnChar(), dRect.centerX(), dRect.centerY() + baseline, textPaint);
  }

  public final void drawPositionDot(Canvas canvas, SingleEvlaBex model, RectF rect) {
    float dotMargin = density * 2;
    float textSize = getTextSize(model);
    float dotSize = getDotSize(model);
    RectF dRect = new RectF(0, 0, dotSize, dotSize);
    // Puts the circle outside the rectangle's top-left corner: its right edge sits 2dp left of
    // rect.left and its top 2dp below rect.top.
    dRect.offsetTo(rect.left - dotSize - dotMargin, rect.top + dotMargin);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(ResourceUtils.getColor2(R.color.font_bg));
    canvas.drawArc(dRect, 0, 360, false, fillPaint);

    if(model.getCnChar() == null){
      return;
    }

    Paint textPaint = getTextPaint();

    // 绘制文字
    textPaint.setTextSize(textSize);
    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    float baseline = ((fontMetrics.descent - fontMetrics.ascent) / 2) - fontMetrics.descent;
    canvas.drawText(model.getCnChar(), dRect.centerX(), dRect.centerY() + baseline, textPaint);
  }

  @Nullable public GoodTiePageModel getPage() {
    return page;
  }

  public boolean isDrawEnabled() {
    return drawEnabled;
  }

  /**
   * The selection is painted first, so font circles land on top of the outline or the selected
   * dot.
   */
  public void draw(Canvas canvas, RectF viewBounds) {
    // Stored for hitTestFont and getDotSize, which take no bounds argument.
    this.viewBounds = viewBounds;
    drawSelected(canvas, viewBounds);
    drawFonts(canvas, viewBounds);
  }

  public void setSelectedBrush(@Nullable SingleEvlaBex selectedModel) {
    // Compared by reference: passing the same object again, even after changing it, does not
    // notify, so call notifyChanged directly in that case.
    if (selectedModel == this.selectedBrush) return;
    this.selectedBrush = selectedModel;
    notifyChanged();
  }

  public void notifyChanged() {
    if (listener != null) listener.notifyChanged();
  }

  public void setPage(GoodTiePageModel page) {
    // Same reference check as setSelectedBrush.
    if (page == this.page) return;
    this.page = page;
    notifyChanged();
  }

  public void setDrawEnabled(boolean enabled) {
    if (enabled == this.drawEnabled) return;
    this.drawEnabled = enabled;
    notifyChanged();
  }

  public void drawSelected(Canvas canvas, RectF viewBounds) {
    if (selectedBrush == null) return;

    float canvasWidth = viewBounds.width();
    float canvasHeight = viewBounds.height();

    // A rectangle position wins over a point here, the reverse of drawFonts; the outline is 1dp
    // wide.
    if (selectedBrush.position != null) {
      RectF rect = selectedBrush.position.toRect(canvasWidth, canvasHeight);
      fillPaint.setStyle(Paint.Style.STROKE);
      fillPaint.setColor(ResourceUtils.getColor2(R.color.brush_selected));
      fillPaint.setStrokeWidth(density);
      canvas.drawRect(rect, fillPaint);
    } else if (selectedBrush.point != null) {
      drawDot(canvas, selectedBrush, selectedBrush.point.toPoint(canvasWidth, canvasHeight), true);
    }
  }

  public void drawFonts(Canvas canvas, RectF bounds) {
    // The selected brush is still drawn by drawSelected when this flag is off.
    if (!drawEnabled) return;
    if (page == null) return;
    ArrayList<SingleEvlaBex> fonts = page.fonts;
    if (fonts == null || fonts.isEmpty() || bounds == null) return;
    if (bounds.width() <= 0 || bounds.height() <= 0) return;

    float viewWidth = bounds.width();
    float viewHeight = bounds.height();

    for (SingleEvlaBex font : fonts) {
      // A point takes precedence; fonts with only a position get a marker beside their rectangle
      // instead.
      if (font.point != null) {
        PointF point = font.point.toPoint(viewWidth, viewHeight);
        drawDot(canvas, font, point, false);
      } else if (font.position != null) {
        RectF rect = font.position.toRect(viewWidth, viewHeight);
        drawPositionDot(canvas, font, rect);
      }
    }
  }

  /**
   * Returns the index in page.fonts of the first font whose scaled rectangle contains the point,
   * or -1 if none does. Fonts with only a point can never be hit.
   */
  public int hitTestFont(float viewX, float viewY) {
    if (page == null) return -1;
    ArrayList<SingleEvlaBex> fonts = page.fonts;
    if (fonts == null || fonts.isEmpty() || viewBounds == null) return -1;
    if (viewBounds.width() <= 0 || viewBounds.height() <= 0) return -1;

    float width = viewBounds.width();
    float height = viewBounds.height();

    int count = fonts.size();
    for (int i = 0; i < count; ++i) {
      SingleEvlaBex font = fonts.get(i);
      SingleBrushPosition pos = font.position;
      if (pos != null) {
        RectF rect = pos.toRect(width, height);
        if (rect.contains(viewX, viewY)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Created once and reused; drawDot and drawPositionDot set the text size before each draw, so
   * the initial 12 is always replaced.
   */
  public Paint getTextPaint() {
    if (textPaint == null) {
      textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // 设置文字大小
      textPaint.setTextSize(12);
      // 设置文字颜色
      textPaint.setColor(0xFF000000);
      // 设置文字样式
      textPaint.setFakeBoldText(true);
      // 设置文字对齐方式
      textPaint.setTextAlign(Paint.Align.CENTER);
    }
    return textPaint;
  }

  /** 字体块的尺寸 */
  public final float getDotSize(SingleEvlaBex model) {
    // Zero scale factors fall back to 1 so the division below never divides by zero.
    float scaleX = this.scaleX == 0 ? 1 : this.scaleX;
    float scaleY = this.scaleY == 0 ? 1 : this.scaleY;
    // 52/750 of the view width, divided by both scales: a 1500px wide view at scale 1 gives 104px.
    return viewBounds.width() / 750f * 52f / scaleX / scaleY;
  }

  /** 字号 */
  public final float getTextSize(SingleEvlaBex model) {
    float dotSize = getDotSize(model);
    // Text is 54% of the dot: a 104px dot gives 56.16px text.
    return 54f / 100 * dotSize;
  }

}
