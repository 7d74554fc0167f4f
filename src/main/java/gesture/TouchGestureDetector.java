/*
 * Turns a view's MotionEvent stream into gesture callbacks. onTouchEvent sends each action to
 * onDownEvent, onMoveEvent, onUpEvent or onCancelEvent, which wrap it in a TouchEvent and call
 * onDown, onMove, onUp or onCancel. Those methods share per-gesture state: the down point,
 * previous positions, the two-finger vector in movePoint, `moved` and `isDoubleTap`. The up and
 * cancel paths reset that state to -1 or zero. Taps, double taps, swipes and long presses are
 * decided by runnables posted with a delay on a main-looper Handler, so later events can remove
 * them before they run.
 */
package gesture;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.dalvevel.cloudbrushcore.components.WTouchAction.WTouchData;
import com.dalvevel.cloudbrushcore.components.move_panel.WMPointF;

import java.lang.ref.WeakReference;
import java.util.List;

import app.overlay.GeometryUtils;

@SuppressWarnings("WeakerAccess")
public class TouchGestureDetector<E> {
    /**
     * Values are in milliseconds. TAP_TIMEOUT bounds the down-to-down gap for a double tap and
     * delays the delayed tap. LONG_PRESS_TIMEOUT delays the long-press runnable that each down
     * posts.
     */
    public static final int TAP_TIMEOUT = 250;
    public static final int LONG_PRESS_TIMEOUT = 750;
    /**
     * Pixel thresholds shared by every instance. The value -1 marks them unset until the first
     * constructor converts them from dp using that activity's display metrics.
     */
    public static int DOUBLE_TAP_SLOP = -1;
    public static int MOVE_SLOP = -1;
    public static int CLICK_SLOP = -1;

    /**
     * Vector from the first to the second pointer, taken at the last two-finger down or move. A
     * value of (0, 0) means there is no earlier vector to compare scale and rotation against.
     */
    public final WMPointF movePoint = new WMPointF();
    public final Activity activity;
    /**
     * Held weakly so the detector does not keep its owner alive. ownerRef.get() can then return
     * null, and that null is what the listener sets receive.
     */
    public final WeakReference<E> ownerRef;
    public ListenerSet<TouchEvent, E> multiDown;
    public ListenerSet<TouchEvent, E> singleUp;
    public ListenerSet<TouchEvent, E> singleMove;
    public ListenerSet<TouchEvent, E> multiMove;
    public ListenerSet<TouchEvent, E> rotate;
    public ListenerSet<TouchEvent, E> scale;
    public ListenerSet<TouchEvent, E> swipe;
    public ListenerSet<TouchEvent, E> tap;
    public ListenerSet<TouchEvent, E> doubleTap;
    public ListenerSet<TouchEvent, E> longPress;
    public ListenerSet<TouchEvent, E> delayedTap;

    /**
     * Time and first-pointer position of the last down, not the last up. A lastTapPoint.x of -1
     * means no down has happened yet.
     */
    public long lastTapTime;
    public boolean disabled = false;
    public final WMPointF lastTapPoint = new WMPointF(-1f, -1f);
    public boolean isDoubleTap = false;
    /**
     * First-pointer position at the last down; -1 after an up or cancel.
     */
    public float downX = -1;
    public float downY = -1;

    /**
     * Last first-pointer position that onMove saw (prevX is declared further down). It is -1 until
     * the first move of a gesture, so deltas start at zero.
     */
    public float prevY = -1;

    public Handler handler;

    /**
     * The posted instances are kept so that the cancel methods can remove exactly the runnable
     * that was scheduled.
     */
    public Runnable longPressRunnable;
    public Runnable delayedTapRunnable;
    public Runnable swipeRunnable;
    public Runnable moveRunnable;

    public float prevSecondX = -1;
    public float prevSecondY = -1;
    /**
     * Set once the finger travels past MOVE_SLOP, on a long press, or on cancel. While it is set,
     * dispatchMove skips the tap listeners.
     */
    public boolean moved = false;

    public ListenerSet<TouchEvent, E> down;
    public ListenerSet<TouchEvent, E> move;
    public ListenerSet<TouchEvent, E> up;
    public ListenerSet<TouchEvent, E> cancel;
    public float prevX = -1;

    /**
     * Like every getter here, this creates its set on first request. Sets that are never requested
     * stay null, and release() skips them.
     */
    public ListenerSet<TouchEvent, E> getDown() {
        ListenerSet<TouchEvent, E> down = this.down;
        if (down == null) {
            this.down = down = new ListenerSet<>();
        }
        return down;
    }

    public ListenerSet<TouchEvent, E> getUp() {
        ListenerSet<TouchEvent, E> up = this.up;
        if (up == null) {
            this.up = up = new ListenerSet<>();
        }
        return up;
    }

    public ListenerSet<TouchEvent, E> getSwipe() {
        ListenerSet<TouchEvent, E> swipe = this.swipe;
        if (swipe == null) {
            this.swipe = swipe = new ListenerSet<>();
        }
        return swipe;
    }

    public ListenerSet<TouchEvent, E> getMove() {
        ListenerSet<TouchEvent, E> move = this.move;
        if (move == null) {
            this.move = move = new ListenerSet<>();
        }
        return move;
    }

    /** The same set as getDown(). */
    public ListenerSet<TouchEvent, E> getDownCallbacks() {
        return getDown();
    }

    /**
     * The double-tap set (FontEditPanel: a single tap only selects a box, a double tap on a
     * character opens the character picker, as FontCollectionActivity's hint "直接双击单字进行换字" says).
     */
    public ListenerSet<TouchEvent, E> getTapEvent() {
        return getDoubleTap();
    }

    /** The listeners called when a gesture is cancelled. */
    public ListenerSet<TouchEvent, E> getCancelListeners() {
        return getCancel();
    }

    public ListenerSet<TouchEvent, E> getCancel() {
        ListenerSet<TouchEvent, E> cancel = this.cancel;
        if (cancel == null) {
            this.cancel = cancel = new ListenerSet<>();
        }
        return cancel;
    }

    public TouchGestureDetector(Activity activity, E owner) {
        this.activity = activity;
        ownerRef = new WeakReference<>(owner);
        // Only the first instance in the process computes the slops; later instances reuse those
        // values.
        if (DOUBLE_TAP_SLOP < 0) {
            DOUBLE_TAP_SLOP = dpToPx(30);
            MOVE_SLOP = dpToPx(10);
            CLICK_SLOP = dpToPx(30);
        }
    }

    public ListenerSet<TouchEvent, E> getMultiDown() {
        ListenerSet<TouchEvent, E> multiDown = this.multiDown;
        if (multiDown == null) {
            this.multiDown = multiDown = new ListenerSet<>();
        }
        return multiDown;
    }

    public ListenerSet<TouchEvent, E> getDoubleTap() {
        ListenerSet<TouchEvent, E> doubleTap = this.doubleTap;
        if (doubleTap == null) {
            this.doubleTap = doubleTap = new ListenerSet<>();
        }
        return doubleTap;
    }

    public Handler getHandler() {
        if (handler == null) {
            // Posts go to the main looper, so every delayed dispatch runs on the UI thread.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public ListenerSet<TouchEvent, E> getLongPress() {
        ListenerSet<TouchEvent, E> longPress = this.longPress;
        if (longPress == null) {
            this.longPress = longPress = new ListenerSet<>();
        }
        return longPress;
    }

    public ListenerSet<TouchEvent, E> getSingleUp() {
        ListenerSet<TouchEvent, E> singleUp = this.singleUp;
        if (singleUp == null) {
            this.singleUp = singleUp = new ListenerSet<>();
        }
        return singleUp;
    }

    public ListenerSet<TouchEvent, E> getMultiMove() {
        ListenerSet<TouchEvent, E> multiMove = this.multiMove;
        if (multiMove == null) {
            this.multiMove = multiMove = new ListenerSet<>();
        }
        return multiMove;
    }

    public ListenerSet<TouchEvent, E> getScale() {
        ListenerSet<TouchEvent, E> scale = this.scale;
        if (scale == null) {
            this.scale = scale = new ListenerSet<>();
        }
        return scale;
    }

    public ListenerSet<TouchEvent, E> getSingleMove() {
        ListenerSet<TouchEvent, E> singleMove = this.singleMove;
        if (singleMove == null) {
            this.singleMove = singleMove = new ListenerSet<>();
        }
        return singleMove;
    }

    public ListenerSet<TouchEvent, E> getRotate() {
        ListenerSet<TouchEvent, E> rotate = this.rotate;
        if (rotate == null) {
            this.rotate = rotate = new ListenerSet<>();
        }
        return rotate;
    }

    public ListenerSet<TouchEvent, E> getDelayedTap() {
        ListenerSet<TouchEvent, E> delayedTap = this.delayedTap;
        if (delayedTap == null) {
            this.delayedTap = delayedTap = new ListenerSet<>();
        }
        return delayedTap;
    }

    public ListenerSet<TouchEvent, E> getTap() {
        ListenerSet<TouchEvent, E> tap = this.tap;
        if (tap == null) {
            this.tap = tap = new ListenerSet<>();
        }
        return tap;
    }

    public boolean onTouchEvent(MotionEvent e) {
        if (disabled)
            return false;
        // getAction() keeps the pointer-index bits. A pointer down or up for any pointer index
        // other than 0 therefore matches none of these cases and falls through to the masked
        // switch below.
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                onMoveEvent(e);
                return true;
            }
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                onDownEvent(e);
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                onCancelEvent(e);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                onUpEvent(e);
                return true;
            }
        }
        // Actions carrying a pointer index only reset the two-finger vector
        int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                movePoint.y = movePoint.x = 0;
                break;
            }
        }
        return true;
    }

    /**
     * Records the down point, notifies the down listeners, then decides whether this down
     * completes a double tap. Example: a previous down at 1000 ms at (100, 100) and a new one at
     * 1200 ms at (110, 95). The 200 ms gap is under TAP_TIMEOUT and both offsets are under
     * DOUBLE_TAP_SLOP, so isDoubleTap becomes true and the pending delayed tap is cancelled.
     */
    public final void onDown(TouchEvent e) {
        List<WTouchData> pointers = e.pointers;
        if (pointers.isEmpty())
            return;
        final long time = System.currentTimeMillis();
        float deltaX, deltaY;
        downX = pointers.get(0).x;
        downY = pointers.get(0).y;
        getDown().dispatch(e, ownerRef.get());
        if (lastTapPoint.x != -1) {
            // A lastTapTime of 0 gives a duration of 0, which the check below rejects.
            long duration = time - (lastTapTime == 0 ? time : lastTapTime);
            boolean isScroll = false;
            if (duration > 0 && duration < TAP_TIMEOUT) {
                deltaX = Math.abs(lastTapPoint.x - downX);
                deltaY = Math.abs(lastTapPoint.y - downY);
                isScroll = deltaX < DOUBLE_TAP_SLOP && deltaY < DOUBLE_TAP_SLOP;
            }
            // This is reassigned on every down after the first, so a slow or distant down clears
            // an earlier double-tap flag.
            isDoubleTap = isScroll;
        }
        lastTapPoint.set(downX, downY);
        lastTapTime = time;
        if (isDoubleTap)
            cancelDelayedTap();
        // A second pointer ends any pending tap or long press and stores the starting two-finger
        // vector for onMove's scale and rotation.
        if (pointers.size() > 1) {
            cancelDelayedTap();
            cancelLongPress();
            movePoint.set( pointers.get(1).x - downX, pointers.get(1).y - downY);
            getMultiDown().dispatch(e, ownerRef.get());
        }
        moved = false;
        // Re-armed on each down. Any onMove or onUp removes it, so only a finger held with no move
        // events for LONG_PRESS_TIMEOUT reaches dispatchLongPress.
        longPressRunnable = () -> dispatchLongPress(e);
        getHandler().postDelayed(longPressRunnable, LONG_PRESS_TIMEOUT);
    }

    /**
     * With two or more pointers, only the first two are used; otherwise the single pointer is
     * tracked. Both paths set the deltas, notify their own set and then the general move set, and
     * cancel the pending long press.
     */
    public void onMove(TouchEvent e) {
        float deltaX, deltaY;
        final List<WTouchData> pointers = e.pointers;
        if (pointers.isEmpty())
            return;
        int size = pointers.size();
        float firstX = pointers.get(0).x;
        float firstY = pointers.get(0).y;
        if (size > 1) {
            float secondX = pointers.get(1).x;
            float secondY = pointers.get(1).y;
            WMPointF currentVec = new WMPointF(secondX - firstX, secondY - firstY);
            float v;
            if (movePoint.x != 0 || movePoint.y != 0) {
                v = GeometryUtils.length(movePoint);
                if (v > 0) {
                    // Ratio of the current finger distance to the previous one. A vector going
                    // from (100, 0) to (150, 0) gives a scale of 1.5. Scale listeners run only
                    // when the ratio differs from 1.
                    e.scale = GeometryUtils.length(currentVec) / v;
                    if (e.scale != 1f)
                        getScale().dispatch(e, ownerRef.get());
                }
                // Rotation listeners run only when the returned angle is nonzero.
                if ((e.rotation = GeometryUtils.signedAngleDegrees(movePoint, currentVec)) != 0)
                    getRotate().dispatch(e, ownerRef.get());
            }
            // Stored after the comparison, so the next move measures change relative to this event
            // rather than to the down.
            movePoint.x = currentVec.x;
            movePoint.y = currentVec.y;
            if (prevX != -1 && prevSecondX != -1) {
                // Average travel of the two pointers. If the first moves +10 in x and the second
                // +20, deltaX is 15.
                e.deltaX = (firstX - prevX + secondX - prevSecondX) / 2f;
                e.deltaY = (firstY - prevY + secondY - prevSecondY) / 2f;
            } else {
                e.deltaX = 0;
                e.deltaY = 0;
            }
            getMultiMove().dispatch(e, ownerRef.get());
            prevSecondX = secondX;
            prevSecondY = secondY;
        } else {
            if (prevX != -1) {
                e.deltaX = firstX - prevX;
                e.deltaY = firstY - prevY;

                // Measures from the down point to the previous position. The event that first
                // crosses MOVE_SLOP is therefore only counted on the following move.
                deltaX = Math.abs(downX - prevX);
                deltaY = Math.abs(downY - prevY);
                if (deltaX > MOVE_SLOP || deltaY > MOVE_SLOP) {
                    moved = true;
                    isDoubleTap = false;
                }
            } else {
                e.deltaX = 0;
                e.deltaY = 0;
            }

            // A single jump of DOUBLE_TAP_SLOP or more within one event also rules out a double
            // tap, even while `moved` stays false.
            if (Math.abs(e.deltaX) >= DOUBLE_TAP_SLOP || Math.abs(e.deltaY) >= DOUBLE_TAP_SLOP) {
                isDoubleTap = false;
            }

            getSingleMove().dispatch(e, ownerRef.get());
        }
        getMove().dispatch(e, ownerRef.get());
        // Every move event removes the pending long press, even one that stays inside MOVE_SLOP.
        cancelLongPress();
        prevX = firstX;
        prevY = firstY;
    }

    /**
     * Chooses between a swipe and a tap using the last move position (prevX, prevY), not the up
     * position. It then resets all per-gesture state so the next down starts fresh.
     */
    public void onUp(TouchEvent e) {
        cancelLongPress();
        // The up event of the last finger carries one pointer, so singleUp fires only at that
        // point.
        if (e.pointers.size() < 2) {
            getSingleUp().dispatch(e, ownerRef.get());
        }
        // Example with CLICK_SLOP at 30 px: a down at x 100 and a last move at x 40 leave a 60 px
        // gap, which is over the slop, so the swipe path is taken. A gap of 20 px would take the
        // tap path.
        if ((prevX != -1 && Math.abs(downX - prevX) > CLICK_SLOP) || (prevY != -1 && Math.abs(downY - prevY) > CLICK_SLOP)) {
            e.direction = computeDirection(downX, prevX, downY, prevY);
            swipeRunnable = () -> dispatchSwipe(e);
            getHandler().postDelayed(swipeRunnable, 16);
        } else {
            moveRunnable = () -> dispatchMove(e);
            getHandler().postDelayed(moveRunnable, 16);
            // A double tap skips the delayed tap. The tap and double-tap decisions both run in
            // dispatchMove 16 ms later.
            if (!isDoubleTap) {
                delayedTapRunnable = () -> dispatchDelayedTap(e);
                getHandler().postDelayed(delayedTapRunnable, TAP_TIMEOUT);
            }
        }
        getUp().dispatch(e, ownerRef.get());
        movePoint.y = movePoint.x = 0;
        // -1 marks these positions as unset; onMove and this method check for that value before
        // using them.
        prevSecondY = prevSecondX = prevY = prevX = downY = downX = -1;
    }

    /**
     * Ties go to the horizontal axis. With downX 100 and x 40, downY 100 and y 90, delX is 60 and
     * delY is 10, so the horizontal branch is taken. Because delX is positive the result is
     * DIRECTION_RIGHT; a negative delX would give DIRECTION_LEFT. delY chooses between DOWN and UP
     * in the same way.
     */
    public final int computeDirection(float downX, float x, float downY, float y) {
        float delX = downX - x;
        float delY = downY - y;
        if (Math.abs(delX) >= Math.abs(delY)) {
            return delX > 0 ? TouchEvent.DIRECTION_RIGHT : TouchEvent.DIRECTION_LEFT;
        } else {
            return delY > 0 ? TouchEvent.DIRECTION_DOWN : TouchEvent.DIRECTION_UP;
        }
    }

    /**
     * Delayed callbacks can run after the activity is gone, so each one returns without
     * dispatching once it is destroyed.
     */
    public final void dispatchDelayedTap(TouchEvent e) {
        if (activity.isDestroyed())
            return;
        getDelayedTap().dispatch(e, ownerRef.get());
    }


    public final void dispatchSwipe(TouchEvent e) {
        if (activity.isDestroyed())
            return;
        getSwipe().dispatch(e, ownerRef.get());
    }

    /**
     * Fires tap unless the gesture moved or was long-pressed. It then fires double tap if the flag
     * is still set, and clears the flag so each double tap is reported once.
     */
    public final void dispatchMove(TouchEvent e) {
        if (activity.isDestroyed())
            return;
        if (!moved) {
            getTap().dispatch(e, ownerRef.get());
        }
        if (isDoubleTap) {
            getDoubleTap().dispatch(e, ownerRef.get());
            isDoubleTap = false;
        }
    }


    public void onCancel(TouchEvent e) {
        cancelAll();
        getCancel().dispatch(e, ownerRef.get());
    }

    /**
     * Marks the gesture as moved so no tap fires for it, then removes every pending runnable.
     */
    public void cancelAll() {
        moved = true;
        cancelDelayedTap();
        cancelMove();
        cancelLongPress();
        cancelSwipe();
    }

    /**
     * When nothing is pending, this only clears the field.
     */
    public final void cancelLongPress() {
        if (longPressRunnable != null) {
            getHandler().removeCallbacks(longPressRunnable);
        }
        longPressRunnable = null;
    }

    public final void cancelDelayedTap() {
        if (delayedTapRunnable != null) {
            getHandler().removeCallbacks(delayedTapRunnable);
        }
        delayedTapRunnable = null;
    }

    public final void cancelSwipe() {
        if (swipeRunnable != null) {
            getHandler().removeCallbacks(swipeRunnable);
        }
        swipeRunnable = null;
    }


    public final void cancelMove() {
        if (moveRunnable != null) {
            getHandler().removeCallbacks(moveRunnable);
        }
        moveRunnable = null;
    }

    public final void dispatchLongPress(TouchEvent e) {
        if (activity.isDestroyed())
            return;
        getLongPress().dispatch(e, ownerRef.get());
        // Marking the gesture as moved stops the later up from also reporting a tap.
        moved = true;
    }

    /**
     * Cancels pending work and calls clear() on every set created so far. Events can still arrive
     * afterwards, but they go to whatever the sets then hold.
     */
    public void release() {
        cancelAll();
        if (rotate != null)
            rotate.clear();
        if (down != null)
            down.clear();
        if (multiDown != null)
            multiDown.clear();
        if (singleUp != null)
            singleUp.clear();
        if (scale != null)
            scale.clear();
        if (swipe != null)
            swipe.clear();
        if (tap != null)
            tap.clear();
        if (doubleTap != null)
            doubleTap.clear();
        if (longPress != null)
            longPress.clear();
        if (delayedTap != null)
            delayedTap.clear();
        if (singleMove != null)
            singleMove.clear();
        if (multiMove != null)
            multiMove.clear();
        if (move != null)
            move.clear();
        if (up != null)
            up.clear();
        if (cancel != null)
            cancel.clear();
    }

    /**
     * applyDimension scales by the display density, and the int cast truncates. At a density of
     * 2.75, 10 dp is 27.5 and becomes 27 px.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    public final void onUpEvent(MotionEvent e) {
        onUp(new TouchEvent(e));
    }

    public final void onMoveEvent(MotionEvent e) {
        onMove(new TouchEvent(e));
    }

    /**
     * Resets the same state as onUp, after the cancel listeners have run.
     */
    public final void onCancelEvent(MotionEvent e) {
        onCancel(new TouchEvent(e));
        movePoint.y = movePoint.x = 0;
        prevSecondY = prevSecondX = prevY = prevX = downY = downX = -1;
    }

    public final void onDownEvent(MotionEvent e) {
        if (e == null)
            return;
        onDown(new TouchEvent(e));
    }


}
