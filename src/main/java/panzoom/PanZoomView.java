package panzoom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dalvevel.cloudbrushcore.components.WPanView.WPV_Matrix;
import com.dalvevel.cloudbrushcore.components.WPanView.WPV_Rect;
import com.dalvevel.cloudbrushcore.components.WPanView.WPV_Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gesture.TouchEvent;
import gesture.TouchGestureDetector;

import java.lang.ref.WeakReference;

/**
 * A pan and zoom view, supports gesture control and animation.
 */
public class PanZoomView extends FrameLayout {

    public float gestureX;

    public float gestureY;

    public long lastGestureTime;

    /**
     * Animators
     */
    public TranslateAnimator translateAnimator;

    public ScaleAnimator scaleAnimator;

    /**
     * Current gesture instance
     */
    public final TouchGestureDetector<PanZoomView> gestures;

    /**
     * Image size
     */
    public final WPV_Size imageSize = new WPV_Size();

    /**
     * Scale limit
     */
    public float maxScaleOverride = -1F;

    /**
     * Scale limit
     */
    public float minScaleOverride = -1F;

    /**
     * Basic scale is an auxiliary scale on top of the full fit
     */
    public float baseScale = -1F;

    /**
     * View size without padding
     */
    public float viewWidth, viewHeight;

    /**
     * True if forced to slide animation
     */
    public boolean inForceAni;

    /**
     * Matrix that fits the image into the view
     */
    public final WPV_Matrix fitMatrix = WPV_Matrix.matrixIdentify();

    /**
     * Current user scale data
     */
    public final WPV_Matrix userMatrix = WPV_Matrix.matrixIdentify();

    /**
     * Cached combined matrix, null when it needs to be rebuilt
     */
    public WPV_Matrix ctMatrix;

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Same level constructor as View
     * @param context context
     */
    public PanZoomView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Same level constructor as View
     * @param context the context used to inflate this view
     * @param attrs the attribute set
     */
    public PanZoomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Same level constructor as View
     * @param context the context used to inflate this view
     * @param attrs the attribute set
     * @param defStyleAttr the default style resource id
     */
    public PanZoomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestures = new TouchGestureDetector<>(findActivity(context), this);
        bindGestures();
    }

    /**
     * Translate by byValue
     * @param byX x by vector
     * @param byY y by vector
     */
    public void translateBy(float byX, float byY) {
        translateByDuration(byX, byY, -1);
    }

    /**
     * Translate by byVector with animation duringMs
     * @param byX x by vector
     * @param byY y by vector
     * @param duringMs -1 will disable animation
     */
    public void translateByDuration(float byX, float byY, int duringMs) {
        // Only -1 or a positive duration cancels the running translation. A duration of 0 applies
        // the step without cancelling, so an animator can use 0 on its own ticks without stopping
        // itself.
        if (duringMs == -1 || duringMs > 0) {
            cancelTranslateAnimation();
        }

        // Only -1 ends a forced scroll. The last animator tick passes -1, so the forced flag
        // clears and the listener hears the end once the slide finishes.
        if (duringMs == -1) {
            if (inForceAni) {
                setInForceAni(false);
                if (forceScrollListener != null) {
                    forceScrollListener.onForceScrollEnd();
                }
            }
        }

        if (duringMs <= 0) {
            translateNow(byX, byY);
            constrainTranslation();
            return;
        }

        translateAnimator = new TranslateAnimator(handler, this, duringMs, 0, 0, byX, byY);
        translateAnimator.schedule();
    }

    /**
     * Draw content
     */
    public final void drawContent(Canvas canvas) {
        if (!isReady()) return;
        onDrawContent(canvas, getRenderRect());
    }

    /**
     * Scale at pivot
     * @param byScaleX scale x by vector
     * @param byScaleY scale y by vector
     * @param atX pivot x
     * @param atY pivot y
     */
    public void scaleAt(float byScaleX, float byScaleY, float atX, float atY) {
        if (byScaleX == 1F && byScaleY == 1F) return;
        // Moving the pivot to the origin, scaling and moving it back keeps the pivot fixed on
        // screen.
        userMatrix.postTranslate(-atX, -atY);
        userMatrix.postScale(byScaleX, byScaleY);
        userMatrix.postTranslate(atX, atY);
        invalidateMatrix();
    }

    /**
     * Sets scale to at pivot
     * @param scaleX scale x
     * @param scaleY scale y
     * @param px pivot x
     * @param py pivot y
     */
    public void setScaleAt(float scaleX, float scaleY, float px, float py) {
        // Converts an absolute scale into the ratio scaleAt expects, using the current x scale of
        // userMatrix.
        scaleAt(scaleX / userMatrix.scaleX, scaleY / userMatrix.scaleY, px, py);
    }

    /**
     * Sets image width and height
     * @param iw image width
     * @param ih image height
     */
    public void setImageSize(float iw, float ih) {
        // The fit matrix is rebuilt only on a real size change.
        if (iw != imageSize.width || ih != imageSize.height) {
            imageSize.width = iw;
            imageSize.height = ih;
            updateFitMatrix();
        }
    }

    /**
     * Fling a vector
     * @param x x
     * @param y y
     */
    public void flingBy(float x, float y) {
        if (!FloatMath.equalsApprox(x, 0) || !FloatMath.equalsApprox(y, 0)) {
            // The last move delta is scaled by 15 and slid over 1200 ms. A delta of 10 px gives a
            // 150 px slide.
            translateByDuration(x * 15, y * 15, 1200);
        }
    }

    /**
     * Cancel the translation animation
     */
    public final void cancelTranslateAnimation() {
        if (translateAnimator != null) {
            translateAnimator.cancel();
            translateAnimator = null;
        }
    }

    /**
     * Cancel the scale animation
     */
    public final void cancelScaleAnimation() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
    }

    /**
     * Invalidate the transform matrix and redraw the view
     */
    public void invalidateMatrix() {
        // The combined matrix is cached. Every change to userMatrix or fitMatrix must come through
        // here, or getRenderRect keeps using the old transform.
        ctMatrix = null;
        invalidate();
    }

    /**
     * Zoom in or zoom out
     * @param atX pivot x
     * @param atY pivot y
     */
    public void toggleZoom(float atX, float atY) {
        float scaleX = userMatrix.scaleX;
        float baseScale = getBaseScale();
        // When fit and base scale are within 0.01 of each other, zooming to fit would not change
        // anything visible, so the first step goes to 1.6 times fit instead.
        float targetScale = FloatMath.equalsWithin(getFitScale(), baseScale, 0.01F)
            ? getFitScale() * 1.6F : getFitScale();

        float maxStep = targetScale * 1.6F;

        // Double tap cycles base, then target, then target times 1.6, then back to base. With base
        // 1 and fit 1.5 the cycle is 1 to 1.5 to 2.4. Any other current scale returns to base.
        if (FloatMath.equalsWithin(scaleX, baseScale, 0.01F)) {
            scaleX = targetScale;
        } else if (FloatMath.equalsWithin(scaleX, targetScale, 0.01F)) {
            scaleX = maxStep;
        } else {
            scaleX = baseScale;
        }

        scaleTo(scaleX, atX, atY, 280);
    }

    /**
     * Translate now
     * @param byX x use as step
     * @param byY y use as step
     */
    public void translateNow(float byX, float byY) {
        if (byX == 0 && byY == 0) return;
        userMatrix.postTranslate(byX, byY);
        invalidateMatrix();
    }

    /**
     * Scale by byScale
     * @param byScale scale vector use as step
     * @param atX pivot x
     * @param atY pivot y
     */
    public void scaleBy(float byScale, float atX, float atY) {
        scaleByDuration(byScale, atX, atY, -1);
    }

    /**
     * Scale by byScale with animation duringMs
     * @param byScale scale vector use as step
     * @param atX pivot x
     * @param atY pivot y
     * @param duringMs -1 will disable animation
     */
    public void scaleByDuration(float byScale, float atX, float atY, int duringMs) {
        // Same convention as translateByDuration: 0 is an animator tick and must not cancel the
        // animator that issued it. Any value of 0 or below still clamps scale and position at
        // once.
        if (duringMs == -1 || duringMs > 0) {
            cancelScaleAnimation();
        }

        if (duringMs <= 0) {
            scaleAt(byScale, byScale, atX, atY);
            constrainScale(atX, atY);
            constrainTranslation();
            return;
        }

        scaleAnimator = new ScaleAnimator(handler, this, duringMs, atX, atY, 1, byScale);
        scaleAnimator.schedule();
    }

    /**
     * Scale by byScale at pivot
     * @param scale scale vector use as step
     * @param atX pivot x
     * @param atY pivot y
     */
    public void scaleAtPivot(float scale, float atX, float atY) {
        scaleByDuration(scale, atX, atY, -1);
    }

    /**
     * Scale to an absolute user scale
     * @param toScale target scale
     * @param atX pivot x
     * @param atY pivot y
     * @param ani animation duration in ms, -1 will disable animation
     */
    public void scaleTo(float toScale, float atX, float atY, int ani) {
        float scale = toScale / userMatrix.scaleX;
        scaleByDuration(scale, atX, atY, ani);
    }

    /**
     * Reset scale
     * @param ani animation duration in ms, -1 will disable animation
     */
    public void resetScale(int ani) {
        scaleTo(getFitScale(), 0, 0, ani);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Content is drawn before the children, so children appear on top of it.
        drawContent(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // All touches go to the gesture detector. super.dispatchTouchEvent is never called, so
        // child views get no touch from here.
        return gestures.onTouchEvent(event);
    }

    public final float getFitScale() {
        if (!isReady()) return 1F;
        // This is the user scale at which the image covers the view, because fitMatrix already
        // applies the contain scale. For a 1000x500 view and a 500x500 image, contain is 1 and
        // cover is 2, so this returns 2. It returns 1 when the view is not ready.
        return Math.max(viewWidth / imageSize.width, viewHeight / imageSize.height)
            / fitMatrix.scaleX;
    }

    /**
     * Gets transformation matrix
     */
    public WPV_Matrix getCtMatrix() {
        if (ctMatrix == null) {
            ctMatrix = WPV_Matrix.multiply(WPV_Matrix.matrixIdentify(), userMatrix, fitMatrix);
        }

        return ctMatrix;
    }

    /**
     * Gets display rect
     */
    @Nullable
    public WPV_Rect getDisplayRect() {
        return inverseMapRect(getRect());
    }

    /**
     * Gets image width height
     */
    public WPV_Size getImageSize() {
        return new WPV_Size(imageSize);
    }

    /**
     * Gets content rect
     */
    public WPV_Rect getRect() {
        return new WPV_Rect(0, 0, getWidth(), getHeight());
    }

    /**
     * Get render region
     */
    public WPV_Rect getRenderRect() {
        if (!isReady()) return new WPV_Rect();
        WPV_Rect rect = new WPV_Rect(0, 0, imageSize.width, imageSize.height);
        getCtMatrix().mapRect(rect);
        return rect;
    }

    /**
     * Gets max scale, defaults to three times the fit scale
     */
    public float getMaxScale() {
        // -1 means no override. The default applies only when the view is ready; otherwise the
        // override, possibly -1, is returned.
        return maxScaleOverride == -1F && isReady()
            ? getFitScale() * 3F : maxScaleOverride;
    }

    /**
     * Gets min scale
     */
    public float getMinScale() {
        // The default minimum is 0.8 times the base scale, which allows a slight zoom-out below
        // base.
        return minScaleOverride == -1F && isReady()
            ? getBaseScale() * 0.8F : minScaleOverride;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    public float getBaseScale() {
        // When not ready and not overridden, this returns -1.
        return baseScale == -1F && isReady() ? 1F : baseScale;
    }

    /**
     * Update transformation matrix
     */
    public void updateFitMatrix() {
        if (!isReady()) return;

        WPV_Rect rect = getRect();

        float pt = getPaddingTop();
        float pl = getPaddingLeft();
        float pb = getPaddingBottom();
        float pr = getPaddingRight();

        // viewWidth and viewHeight exclude padding, and every clamp and fit below relies on that.
        viewWidth = rect.width - (pr + pl);
        viewHeight = rect.height - (pb + pt);

        float iw = imageSize.width;
        float ih = imageSize.height;

        // Reset transform matrix
        WPV_Matrix.identify(fitMatrix);

        // Scale the image to fit inside the view
        float fitScale = Math.min(viewWidth / iw, viewHeight / ih);

        fitMatrix.postScale(fitScale, fitScale);

        // Center the image
        float ox = (viewWidth - iw * fitScale) / 2F;
        float oy = (viewHeight - ih * fitScale) / 2F;
        fitMatrix.postTranslate(ox, oy);

        // Offset by padding
        fitMatrix.postTranslate(pl, pt);

        invalidateMatrix();

        // Apply the base scale
        if (!FloatMath.equalsApprox(getBaseScale(), 1F)) {
            // The base scale lives in userMatrix, so it is applied again after each refit.
            scaleTo(getBaseScale(), 0, 0, -1);
        }

        invalidateMatrix();
    }

    /**
     * Cancel current animation
     */
    public void cancelAnimations() {
        // Releases the gesture state as well, so an interrupted touch does not continue.
        gestures.release();
        cancelTranslateAnimation();
        cancelScaleAnimation();
        if (inForceAni) {
            setInForceAni(false);
            if (forceScrollListener != null) {
                forceScrollListener.onForceScrollEnd();
            }
        }
    }

    /**
     * Starts a forced scroll that moves the content point (x, y) towards the given offset
     */
    public void fling(float x, float y, float offsetLastX, float offsetLastY, int ani) {
        if (!isReady()) return;

        float sx = getCtMatrix().transX;
        float sy = getCtMatrix().transY;

        WPV_Rect rect = new WPV_Rect(x, y, 0, 0);
        getCtMatrix().mapRect(rect);

        // The forced flag makes every gesture handler ignore touches. It is cleared by a later
        // translateByDuration call with -1 or by cancelAnimations.
        setInForceAni(true);
        if (forceScrollListener != null) {
            forceScrollListener.onForceScrollStart();
        }

        // The mapped point moves by this delta, measured against the current combined translation
        // and the given offsets.
        translateByDuration(-rect.x - sx + offsetLastX, -rect.y - sy + offsetLastY, ani);
    }

    @Nullable
    private WPV_Size getFormatRectOffset() {
        if (!isReady()) return null;

        float pt = getPaddingTop();
        float pl = getPaddingLeft();

        WPV_Rect rect = getRenderRect();

        // These positions are measured inside the padding, matching viewWidth and viewHeight.
        float startX = rect.x - pl;
        float startY = rect.y - pt;
        float rectWidth = rect.width;
        float rectHeight = rect.height;

        float useWidth = viewWidth;
        float useHeight = viewHeight;

        float translateX = 0, translateY = 0;

        // Per axis, content smaller than the view is centered. Otherwise a gap at the leading edge
        // is closed first, then a gap at the trailing edge. For a width of 800 in a 1000 view at
        // startX 50, the offset is 100 - 50 = 50.
        if (rectWidth < useWidth) {
            float nx = (useWidth - rectWidth) / 2F;
            translateX = nx - startX;
        } else if (startX > 0) {
            translateX = -startX;
        } else if (startX + rectWidth < useWidth) {
            translateX = useWidth - (startX + rectWidth);
        }

        if (rectHeight < useHeight) {
            float ny = (useHeight - rectHeight) / 2F;
            translateY = ny - startY;
        } else if (startY > 0) {
            translateY = -startY;
        } else if (startY + rectHeight < useHeight) {
            translateY = useHeight - (startY + rectHeight);
        }

        return new WPV_Size(translateX, translateY);
    }

    /**
     * Move the content that not in screen into view
     */
    public final void constrainTranslation() {
        if (!isReady()) return;

        WPV_Size tr = getFormatRectOffset();

        if (tr == null) return;
        translateNow(tr.width, tr.height);
    }

    public final void constrainScale(float atX, float atY) {
        if (!isReady()) return;

        float minS = getMinScale();
        float maxS = getMaxScale();

        float cs = userMatrix.scaleX;

        if (cs < minS) {
            setScaleAt(minS, minS, atX, atY);
        } else if (cs > maxS) {
            setScaleAt(maxS, maxS, atX, atY);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit is rebuilt only when the bounds actually change.
        if (!changed) return;

        updateFitMatrix();
    }

    /**
     * This method will inverse the rect with the transform matrix
     * @param target the rect to map, or the view rect if null
     * @return the mapped rect, or null if the matrix can not be inverted
     */
    @Nullable
    public WPV_Rect inverseMapRect(@Nullable WPV_Rect target) {
        WPV_Matrix inv = WPV_Matrix.invert(WPV_Matrix.matrixIdentify(), getCtMatrix());
        if (inv == null) return  null;

        if (target == null) {
            target = getRect();
        }

        // The rect passed in is mapped in place and returned. A null target maps a new view rect.
        inv.mapRect(target);

        return target;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindGestures() {
        gestures.getDown().addListener((event, host) -> onGestureStart(event, host));
        gestures.getSingleMove().addListener((event, host) -> onGestureScroll(event, host));
        gestures.getScale().addListener((event, host) -> onGestureScale(event, host));
        gestures.getDoubleTap().addListener((event, host) -> onGestureDoubleTap(event, host));
        gestures.getUp().addListener((event, host) -> onGestureEnd(event, host));
    }

    public boolean isInForceAni() {
        return inForceAni;
    }

    public void setInForceAni(boolean inForceAni) {
        this.inForceAni = inForceAni;
    }

    /**
     * On force scroll listener
     */
    public interface ForceScrollListener {

        default void onForceScrollEnd() {};

        default void onForceScrollStart() {};
    }

    /**
     * Listener
     */
    public ForceScrollListener forceScrollListener;

    /**
     * Register listener for force scroll
     * @param l the listener
     */
    public void setOnForceScrollListener(ForceScrollListener l) {
        this.forceScrollListener = l;
    }

    /**
     * Will called when redraw
     */
    public void onDrawContent(Canvas canvas, WPV_Rect drawRect) {}

    /**
     * Runnable for a translation animator effect
     */
    public static class TranslateAnimator implements Runnable {

        /**
         * A weak reference lets a pending handler post avoid keeping the view alive.
         */
        public final WeakReference<PanZoomView> viewRef;

        public final Handler handler;

        public final long durationMs;

        public final long startTime;

        public final float targetX, targetY;

        public float lastX, lastY;

        public boolean cancelled;

        public TranslateAnimator(Handler h, PanZoomView v, long d, float lx, float ly, float tx, float ty) {
            this.handler = h;
            this.viewRef = new WeakReference<>(v);
            this.durationMs = d;
            this.lastX = lx;
            this.lastY = ly;
            this.targetX = tx;
            this.targetY = ty;
            this.startTime = System.currentTimeMillis();
        }

        public void schedule() {
            if (cancelled) return;
            // Ticks run about every 10 ms on the main looper.
            handler.postDelayed(this, 10);
        }

        public void cancel() {
            cancelled = true;
            // Removing pending callbacks stops any tick already queued.
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (cancelled) return;

            PanZoomView host = viewRef.get();
            if (host == null) return;

            long d = System.currentTimeMillis() - startTime;

            boolean f = d >= durationMs;
            // These are cumulative offsets from 0 to the target. Only the change since the last
            // tick is applied, so the total moved equals the target whatever the tick timing.
            float x = FloatMath.interpolate(d, 0, durationMs, 0, targetX, 2);
            float y = FloatMath.interpolate(d, 0, durationMs, 0, targetY, 2);

            // Non-final ticks pass 0 so they do not cancel this animator. The final tick passes
            // -1, which also ends a forced scroll.
            host.translateByDuration(x - lastX, y - lastY, f ? -1 : 0);
            lastX = x;
            lastY = y;

            if (f) {
                cancel();
            } else {
                schedule();
            }
        }
    }

    /**
     * Runnable for a scale animator effect
     */
    public static class ScaleAnimator implements Runnable {

        public final WeakReference<PanZoomView> viewRef;

        public final Handler handler;

        public final long durationMs;

        public final long startTime;

        public final float pivotX, pivotY;

        public final float targetScale;

        public float lastScale;

        public boolean cancelled;

        public ScaleAnimator(Handler h, PanZoomView v, long d, float px, float py, float ls, float ts) {
            this.handler = h;
            this.viewRef = new WeakReference<>(v);
            this.durationMs = d;
            this.pivotX = px;
            this.pivotY = py;
            this.lastScale = ls;
            this.targetScale = ts;
            this.startTime = System.currentTimeMillis();
        }

        public void schedule() {
            if (cancelled) return;
            handler.postDelayed(this, 10);
        }

        public void cancel() {
            cancelled = true;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (cancelled) return;

            PanZoomView host = viewRef.get();
            if (host == null) return;

            long d = System.currentTimeMillis() - startTime;

            boolean f = d >= durationMs;
            // The value runs from 1 to targetScale, and each tick applies only the ratio to the
            // previous value, so the ratios multiply to the target. For a target of 2 with ticks
            // at 1.25 and 2, the steps are 1.25 and then 1.6.
            float value = FloatMath.interpolate(d, 0, durationMs, 1, targetScale, 1);

            host.scaleByDuration(value / lastScale, pivotX, pivotY, f ? -1 : 0);
            lastScale = value;

            if (f) {
                cancel();
            } else {
                schedule();
            }
        }
    }

    /**
     * Gestures
     */

    public final void onGestureStart(TouchEvent event, PanZoomView host) {
        // During a forced scroll, touches neither cancel nor adjust the running animations.
        if (inForceAni) {
            return;
        }
        cancelTranslateAnimation();
        cancelScaleAnimation();
    }

    public final void onGestureScroll(TouchEvent event, PanZoomView host) {
        if (inForceAni) {
            return;
        }
        if (event == null) {
            return;
        }

        gestureX = event.deltaX;
        gestureY = event.deltaY;

        if (isReady()) {
            getPaddingTop();
            float pl = getPaddingLeft();

            WPV_Rect rect = getRenderRect();

            float startX = rect.x - pl;
            float rectWidth = rect.width;

            float useWidth = viewWidth;

            // The horizontal delta is kept only when the content is wider than the view and still
            // has room to move that way. Only then is the parent asked not to intercept, so
            // otherwise horizontal swipes remain available to the parent.
            if (rectWidth > useWidth
                && ((gestureX < 0 && startX + rectWidth > useWidth)
                || (gestureX > 0 && startX < 0))) {

                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                // Zeroing gestureX here also zeroes the x part of any fling started when the touch
                // ends.
                gestureX = 0;
            }
        }

        translateBy(gestureX, gestureY);

        lastGestureTime = System.currentTimeMillis();
    }

    public final void onGestureScale(TouchEvent event, PanZoomView host) {
        if (inForceAni) {
            return;
        }
        if (event == null) {
            return;
        }
        // The pivot is the midpoint of the first two pointers, so the event must carry at least
        // two.
        float piX = (event.pointers.get(0).x + event.pointers.get(1).x) / 2f;
        float piY = (event.pointers.get(0).y + event.pointers.get(1).y) / 2f;
        scaleBy(event.scale, piX, piY);
    }

    public final void onGestureDoubleTap(TouchEvent event, PanZoomView host) {
        if (inForceAni) {
            return;
        }
        if (event == null) {
            return;
        }

        toggleZoom(event.pointers.get(0).x, event.pointers.get(0).y);
    }

    public final void onGestureEnd(TouchEvent event, PanZoomView host) {
        if (inForceAni) {
            return;
        }
        if (event == null) {
            return;
        }

        // A fling happens only for one pointer and a move within the last 100 ms, so a finger that
        // stopped before lifting does not fling.
        if (event.pointers.size() == 1
            && System.currentTimeMillis() - lastGestureTime < 100) {
            flingBy(gestureX, gestureY);
        }

        lastGestureTime = 0;
        gestureX = 0;
        gestureY = 0;
    }

    /**
     * Finds the Activity that the given context wraps
     * @param context the context to unwrap
     * @return Activity the context hosted, or null if the host context is not a Activity instance
     */
    @Nullable
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity)context;
        } else {
            if (context instanceof ContextWrapper) {
                // Walks the ContextWrapper chain until an Activity or a non-wrapper is reached.
                context = ((ContextWrapper)context).getBaseContext();
                return findActivity(context);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns true if the view is ready to work, that say has a valid size and image size.
     */
    public boolean isReady() {
        // Both sizes must be positive. This also keeps image sizes out of the divisor when zero.
        return getWidth() > 0
            && getHeight() > 0
            && imageSize.width > 0
            && imageSize.height > 0;
    }
}
