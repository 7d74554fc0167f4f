/*
 * Touch listener that moves a view with one finger inside its parent's bounds and resizes it about
 * its centre with a two-finger pinch, reporting each step to a DragZoomListener. onTouch records
 * start state on ACTION_DOWN (drag) or ACTION_POINTER_DOWN (zoom); ACTION_MOVE scales when two
 * pointers are down and otherwise drags in drag mode. dragView and scaleView apply the change
 * through View.layout and share the last raw position and current scale held in the fields. The
 * parent size is captured after the parent's next layout; until then dragging is not clamped.
 */
package app.brush;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class DragZoomTouchListener implements View.OnTouchListener {
    public static final int MODE_IDLE = 0;
    public static final int MODE_DRAG = 1;
    public static final int MODE_ZOOM = 2;

    /**
     * Set to drag on ACTION_DOWN, zoom on a second pointer, and idle on any other unhandled action
     * such as ACTION_POINTER_UP or ACTION_CANCEL, so after lifting one finger the other does not
     * drag until a new ACTION_DOWN.
     */
    public int touchMode;
    public boolean zoomEnabled;
    public boolean dragLocked;

    /**
     * Zero until captureParentSize runs; while either is zero, dragView skips clamping.
     */
    public int parentWidth;
    public int parentHeight;
    public int lastRawX;
    public int lastRawY;

    /**
     * Zero means the pinch baseline is not yet recorded; the first two-finger move sets it.
     */
    public float pinchStartDistance;
    public int startLeft;
    public int startRight;
    public int startTop;
    public int startBottom;
    public float pinchAnchor;
    /**
     * Scale relative to the size at pinch start; reset to 1 on every new down.
     */
    public float currentScale;

    public DragZoomListener callback;
    /**
     * Flipped on every ACTION_MOVE.
     */
    public boolean redrawToggle;
    public View targetView;

    public DragZoomTouchListener() {
        this(null);
    }

    public final void captureParentSize(ViewGroup parent) {
        parentWidth = parent.getMeasuredWidth();
        parentHeight = parent.getMeasuredHeight();
    }

    public DragZoomTouchListener setDragLocked(boolean locked) {
        dragLocked = locked;
        return this;
    }

    public DragZoomTouchListener setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        return this;
    }

    public DragZoomTouchListener(@Nullable ViewGroup parent) {
        this(parent, null);
    }
    public DragZoomTouchListener(@Nullable ViewGroup parent, @Nullable DragZoomListener callback) {
        touchMode = MODE_IDLE;
        zoomEnabled = true;
        dragLocked = false;
        currentScale = 1;
        if(parent!=null){
            // Posting defers the read until after the parent's layout pass, when its measured size
            // is set.
            parent.post(()->captureParentSize(parent));
        }
        // A null callback is replaced by the no-op adapter so callback calls need no null checks.
        this.callback = callback != null ? callback : new DragZoomAdapter();
    }

    public final void dragView(View v, MotionEvent event) {
        // Raw screen coordinates are used because view-local coordinates shift as the view itself
        // moves under the finger.
        int dx = (int) event.getRawX() - lastRawX;
        int dy = (int) event.getRawY() - lastRawY;

        int newLeft = v.getLeft() + dx;
        int newRight = v.getRight() + dx;
        int newTop = v.getTop() + dy;
        int newBottom = v.getBottom() + dy;

        // Clamps into the parent. Example: parent 500 wide, view 100 wide, newRight 530 gives left
        // 400, right 500. A view larger than the parent hits both checks and ends aligned to the
        // far edge.
        if (parentWidth != 0 && parentHeight != 0) {
            if (newLeft < 0) {
                newLeft = 0;
                newRight = v.getWidth();
            }
            if (newRight > parentWidth) {
                newLeft = parentWidth - v.getWidth();
                newRight = parentWidth;
            }
            if (newTop < 0) {
                newTop = 0;
                newBottom = v.getHeight();
            }
            if (newBottom > parentHeight) {
                newTop = parentHeight - v.getHeight();
                newBottom = parentHeight;
            }
        }

        v.layout(newLeft, newTop, newRight, newBottom);
        lastRawX = (int) event.getRawX();
        lastRawY = (int) event.getRawY();
        callback.onMove(v, newLeft, newTop, newRight, newBottom);
    }

    /**
     * Each step changes the size by the scale difference since the previous step, split over both
     * sides. Example: width 200 at pinch start, scale 1 to 1.2: 200 * -0.2 / 2 + 0.5 = -19.5,
     * truncated to -19, so each side grows 19 px.
     */
    public final void scaleView(View v, float newScale) {
        int originalWidth = startRight - startLeft;
        int originalHeight = startBottom - startTop;
        int leftMargin = (int) (originalWidth * (currentScale - newScale) / 2f + 0.5);
        int topMargin = (int) (originalHeight * (currentScale - newScale) / 2f + 0.5);
        v.layout(v.getLeft() + leftMargin, v.getTop() + topMargin, v.getRight() - leftMargin, v.getBottom() - topMargin);
        currentScale = newScale;
        callback.onScale(newScale);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View view = v;
        int action = event.getActionMasked();
        // Asked on every event so a scrolling parent does not take over the gesture.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        switch (action){
                    case MotionEvent.ACTION_POINTER_DOWN:
                        startLeft = view.getLeft();
                        startRight = view.getRight();
                        startTop = view.getTop();
                        startBottom = view.getBottom();
                        touchMode = MODE_ZOOM;
                        // Resets the baseline so the new pinch is measured from its own start
                        // distance.
                        pinchStartDistance = 0;
                        currentScale = 1;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        callback.onDragStart(view);
                        lastRawX = (int) event.getRawX();
                        lastRawY = (int) event.getRawY();
                        startLeft = view.getLeft();
                        startRight = view.getRight();
                        startTop = view.getTop();
                        startBottom = view.getBottom();
                        touchMode = MODE_DRAG;
                        pinchStartDistance = 0;
                        currentScale = 1;
                        break;
                    case MotionEvent.ACTION_UP:
                        pinchStartDistance = 0;
                        callback.onDragEnd(view);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        redrawToggle=!redrawToggle;
                        // Two-pointer moves zoom whatever the mode; the 10 px threshold ignores
                        // small jitter around the starting distance, which stays fixed for the
                        // whole pinch.
                        if (event.getPointerCount() == 2) {
                            if (zoomEnabled) {
                                float distance = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
                                if (pinchStartDistance == 0) {
                                    pinchStartDistance = distance;
                                } else if (Math.abs(distance - pinchStartDistance) >= 10) {
                                    scaleView(view, distance / pinchStartDistance);
                                }
                            }
                        } else if (touchMode == MODE_DRAG) {
                            if (dragLocked) {
                                // A locked drag reports the move as unconsumed; the parent was
                                // still told not to intercept.
                                return false;
                            }
                            dragView(view, event);
                        }
                        break;
                    default:
                        touchMode = MODE_IDLE;
                        break;
                }
        return true;
    }

    public interface DragZoomListener {
        void onDragStart(View target);
        void onDragEnd(View target);
        void onScale(float scale);
        void onMove(View target, int newLeft, int newTop, int newRight, int newBottom);
    }

    /**
     * No-op implementation used when no callback is supplied.
     */
    public static class DragZoomAdapter implements DragZoomListener {
        @Override
        public void onDragStart(View target) {
        }

        @Override
        public void onDragEnd(View target) {
        }

        @Override
        public void onScale(float scale) {
        }

        @Override
        public void onMove(View target, int newLeft, int newTop, int newRight, int newBottom) {
        }
    }
}
