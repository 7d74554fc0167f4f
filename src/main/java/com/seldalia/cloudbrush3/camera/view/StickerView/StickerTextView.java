/*
 * Draws multi-line text as a sticker that the user can drag, rotate and resize by touch, with a
 * rounded border plus delete and rotate handles on opposite corners. Each onDraw rebuilds lines
 * from text, and drawTextLines measures them into textBounds and the padded, scaled boundsRect.
 * drawSticker then places the handle rects on the corners of boundsRect, rotated by rotateAngle.
 * onTouchEvent hit-tests against the rects from the last draw, so touches only work after at least
 * one draw with text. Touch gestures update centerX, centerY, scale and rotateAngle and call
 * invalidate, and the next draw recomputes all geometry from those values.
 */
package com.seldalia.cloudbrush3.camera.view.StickerView;

import app.util.ResourceUtils;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;

import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sticker.GeometryUtils;

public class StickerTextView extends View {
    public static final float TEXT_SIZE = ScreenUtils.dpToPx(18.0F);
    public static final int PADDING_V = ScreenUtils.dpToPx(16.0F);
    public static final int PADDING_H = ScreenUtils.dpToPx(20.0F);

    public TextPaint textPaint = new TextPaint();
    public Paint borderPaint =  new Paint();
    public Rect textBounds = new Rect();
    public RectF boundsRect = new RectF();
    public Bitmap deleteBitmap, rotateBitmap;
    public Rect deleteSrcRect = new Rect(), rotateSrcRect = new Rect();
    public RectF deleteRect = new RectF(), rotateRect = new RectF();
    /**
     * MODE_DELETE only lasts while an ACTION_DOWN is handled; it is reset to MODE_NONE before that
     * event returns.
     */
    public int mode = MODE_NONE;
    public static final int MODE_NONE = 2;
    public static final int MODE_MOVE = 3;
    public static final int MODE_ROTATE = 4;
    public static final int MODE_DELETE = 5;
    /**
     * Set to half the measured size by reset. Text is drawn left-aligned starting at centerX, so
     * it is the left edge of the lines rather than their middle.
     */
    public int centerX = 0, centerY = 0;
    /**
     * The reference point for the next move delta. In rotate mode it starts at the rotate handle's
     * centre rather than at the finger.
     */
    public float lastX = 0, lastY = 0;
    public float rotateAngle = 0;
    public float scale = 1;
    public boolean rotatable = true;
    public String text;
    public boolean showBorder = true;
    /**
     * Makes reset run only on the first measure, so later layout passes do not move the sticker
     * back to the middle.
     */
    public boolean initialized;
    public List<String> lines = new ArrayList<>(2);
    public Point touchPoint = new Point(0, 0);
    public OnDeleteListener deleteListener;


    public StickerTextView(Context context) {
        this(context, null);
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    public void notifyDelete() {
        if (deleteListener != null) {
            deleteListener.onDelete();
        }
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setTextColor(@ColorInt int color) {
        textPaint.setColor(color);
        // Changing the color or text shows the border and handles again, even if a touch outside
        // had hidden them.
        showBorder = true;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        showBorder = true;
        invalidate();
    }

    public int getColor() {
        return textPaint.getColor();
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Uses the measured size, so calling this before the first measure puts the centre at 0,0.
     */
    public void reset() {
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        rotateAngle = 0;
        scale = 1;
        lines.clear();
        invalidate();
    }

    public StickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * The handle destination rects start at each bitmap's own size, and drawSticker only moves
     * them, so the handles are drawn at natural bitmap size.
     */
    public final void initPaints(Context context) {
        deleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.delete_line);
        rotateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rotate_line);
        deleteSrcRect.set(0, 0, deleteBitmap.getWidth(), deleteBitmap.getHeight());
        rotateSrcRect.set(0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight());
        deleteRect.set(deleteSrcRect);
        rotateRect.set(rotateSrcRect);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.LEFT);

        borderPaint.setColor(ResourceUtils.getColor2(R.color.colorAccent));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(ScreenUtils.dpToPx(1.0F));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!initialized) {
            initialized = true;
            reset();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With empty text nothing is drawn, and boundsRect and the handle rects keep their values
        // from the last draw, so those areas still respond to touches.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        splitText();
        drawSticker(canvas);
    }

    public final void splitText() {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        lines.clear();
        // String.split drops trailing empty strings, so "a\n" gives one line, while "a\n\nb" keeps
        // the empty middle line and gives three.
        String[] split = text.split("\n");
        lines.addAll(Arrays.asList(split));
    }

    public final void drawSticker(Canvas canvas) {
        drawText(canvas);

        // Centres each handle on its corner by moving it back by half the bitmap width, on both
        // axes.
        deleteRect.offsetTo(boundsRect.left - (deleteBitmap.getWidth() >> 1), boundsRect.top - (deleteBitmap.getWidth() >> 1));
        rotateRect.offsetTo(boundsRect.right - (rotateBitmap.getWidth() >> 1), boundsRect.bottom - (rotateBitmap.getWidth() >> 1));
        // Done before the showBorder check so the hit areas follow the rotated border even while
        // the border is hidden.
        GeometryUtils.rotateRectAround(deleteRect, boundsRect.centerX(), boundsRect.centerY(), rotateAngle);
        GeometryUtils.rotateRectAround(rotateRect, boundsRect.centerX(), boundsRect.centerY(), rotateAngle);
        if (!showBorder) {
            return;
        }

        canvas.save();
        // Only the border is drawn on a rotated canvas; the handle bitmaps stay upright at their
        // rotated positions.
        canvas.rotate(rotateAngle, boundsRect.centerX(), boundsRect.centerY());
        canvas.drawRoundRect(boundsRect, 10, 10, borderPaint);
        canvas.restore();

        canvas.drawBitmap(deleteBitmap, deleteSrcRect, deleteRect, null);
        canvas.drawBitmap(rotateBitmap, rotateSrcRect, rotateRect, null);
    }

    public final void drawText(Canvas canvas) {
        drawTextLines(canvas, centerX, centerY, scale, rotateAngle);
    }

    /**
     * Stacks the bounds of each line into textBounds with GeometryUtils.appendRect, moves the
     * result to the base point, pads it into boundsRect, and scales it. The canvas is then scaled
     * and rotated about the same centre, so the drawn text lines up with boundsRect.
     */
    public void drawTextLines(Canvas canvas, int baseCenterX, int baseCenterY, float scale, float rotateAngle) {
        if (lines.isEmpty()) {
            return;
        }

        textBounds.set(0, 0, 0, 0);
        Rect rect = new Rect();
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Full line height from font top to bottom, used both for stacking bounds and for
        // advancing each baseline; for example, top -20 and bottom 5 give 25 px per line.
        int lineSpace = fontMetrics.bottom - fontMetrics.top;
        for (int i = 0; i < lines.size(); i++) {
            String str = lines.get(i);
            textPaint.getTextBounds(str, 0, str.length(), rect);
            // A blank line has zero-height bounds, so it is given a full lineSpace height and
            // still takes up vertical space.
            if (rect.height() <= 0) {
                rect.set(0, 0, 0, lineSpace);
            }
            GeometryUtils.appendRect(textBounds, rect, 0, lineSpace);
        }

        textBounds.offset(baseCenterX, baseCenterY);
        boundsRect.set(textBounds.left - PADDING_H, textBounds.top - PADDING_V, textBounds.right + PADDING_H, textBounds.bottom + PADDING_V);
        GeometryUtils.scaleRect(boundsRect, scale);

        canvas.save();
        canvas.scale(scale, scale, boundsRect.centerX(), boundsRect.centerY());
        canvas.rotate(rotateAngle, boundsRect.centerX(), boundsRect.centerY());
        // First baseline. After the loop, rect still holds the bounds of the last line measured,
        // and its centerY is added here.
        int base = baseCenterY + PADDING_V + (lineSpace >> 1) - fontMetrics.bottom + rect.centerY();
        for (int i = 0; i < lines.size(); i++) {
            String str = lines.get(i);
            //注意drawText 的y值是baseline的值
            canvas.drawText(str, baseCenterX, base, textPaint);
            base += lineSpace;
        }
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Delete is tested first, so a touch where the delete and rotate handles overlap
                // deletes the sticker.
                if (deleteRect.contains(x, y)) {
                    showBorder = true;
                    mode = MODE_DELETE;
                } else if (rotateRect.contains(x, y)) {
                    showBorder = true;
                    mode = MODE_ROTATE;
                    handled = true;
                    // Starting from the handle centre makes the first move delta measure how far
                    // the finger is from the handle.
                    lastX = rotateRect.centerX();
                    lastY = rotateRect.centerY();
                } else if (containsPoint(x, y)) {
                    showBorder = true;
                    mode = MODE_MOVE;
                    handled = true;
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else {
                    showBorder = false;
                    invalidate();
                    // A touch outside hides the border and returns super's result, so the rest of
                    // the gesture may not be delivered to this view.
                    break;
                }
                if (mode == MODE_DELETE) {
                    mode = MODE_NONE;
                    // The delete listener fires on the down event itself, not when the finger
                    // lifts.
                    notifyDelete();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    float moveX = x - lastX;
                    float moveY = y - lastY;
                    // Deltas are truncated to whole pixels, and lastX and lastY advance by the
                    // same whole amount, so the fraction left over carries into the next move
                    // instead of being lost.
                    int dx = (int) moveX;
                    int dy = (int) moveY;
                    centerX += dx;
                    centerY += dy;
                    invalidate();
                    lastX += dx;
                    lastY += dy;
                } else if (mode == MODE_ROTATE) {
                    float moveX = x - lastX;
                    float moveY = y - lastY;
                    rotateAndScale(moveX, moveY);
                    invalidate();
                    lastX = x;
                    lastY = y;
                }
                // Every move event is claimed, even when no gesture is active.
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                handled = false;
                break;
        }
        return handled;
    }

    public final boolean containsPoint(float x, float y) {
        // Undo the sticker rotation on the touch point so it can be tested against the unrotated bounds.
        touchPoint.set((int) x, (int) y);
        GeometryUtils.rotatePoint(touchPoint, boundsRect.centerX(), boundsRect.centerY(), -rotateAngle);
        return boundsRect.contains(touchPoint.x, touchPoint.y);
    }

    /**
     * Treats the rotate handle as a vector from the bounds centre and adds the finger delta to it.
     * The length ratio gives the scale factor and the signed angle between the two vectors gives
     * the rotation. For example, a handle at (100, 0) moved by (0, 100) gives lengths 100 and
     * 141.4, so the scale grows by 1.414, and the cosine is 0.707, so the rotation is +45°.
     */
    public void rotateAndScale(float moveX, float moveY) {
        float f1x = boundsRect.centerX();
        float f1y = boundsRect.centerY();
        float f2x = rotateRect.centerX();
        float f2y = rotateRect.centerY();
        float x1 = f2x - f1x;
        float y1 = f2y - f1y;
        float x2 = moveX + f2x - f1x;
        float y2 = moveY + f2y - f1y;
        float length1 = (float) Math.sqrt(x1 * x1 + y1 * y1);
        float length2 = (float) Math.sqrt(x2 * x2 + y2 * y2);
        float scaleFactor = length2 / length1;
        scale *= scaleFactor;
        // A step that would make the bounds narrower than 70 px is undone, and no rotation is
        // applied for that step either.
        if (boundsRect.width() * scaleFactor < 70.0F) {
            scale /= scaleFactor;
            return;
        }
        if (!rotatable) {
            return;
        }
        float dot = x1 * x2 + y1 * y2;
        float division = dot / (length1 * length2);
        // Rounding can push the cosine slightly outside [-1, 1], where Math.acos returns NaN, so
        // such steps skip rotation.
        if (division > 1 || division < -1) {
            return;
        }

        float angle = (float) Math.toDegrees(Math.acos(division));
        // The sign of the 2D cross product chooses clockwise or counter-clockwise.
        float finalAngle = (x1 * y2 - x2 * y1 > 0 ? 1 : -1) * angle;
        rotateAngle += finalAngle;
    }
}
