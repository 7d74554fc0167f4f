/*
 * Abstract base for one element on a move stage: an axis-aligned bounds rectangle plus a rotation
 * about its center, with optional background, bitmap, text and selection decoration. draw applies
 * the rotation, paints content through drawContent, then the outline when selected, all inside one
 * canvas save/restore. The outline and the four corner handles sit on the padded bounds, not the
 * raw bounds. Subclasses supply createConfig and applyConfig to capture and restore their state.
 * The Paint passed in is shared and mutated, and what each step leaves set carries over to the
 * next caller.
 */
package app.overlay;

import app.util.RectUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dalvevel.cloudbrushcore.components.move_panel.WAMConfig;
import com.dalvevel.cloudbrushcore.components.move_panel.WMRect;
import com.dalvevel.cloudbrushcore.components.move_panel.WMoveStage;

import androidx.annotation.Nullable;

public abstract class OverlayItem<Config extends WAMConfig> {
    public WMRect bounds = new WMRect();
    public int layer = 0;
    /**
     * Degrees, accumulated by rotateBy without wrapping; draw only rotates when the rounded value
     * is not a multiple of 360.
     */
    public float rotation = 0;
    public int backgroundColor = Color.TRANSPARENT;
    public String text;
    public Bitmap bitmap;

    public boolean selectable;
    public boolean selected = false;
    public boolean movable;
    public boolean resizable;
    public boolean rotatable;

    public int strokeColor = Color.MAGENTA;
    /**
     * Extra pixels on each side of bounds for the selection outline and handle positions; content
     * drawing ignores it.
     */
    public int padding = 0;
    /**
     * Side length of each square corner handle, centered on a padded corner.
     */
    public int handleSize = 30;
    /**
     * Bitmap placement: stretchBitmap overrides both others, cropBitmap center-crops into the full
     * bounds, and disableFit skips the RectUtils.scaleRect step when not cropping.
     */
    public boolean cropBitmap;
    public boolean disableFit;
    public boolean stretchBitmap;

    public abstract Config createConfig();
    public abstract void applyConfig(Config config);

    public int getX() { return bounds.x; }
    public int getY() { return bounds.y; }
    public int getWidth() { return bounds.width; }
    public int getHeight() { return bounds.height; }
    public int getRight() { return bounds.right(); }
    public int getBottom() { return bounds.bottom(); }

    public int getHalfWidth() { return bounds.halfW(); }
    public int getHalfHeight() { return bounds.halfH(); }
    public int getCenterX() { return bounds.centerX(); }
    public int getCenterY() { return bounds.centerY(); }

    public void draw(WMoveStage<?, Config> parent, Canvas canvas, Paint paint) {
        // Rounding first means values such as 359.6 or -0.3 count as unrotated and skip the
        // transform.
        boolean isRotated = Math.round(rotation) % 360 != 0;
        if (isRotated) {
            canvas.save();
            // Translate, rotate, translate back rotates about the item's center rather than the
            // canvas origin.
            canvas.translate(getCenterX(), getCenterY());
            canvas.rotate(rotation);
            canvas.translate(-getCenterX(), -getCenterY());
        }

        drawContent(parent, canvas, paint);

        // The outline is drawn before restore, so it rotates with the content.
        if (selected) {
            drawSelection(parent, canvas, paint);
        }

        if (isRotated) {
            canvas.restore();
        }
    }

    public void drawContent(WMoveStage<?, Config> parent, Canvas canvas, Paint paint) {
        Rect rect = bounds.toRect();

        if (backgroundColor != Color.TRANSPARENT) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawRect(rect, paint);
        }

        // Draw bitmap image
        if (bitmap != null) {
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect cropSrc = null;
            if (stretchBitmap) {
                // Stretch image to bounds
                canvas.drawBitmap(bitmap, null, rect, paint);
            } else {
                // Fit bitmap inside bounds
                if (!disableFit && !cropBitmap) {
                    // The scaled source only sizes the destination; cropSrc stays null on this
                    // path, so the whole bitmap is still drawn.
                    src = RectUtils.scaleRect(src, (float) getWidth() / getHeight(), 1f);
                }

                Rect dst;
                if (cropBitmap) {
                    // Cropping keeps the full bounds as destination and takes its source region
                    // from RectUtils.centerCropRect.
                    cropSrc = RectUtils.centerCropRect(src.width(), src.height(), getWidth(), getHeight());
                    dst = bounds.toRect();
                } else {
                    dst = RectUtils.fitInsideRect(src.width(), src.height(), getWidth(), getHeight());
                    if (dst != null) {
                        // The fitted rectangle is shifted by the item's top-left corner; a null
                        // result falls back to the full bounds.
                        dst.offset(getX(), getY());
                    } else {
                        dst = rect;
                    }
                }
                // A null source region draws the whole bitmap
                canvas.drawBitmap(bitmap, cropSrc, dst, paint);
            }
        }

        // Draw text
        if (text != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            // Text size is two thirds of the shorter side, e.g. 90x60 bounds give 40.
            paint.setTextSize(Math.min(getWidth(), getHeight()) / 1.5F);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float halfLineHeight = (fontMetrics.descent - fontMetrics.ascent) / 2;
            // Equals -(ascent + descent) / 2, which puts the middle of the glyph box on the center
            // line; ascent -40 and descent 10 give a baseline 15 below center.
            float textOffset = -fontMetrics.descent + halfLineHeight;
            canvas.drawText(text, getX() + getHalfWidth(), getY() + getHalfHeight() + textOffset, paint);
        }
    }

    public void drawSelection(WMoveStage<?, Config> parent, Canvas canvas, Paint paint) {
        drawStroke(parent, canvas, paint);
    }

    /**
     * Draws only the selection under the same rotation as draw, so it can be painted separately
     * from the content and still line up with it.
     */
    public void drawRotatedSelection(WMoveStage<?, Config> parent, Canvas canvas, Paint paint) {
        boolean isRotated = Math.round(rotation) % 360 != 0;
        if (isRotated) {
            canvas.save();
            canvas.translate(getCenterX(), getCenterY());
            canvas.rotate(rotation);
            canvas.translate(-getCenterX(), -getCenterY());
        }

        drawSelection(parent, canvas, paint);

        if (isRotated) {
            canvas.restore();
        }
    }

    public void drawStroke(WMoveStage<?, Config> parent, Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(1f);
        // The outline is 1 px wide around the padded bounds, and the paint keeps STROKE style
        // afterwards.
        canvas.drawRect(getPaddedBounds().toRect(), paint);
    }

    /**
     * Draws text stretched to fill the bounds; the typeface and stroke width stay set on the
     * paint, while canvas transforms are undone with restoreToCount.
     */
    public void drawText(String text, @Nullable Typeface typeface,
                         float scale, float border, WMoveStage<?, Config> parent,
                         Canvas canvas, Paint paint) {
        if (text == null || text.isEmpty()) return;

        // Set paint props
        paint.setTextSize(Math.min(getWidth(), getHeight()));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);

        // Draw text on canvas
        int save = canvas.save();

        // Scale text to fill sticker bounds as much as possible
        if (getHeight() != 0) {
            float ratio;
            // Text size is the shorter side, and the longer axis is stretched by the side ratio
            // about the center: 200x100 with scale 1 scales x by 2 and y by 1.
            if (getWidth() > getHeight()) {
                ratio = (float) getWidth() / getHeight();
                canvas.scale(ratio * scale,
                    scale,
                    getX() + getHalfWidth(),
                    getY() + getHalfHeight());
            } else {
                ratio = (float) getHeight() / getWidth();
                canvas.scale(scale,
                    ratio * scale,
                    getX() + getHalfWidth(),
                    getY() + getHalfHeight());
            }
        }

        paint.setStrokeWidth(border);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float halfLineHeight = (fontMetrics.descent - fontMetrics.ascent) / 2;
        float textOffset = -fontMetrics.descent + halfLineHeight;
        canvas.drawText(text, getX() + getHalfWidth(), getY() + getHalfHeight() + textOffset, paint);
        canvas.restoreToCount(save);
    }

    public WMRect getTopLeftHandle() {
        WMRect padded = getPaddedBounds();
        // Handles are centered on corners, e.g. handleSize 30 and padded x 100 give a handle
        // starting at x 85.
        int x = Math.round(padded.x - handleSize / 2f);
        int y = Math.round(padded.y - handleSize / 2f);
        return new WMRect(x, y, handleSize, handleSize);
    }

    public WMRect getTopRightHandle() {
        WMRect padded = getPaddedBounds();
        int x = Math.round(padded.right() - handleSize / 2f);
        int y = Math.round(padded.y - handleSize / 2f);
        return new WMRect(x, y, handleSize, handleSize);
    }

    public WMRect getBottomLeftHandle() {
        WMRect padded = getPaddedBounds();
        int x = Math.round(padded.x - handleSize / 2f);
        int y = Math.round(padded.bottom() - handleSize / 2f);
        return new WMRect(x, y, handleSize, handleSize);
    }

    public WMRect getBottomRightHandle() {
        WMRect padded = getPaddedBounds();
        int x = Math.round(padded.right() - handleSize / 2f);
        int y = Math.round(padded.bottom() - handleSize / 2f);
        return new WMRect(x, y, handleSize, handleSize);
    }

    public WMRect[] getTopLeftHandles() {
        return new WMRect[] { getTopLeftHandle() };
    }

    public WMRect[] getTopRightHandles() {
        return new WMRect[] { getTopRightHandle() };
    }

    public WMRect[] getBottomLeftHandles() {
        return new WMRect[] { getBottomLeftHandle() };
    }

    public WMRect[] getBottomRightHandles() {
        return new WMRect[] { getBottomRightHandle() };
    }

    public WMRect getPaddedBounds() {
        // Grows each side by padding, e.g. padding 10 turns 100,50 200x80 into 90,40 220x100.
        return new WMRect(bounds.x - padding,
            bounds.y - padding,
            bounds.width + (padding * 2),
            bounds.height + (padding * 2));
    }

    public void rotateBy(float angleDeg) {
        rotation += angleDeg;
    }
}
