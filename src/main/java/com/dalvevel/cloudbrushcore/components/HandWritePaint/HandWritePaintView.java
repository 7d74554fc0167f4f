/*
 * Records finger strokes as paths and draws them both on screen and into a bitmap on demand. A
 * touch-down starts a pending stroke, moves extend it with smoothed curves, and touch-up moves it
 * onto the finished list and empties the redo list. Undo and redo move the last stroke between
 * those two lists. Touch-up, undo, redo, init and clear each run the step listener, so a listener
 * can read canUndo and canRedo again. One shared Paint is reset for each stroke, so the view and
 * the exported bitmap draw strokes the same way.
 */
package com.dalvevel.cloudbrushcore.components.HandWritePaint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Handwriting canvas: each touch stroke is kept with the colour and width in force when it began,
 * so strokes can be undone and redone. {@link #getBitmap()} draws the kept strokes on a
 * transparent bitmap of the view's size.
 */
public class HandWritePaintView extends View {

    /**
     * Colour and width are fixed when the stroke is created, so calling setPaintColor or
     * setPaintWidth later changes only strokes that start afterwards.
     */
    public static class Stroke {
        public final Path path = new Path();
        public final int color;
        public final float width;

        public Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    /**
     * Finished strokes, oldest first. Undo takes from the end of this list, and drawing follows
     * this order, so later strokes paint over earlier ones.
     */
    public final List<Stroke> strokes = new ArrayList<>();
    /**
     * Strokes taken off by undo, with the most recent undo last, so redo restores them in reverse
     * order of undoing.
     */
    public final List<Stroke> undone = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int paintColor = Color.BLACK;
    public int paintWidth = 10;
    /**
     * Until init() runs, onTouchEvent returns false and no stroke is recorded.
     */
    public boolean initialized = false;
    /**
     * The stroke being drawn between touch-down and touch-up. It is drawn over the finished ones
     * but is not yet in strokes, so undo cannot reach it.
     */
    @Nullable
    public Stroke current;
    @Nullable
    public Runnable stepListener;
    /**
     * The last raw touch point. Move events use it as the curve's control point.
     */
    public float lastX, lastY;

    public HandWritePaintView(Context context) {
        this(context, null);
    }

    public HandWritePaintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Marks the canvas ready once the view has its size; strokes are only taken after this. */
    public void init() {
        // Clears both lists, so calling init again acts like clear, except that the stroke being
        // drawn stays.
        initialized = true;
        strokes.clear();
        undone.clear();
        invalidate();
        notifyStep();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    public void clear() {
        strokes.clear();
        undone.clear();
        current = null;
        invalidate();
        notifyStep();
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        if (strokes.isEmpty()) {
            return;
        }
        // The removed stroke goes to the end of undone, so a following redo() puts back exactly
        // this stroke.
        undone.add(strokes.remove(strokes.size() - 1));
        invalidate();
        notifyStep();
    }

    public void redo() {
        if (undone.isEmpty()) {
            return;
        }
        strokes.add(undone.remove(undone.size() - 1));
        invalidate();
        notifyStep();
    }

    public void setPaintColor(int color) {
        this.paintColor = color;
    }

    public void setPaintWidth(int width) {
        this.paintWidth = width;
    }

    public void setOnStepStatusChangeListener(@Nullable Runnable listener) {
        this.stepListener = listener;
    }

    /**
     * The strokes on a transparent bitmap of the view size, or null before the view is laid out.
     */
    @Nullable
    public Bitmap getBitmap() {
        // The size is checked first because Bitmap.createBitmap rejects a zero or negative width
        // or height.
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    /**
     * Each stroke sets its own colour and width on the shared paint before drawing, because the
     * paint keeps whatever values the previous stroke left on it.
     */
    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokes) {
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, paint);
        }
        if (current != null) {
            paint.setColor(current.color);
            paint.setStrokeWidth(current.width);
            canvas.drawPath(current.path, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves the touch to other views, and no later events of that
        // gesture come to this one.
        if (!initialized || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(paintColor, paintWidth);
                current.path.moveTo(x, y);
                // A tap without movement still leaves a dot.
                current.path.lineTo(x + 0.1f, y + 0.1f);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // The curve ends at the midpoint between the last and the new touch point,
                    // with the last point as its control. Example: last point (10,10) and new
                    // point (20,30) give a curve ending at (15,20). The next move continues from
                    // there, which smooths the corners between samples.
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    // Joins the last midpoint to the actual lift point, since move events stop
                    // half a step short of it.
                    current.path.lineTo(x, y);
                    strokes.add(current);
                    // A new stroke ends the redo history.
                    undone.clear();
                    current = null;
                    invalidate();
                    notifyStep();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture throws away the stroke in progress without adding it and
                // without running the step listener.
                current = null;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Runs on whichever thread called the changing method; for touch input that is the UI thread.
     */
    private void notifyStep() {
        if (stepListener != null) {
            stepListener.run();
        }
    }
}
