/*
 * A frame layout that stacks a full-size image with a full-size overlay icon; the editable flag
 * shows or hides the overlay by switching its alpha between 255 and 0 rather than by changing
 * visibility. A static helper pair can also draw a four-sided border along the canvas edges with a
 * path effect applied to the given paint.
 */
package com.seldalia.cloudbrush3.dict.view.fontCollection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.seldalia.cloudbrush3.R;

public class FontColViewCell extends FrameLayout {

    public final AppCompatImageView image;
    /**
     * Starts false, so the overlay below begins fully transparent.
     */
    private boolean editable = false;
    private final AppCompatImageView overlay;

    public FontColViewCell(Context context) {
        this(context, null);
    }

    public FontColViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.image = new AppCompatImageView(context);
        this.image.setScaleType(AppCompatImageView.ScaleType.FIT_CENTER);
        this.addView(this.image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Added after the image, so the overlay draws on top of it.
        this.overlay = new AppCompatImageView(context);
        this.overlay.setImageResource(R.drawable.expand_pink_50);
        this.overlay.setImageAlpha(editable ? 255 : 0);
        this.addView(this.overlay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Changes the caller's paint in place: the path effect replaces any previous one and the
     * stroke width shrinks to 60% of its current value each call, for example 10 becomes 6, then
     * 3.6 on a second call.
     */
    private static void drawBorder(Canvas canvas, Paint paint, Path path, PathEffect effect) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        path.reset();
        paint.setPathEffect(null);
        paint.setPathEffect(effect);
        paint.setStrokeWidth((float) (paint.getStrokeWidth() * 0.6));
        // Each edge is drawn as its own path, reset in drawLine, along x = 0, x = w, y = 0 and y =
        // h, so half of each stroke falls outside the canvas.
        drawLine(0, 0, w, 0, canvas, path, paint);
        drawLine(0, 0, 0, h , canvas, path, paint);
        drawLine(w, 0, w, h, canvas, path, paint);
        drawLine(0, h, w, h, canvas, path, paint);
    }

    private static void drawLine(int startX, int startY, int stopX, int stopY, Canvas canvas, Path path, Paint paint) {
        path.reset();

        path.moveTo(startX, startY);
        path.lineTo(stopX, stopY);
        canvas.drawPath(path, paint);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Only the alpha changes, so the overlay keeps its layout space and the cell's size does
        // not shift when toggling.
        if (this.overlay != null) {
            Log.d("DebugTest", "" + editable);
            this.overlay.setImageAlpha(editable ? 255 : 0);
        }
    }
}
