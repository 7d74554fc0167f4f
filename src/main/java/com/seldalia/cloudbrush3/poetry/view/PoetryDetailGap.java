/*
 * Reports how far the first finger has dragged vertically to a listener, using raw screen
 * coordinates. A press of pointer 0 turns on dragging and records the starting Y only while startY
 * is still -1. Each move while dragging reports the current Y minus that start. Lifting pointer 0
 * turns dragging off, and startY keeps its value unless it is reset from outside.
 */
package com.seldalia.cloudbrush3.poetry.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * 诗词详情间隙
 */
public class PoetryDetailGap extends FrameLayout {

    public boolean dragging = false;
    public float startY = -1;

    public interface OnDragListener {
        /**
         * 拖动事件
         * @param offset 偏移量,手指向上拖动为负数,手指向下拖动为正数
         */
        void onDrag(float offset);
    }
    public OnDragListener listener;

    public PoetryDetailGap(Context context) {
        this(context, null);
    }

    public PoetryDetailGap(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only pointer id 0 starts or ends a drag, so extra fingers cannot move the start
                // point or stop the drag.
                if (ev.getPointerId(ev.getActionIndex()) != 0) {
                    // 非第一根手指
                    break;
                }
                dragging = true;
                // -1 marks an unset origin, so a later press reuses the first recorded start. For
                // example, start 500 and move to 380 gives an offset of -120.
                if (startY == -1) {
                    startY = ev.getRawY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    break;
                }
                float nowY = ev.getRawY();
                // A listener must be set before the first move, because it is called without a
                // null check.
                listener.onDrag(nowY - startY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (ev.getPointerId(ev.getActionIndex()) != 0) {
                    // 非第一根手指
                    break;
                }
                dragging = false;
                break;
        }
        // Returning true consumes the down event, so this view keeps receiving the move and up
        // events of the gesture.
        return true;
    }

    public void setListener(OnDragListener listener) {
        this.listener = listener;
    }
}
