/*
 * Shows a fixed row of colored blocks over a gradient inside a pan-and-zoom view, and logs when
 * each block first comes into view. initSegments builds the list, and layoutSegments places the
 * blocks side by side in image space, sizes the image to fit them and connects each block to
 * invalidate. On each draw, onDrawContent tests every block against the display rectangle and
 * flags it visible or not. It then maps a copy of the block's rectangle through the content matrix
 * and fills it.
 */
package com.seldalia.cloudbrush3.common.test.components.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;

import com.blankj.utilcode.util.ColorUtils;
import com.dalvevel.cloudbrushcore.components.WPanView.WPV_Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import panzoom.PanZoomView;

public class TestImageCon extends PanZoomView {
    /**
     * A block with a relative weight, a divisor kept in index, a fill color and a rectangle in
     * image coordinates.
     */
    public static class Segment {
        public interface OnChangeListener {
            void onChanged();
        }

        public int weight;
        public int color;
        public boolean visible;
        public WPV_Rect rect;
        public boolean notified;
        public OnChangeListener listener;
        public int index;

        public Segment() {
        }

        public Segment(int weight, int index, int color) {
            this.index = index;
            this.weight = weight;
            this.color = color;
        }

        public void draw(Canvas canvas, Paint paint, WPV_Rect dw) {
            if (!visible) {
                return;
            }
            paint.setColor(color);
            canvas.drawRect(dw.toRectF(), paint);
        }

        /**
         * The notified flag is never cleared, so the listener runs at most once per block, on its
         * first switch to visible.
         */
        public final void notifyOnce() {
            if (notified) {
                return;
            }
            notified = true;
            if (listener != null) {
                listener.onChanged();
            }
        }

        public void setListener(OnChangeListener listener) {
            this.listener = listener;
        }

        public void setVisible(boolean visible) {
            if (visible == this.visible) {
                return;
            }
            this.visible = visible;
            Log.d("WenTest", ColorUtils.int2ArgbString(color) + " visible: " + (this.visible ? "true" : "false"));
            if (visible) {
                notifyOnce();
            }
        }
    }

    public final Segment.OnChangeListener invalidateListener = this::invalidate;
    public List<Segment> cells;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TestImageCon(@NonNull Context context) {
        this(context, null);
    }

    public TestImageCon(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSegments();
    }

    private void layoutSegments() {
        if (cells == null) {
            return;
        }
        // Width is computed with integer division, so 1000 / 300 gives 3 and a weight of 100
        // yields 300. The six blocks from initSegments come out 300, 600, 330, 450, 420 and 510
        // wide, giving an image 2610 by 1000. An index of 0 is skipped because it would divide by
        // zero.
        int x = 0;
        for (Segment cell : cells) {
            if (cell.index == 0) {
                continue;
            }
            cell.setListener(invalidateListener);
            int width = 1000 / cell.index * cell.weight;
            cell.rect = new WPV_Rect(x, 0, width, 1000);
            x += width;
        }
        setImageSize(x, 1000);
    }

    public final void initSegments() {
        cells = new ArrayList<>();
        cells.add(new Segment(100, 300, 0xFFFF0000));
        cells.add(new Segment(200, 300, 0xFF00FF00));
        cells.add(new Segment(110, 300, 0xFF0000FF));
        cells.add(new Segment(150, 300, 0xFF00FFFF));
        cells.add(new Segment(140, 300, 0xFFFF00FF));
        cells.add(new Segment(170, 300, 0xFFFFFF00));

        layoutSegments();
    }

    public void setSize(float width, float height) {
        setImageSize(width, height);
    }

    @Override
    public float getBaseScale() {
        return getFitScale();
    }

    @Override
    public void onDrawContent(Canvas canvas, WPV_Rect dw) {
        super.onDrawContent(canvas, dw);

        //渐变绘背景
        Shader shader = new LinearGradient(dw.x, dw.y, dw.x + dw.width, dw.y + dw.height, new int[]{0xFFAD7F7F, 0xFF14807F}, new float[]{0, 1}, Shader.TileMode.MIRROR);
        // The shader is cleared right after the fill because the same paint then draws the blocks
        // in plain colors.
        fillPaint.setShader(shader);
        canvas.drawRect(dw.toRectF(), fillPaint);
        fillPaint.setShader(null);

        //绘图块
        if (cells == null) return;
        WPV_Rect display = getDisplayRect();
        if (display == null) return;
        WPV_Rect draw;
        for (Segment cell : cells) {
            if ((draw = cell.rect) == null) continue;
            // Overlap test with inclusive edges: a block whose right edge equals the display's
            // left edge still counts as visible.
            cell.setVisible(draw.right() >= display.x && display.right() >= draw.x && draw.bottom() >= display.y && display.bottom() >= draw.y);
            // The copy keeps cell.rect in image coordinates; mapping it in place would move it
            // again on every frame.
            draw = new WPV_Rect(draw);
            getCtMatrix().mapRect(draw);
            cell.draw(canvas, fillPaint, draw);
        }
    }
}
