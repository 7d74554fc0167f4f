/*
 * Adds touch handling to a zoomable image view: pinch zoom, double-tap zoom, drag panning and
 * flings. init creates a scale detector and a gesture detector. onTouchEvent feeds every event to
 * the scale detector and, when no pinch is running, to the gesture detector, whose listener routes
 * scrolls and flings to handleScroll and handleFling. Pinches may overshoot the scale limits
 * slightly, and lifting the finger animates the scale back into range. Optional listeners hear
 * single taps, double taps and flings, and flags switch off scaling, double tapping and scrolling.
 */
package com.dalvevel.cloudbrushcore.ui.imagezoom;

import drawable.BitmapDrawableWrapper;
import zoom.ZoomableImageView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ZoomableImageView {

    /**
     * Scale 1 is treated as unzoomed. At exactly this value, panning and flinging are refused, and
     * a double tap zooms in from it.
     */
    public static final float UNIT_SCALE = 1.0f;

    public int touchSlop;
    public float doubleTapScale;
    public boolean doubleTapEnabled = true;
    public boolean scaleEnabled = true;

    public boolean scrollEnabled = true;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    public GestureDetector.OnGestureListener gestureListener;
    public ScaleGestureDetector.OnScaleGestureListener scaleListener;
    public DoubleTapListener doubleTapListener;
    public SingleTapListener singleTapListener;
    public FlingListener flingListener;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static SingleTapListener getSingleTapListener(ImageViewTouch viewTouch) {
        return viewTouch.singleTapListener;
    }

    public static DoubleTapListener getDoubleTapListener(ImageViewTouch viewTouch) {
        return viewTouch.doubleTapListener;
    }

    // Compares the image bounds with the visible area, with a one pixel tolerance
    public boolean canScroll(int direction) {
        RectF bitmapRect = getBitmapRect();
        updateRect(bitmapRect, scrollRect);
        Rect imageViewRect = new Rect();
        getGlobalVisibleRect(imageViewRect);

        if (null == bitmapRect) {
            return false;
        }

        // For a negative direction with the image's right edge at or past the view's right edge,
        // scrolling is possible when the gap exceeds one pixel: a 1.5 px gap allows it, a 0.5 px
        // gap does not.
        if (bitmapRect.right >= imageViewRect.right) {
            if (direction < 0) {
                return Math.abs(bitmapRect.right - imageViewRect.right) > UNIT_SCALE;
            }
        }

        // Every other case compares the image's left edge with scrollRect, which was passed to
        // updateRect together with the image bounds above.
        return Math.abs(bitmapRect.left - scrollRect.left) > UNIT_SCALE;
    }

    // Toggles between the unit scale and the given maximum
    public float getTargetScale(float currentScale, float maxScale) {
        // This is an exact float comparison: any scale other than 1, such as 2.5, goes back to 1,
        // while 1 goes to maxScale, such as 4.
        return currentScale != UNIT_SCALE ? UNIT_SCALE : maxScale;
    }

    public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!scrollEnabled) {
            return false;
        }

        // The fling listener hears every fling while scrolling is enabled, even ones the checks
        // below then refuse to pan.
        if (flingListener != null) {
            flingListener.onFling(e1, e2, velocityX, velocityY);
        }

        if (e1 == null || e2 == null) {
            return false;
        }

        // Multi-finger gestures and running pinches are left to the scale detector.
        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
            return false;
        }

        if (scaleDetector.isInProgress()) {
            return false;
        }

        if (getScale() == UNIT_SCALE) {
            return false;
        }

        float diffX = e2.getX() - e1.getX();
        float diffY = e2.getY() - e1.getY();

        // Only fast flings, above 800 pixels per second on either axis, pan the image. It moves by
        // half the drag distance, so a drag from x 100 to x 300 pans 100, using the same 340
        // animation value as the rest of this class.
        if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
            userTransformed = true;

            panByAnimated(diffX / 2, diffY / 2, 340.0);
            invalidate();

            return true;
        }

        return false;
    }

    public boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!scrollEnabled) {
            return false;
        }

        if (e1 == null || e2 == null) {
            return false;
        }

        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
            return false;
        }

        if (scaleDetector.isInProgress()) {
            return false;
        }

        if (getScale() == UNIT_SCALE) {
            return false;
        }

        userTransformed = true;
        // GestureDetector reports distance as the previous position minus the current one, so the
        // value is negated to move the image with the finger.
        panBy(-distanceX, -distanceY);

        invalidate();
        return true;
    }

    public void clampScale() {
        float currentScale = getScale();
        // Clamps into the range from min to max, so 5 with limits 1 and 4 becomes 4, then animates
        // there around point (0, 0).
        float targetScale = Math.min(getMaxScale(), Math.max(currentScale, getMinScale()));

        zoomToPointAnimated(targetScale, 0.0f, 0.0f, 340.0f);

        invalidate();
    }

    @Override
    public void applyImage(BitmapDrawableWrapper bitmap, Matrix matrix, float mInitialScale, float minRedundantUsefulLimitScale) {
        super.applyImage(bitmap, matrix, mInitialScale, minRedundantUsefulLimitScale);
        // Recomputed for each new image from the inherited max scale, so a max of 6 gives 2.
        doubleTapScale = getMaxScale() / 3;
    }

    public boolean getDoubleTapEnabled() {
        return doubleTapEnabled;
    }

    public GestureDetector.OnGestureListener getGestureListener() {
        return new GestureListener();
    }

    public ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
        return new ScaleListener();
    }

    @Override
    public void init() {
        super.init();

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();

        gestureListener = getGestureListener();
        scaleListener = getScaleListener();

        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        // Both detectors are created here, so onTouchEvent depends on init having run first.
        gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so isInProgress reflects the current pinch.
        // While a pinch runs, the gesture detector is skipped so the pinch is not also read as a
        // scroll or fling.
        scaleDetector.onTouchEvent(event);

        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }

        int action = event.getAction();

        // ACTION_MASK drops the pointer index bits so the action can be compared directly.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // Snap back into the allowed scale range once the finger is lifted
                float scale = getScale();

                if (scale < getMinScale()) {
                    zoomToAnimated(getMinScale(), 340);
                } else if (scale > getMaxScale()) {
                    zoomToAnimated(getMaxScale(), 340);
                }
                break;
        }

        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setDoubleTapEnabled(boolean doubleTapEnabled) {
        this.doubleTapEnabled = doubleTapEnabled;
    }

    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    public void setFlingListener(FlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
        // Double tap also zooms, so it follows the scale flag; calling setDoubleTapEnabled
        // afterwards can still turn it back on by itself.
        this.setDoubleTapEnabled(scaleEnabled);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setSingleTapListener(SingleTapListener singleTapListener) {
        this.singleTapListener = singleTapListener;
    }

    @Override
    public void onZoomFinished(float scale) {
        // Only a scale below the minimum is corrected here, with the shorter 100 animation; a
        // scale above the maximum is left to the touch-up check.
        if (scale < getMinScale()) {
            zoomToAnimated(getMinScale(), 100.0f);
        }
    }

    public interface DoubleTapListener {
        void onDoubleTap2();
    }

    public interface FlingListener {
        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    public interface SingleTapListener {
        void onSingleTap();
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap toggles through getTargetScale, zooming toward the tapped point.
            if (doubleTapEnabled) {
                userTransformed = true;
                float scale = getScale();
                float targetScale = getTargetScale(scale, getMaxScale());
                zoomToPointAnimated(targetScale, e.getX(), e.getY(), 340.0f);
                invalidate();
            }
            // The double-tap listener is called even when double-tap zoom is disabled.
            if (getDoubleTapListener(ImageViewTouch.this) != null) {
                getDoubleTapListener(ImageViewTouch.this).onDoubleTap2();
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return handleFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (isLongClickable()) {
                // A long press is ignored during a pinch so two-finger zooming does not trigger
                // it.
                if (!scaleDetector.isInProgress()) {
                    setPressed(true);
                    performLongClick();
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return handleScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // GestureDetector confirms a single tap only after ruling out a double tap.
            if (getSingleTapListener(ImageViewTouch.this) != null) {
                getSingleTapListener(ImageViewTouch.this).onSingleTap();
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        // The first scale event only arms the listener; zooming starts with the next one
        public boolean scaleStarted = false;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float previousSpan = detector.getPreviousSpan();
            float span = detector.getCurrentSpan() - previousSpan;
            // Because onScale returns true, the detector measures each factor from the previous
            // event, so the factor multiplies the current scale: 2.0 times 1.1 gives 2.2.
            float previousScale = getScale() * detector.getScaleFactor();

            if (scaleEnabled) {
                // A zero span change means the fingers neither spread nor closed, so no zoom is
                // applied.
                if (scaleStarted && span != 0.0f) {
                    userTransformed = true;
                    // The new scale may overshoot to 0.6 above the maximum and 0.2 below the
                    // minimum, so limits of 1 and 4 allow 0.8 to 4.6; the touch-up handler later
                    // animates it back into range.
                    float currentScale = Math.min(getMaxScale() + 0.6f, Math.max(previousScale, getMinScale() - 0.2f));
                    zoomToPoint(currentScale, detector.getFocusX(), detector.getFocusY());
                    invalidate();
                    return true;
                }
                if (!scaleStarted) {
                    scaleStarted = true;
                }
            }
            return true;
        }
    }
}
