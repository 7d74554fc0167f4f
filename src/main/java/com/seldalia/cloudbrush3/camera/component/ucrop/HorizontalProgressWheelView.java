/*
 * A tick-mark wheel that turns horizontal drags into scroll callbacks. A touch-down records the x
 * position and signals the start. Each move reports the change since the last event along with a
 * running total, then redraws the ticks shifted by that total. Lift or cancel signals the end. The
 * total is never reset, so the ticks keep their position from one drag to the next.
 */
package com.seldalia.cloudbrush3.camera.component.ucrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A horizontal wheel of tick marks: dragging it reports the horizontal distance moved.
 */
public class HorizontalProgressWheelView extends View {

    public interface ScrollListener {
        void onScrollStart();

        void onScroll(float delta, float totalDistance);

        void onScrollEnd();
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineSpacing;
    @Nullable
    private ScrollListener scrollListener;
    private float lastX;
    /**
     * The sum of all reported deltas since the view was created. Dragging right makes it smaller.
     */
    private float totalDistance;

    public HorizontalProgressWheelView(Context context) {
        this(context, null);
    }

    public HorizontalProgressWheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        lineSpacing = 8 * density;
        linePaint.setStrokeWidth(density);
        linePaint.setColor(Color.GRAY);
    }

    public void setScrollingListener(@Nullable ScrollListener listener) {
        this.scrollListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Returning true at touch-down is what makes the view receive the move and up
                // events that follow.
                if (scrollListener != null) scrollListener.onScrollStart();
                return true;
            case MotionEvent.ACTION_MOVE:
                // lastX moves only when x has changed, so repeated events at the same x cause no
                // callback and no redraw.
                float delta = event.getX() - lastX;
                if (delta != 0) {
                    lastX = event.getX();
                    // The sign is flipped. Example: dragging 5 px to the right gives delta 5,
                    // lowers the total by 5 and reports -5.
                    totalDistance -= delta;
                    invalidate();
                    if (scrollListener != null) scrollListener.onScroll(-delta, totalDistance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollListener != null) scrollListener.onScrollEnd();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        // Java's % keeps the sign of the dividend, so the remainder is between -spacing and
        // spacing. Example: at a density of 2 the spacing is 16 px; a total of 20 gives an offset
        // of -4 (ticks at -4, 12, 28 and so on) and a total of -20 gives an offset of 4.
        float offset = -(totalDistance % lineSpacing);
        for (float x = offset; x < getWidth(); x += lineSpacing) {
            // The ticks cover the middle half of the view's height, from 25% to 75%.
            canvas.drawLine(x, h * 0.25f, x, h * 0.75f, linePaint);
        }
    }
}
