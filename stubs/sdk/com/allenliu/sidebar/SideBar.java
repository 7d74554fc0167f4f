// Stands in for com.allenliu.sidebar.SideBar (JitPack-only library): a vertical letter index;
// touching or moving over it picks a letter and reports it.
package com.allenliu.sidebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws each entry in an equal-height row and highlights the selected one. A touch-down or move
 * maps y to a row, so y 150 on a 300px bar with 10 entries gives 5, clamped into range. Only a
 * changed pick is reported, and lifting the finger clears the highlight.
 */
public class SideBar extends View {

    public interface OnStrSelectCallBack {
        void onSelectStr(int index, String selectStr);
    }

    private String[] data = new String[0];
    private OnStrSelectCallBack callBack;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDataResource(String[] data) {
        this.data = data == null ? new String[0] : data;
        invalidate();
    }

    public void setOnStrSelectCallBack(OnStrSelectCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.length == 0) return;
        float cell = (float) getHeight() / data.length;
        for (int i = 0; i < data.length; i++) {
            paint.setColor(i == selected ? 0xFFC8A063 : Color.LTGRAY);
            canvas.drawText(data[i], getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.length == 0) return false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int index = (int) (event.getY() / getHeight() * data.length);
            index = Math.max(0, Math.min(data.length - 1, index));
            if (index != selected) {
                selected = index;
                invalidate();
                if (callBack != null) callBack.onSelectStr(index, data[index]);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selected = -1;
            invalidate();
        }
        return true;
    }
}
