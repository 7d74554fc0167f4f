/*
 * A grid that measures all of its rows instead of limiting itself to its given height. It also
 * reports taps that land on no item to an optional listener, and that listener decides whether the
 * touch is consumed.
 */
package com.seldalia.cloudbrush3.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DictFavGridView extends GridView {


    public interface OnInvalidPositionListener {
        boolean onInvalidPosition(int invalidPos);
    }

    public DictFavGridView(Context context) {
        super(context);
    }

    public DictFavGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size lets the grid measure every child at full height, so it
        // can sit inside a scrolling parent. Shifting right by two keeps the size clear of the
        // high bits that MeasureSpec uses for its mode.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public OnInvalidPositionListener listener;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null) {
            if (!this.isEnabled())
                // A disabled view that is clickable still consumes the touch
                // events, it just doesn't respond to them.
                return isClickable() || isLongClickable();
            int motionPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            // Only the release of a touch that falls on no cell goes to the listener. The super
            // call still runs first so the grid finishes its own handling of the gesture.
            if (ev.getAction() == MotionEvent.ACTION_UP &&
                    motionPosition == INVALID_POSITION) {

                super.onTouchEvent(ev);
                return listener.onInvalidPosition(motionPosition);
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setOnTouchInvalidPositionListener(OnInvalidPositionListener listener) {
        this.listener = listener;
    }
}
