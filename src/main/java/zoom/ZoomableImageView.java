/*
 * Image view that draws through a matrix made of two parts: baseMatrix fits the drawable whole and
 * centred, and suppMatrix holds the user's zoom and pan on top of it. layoutImage rebuilds the
 * base part when the size or drawable changes and pushes the product of the two to the view;
 * postScale and postTranslate change only suppMatrix and push the product again. panBy clamps a
 * move at the picture's edges and recentres, and zoomToPoint caps the scale at the maximum and
 * recentres. The animated variants drive those methods from one ValueAnimator, which a new image,
 * reset or a new animation cancels first.
 */
package zoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import drawable.BitmapDrawableWrapper;

/**
 * ImageView with a display matrix: a base matrix that fits the picture centred in the view, times
 * a user matrix of zoom and pan. A scale of 1 is the fitted picture. Subclasses add the gestures.
 */
public class ZoomableImageView extends AppCompatImageView {

    public interface OnPostTranslateListener {
        void onPostTranslate(float dx, float dy);
    }

    public interface OnPostScaleListener {
        void onPostScale(float scale, float centerX, float centerY, float deltaScale);
    }

    public final Matrix baseMatrix = new Matrix();
    public final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix for the product; getImageViewMatrix returns a copy, so callers cannot change
     * it.
     */
    public final Matrix displayMatrix = new Matrix();
    /**
     * Scratch array that getScale reads suppMatrix into.
     */
    public final float[] matrixValues = new float[9];
    /** Scratch rect of panBy/updateRect: left/top hold the allowed translation. */
    public final RectF scrollRect = new RectF();
    public final RectF bitmapRect = new RectF();
    /** True once the user has zoomed or panned; reset() clears it. */
    public boolean userTransformed = false;

    /**
     * -1 means not yet computed; getMinScale and getMaxScale fill these on demand, and layoutImage
     * recomputes them unless applyImage was given fixed values.
     */
    public float minScale = -1f;
    public float maxScale = -1f;
    public boolean minScaleDefined = false;
    public boolean maxScaleDefined = false;
    /**
     * User matrix passed to applyImage, held until layoutImage can apply it once the view has a
     * size.
     */
    @Nullable
    public Matrix pendingMatrix;
    /**
     * -1 until the first layout, so the first onLayout always differs and lays the image out.
     */
    public int viewWidth = -1;
    public int viewHeight = -1;

    @Nullable
    public OnPostTranslateListener onPostTranslateListener;
    @Nullable
    public OnPostScaleListener onPostScaleListener;
    /**
     * The one running pan or zoom animation, if any; cancelAnimation stops and clears it.
     */
    @Nullable
    private ValueAnimator animator;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        setScaleType(ScaleType.MATRIX);
    }

    public void setOnPostTranslateListener(@Nullable OnPostTranslateListener listener) {
        onPostTranslateListener = listener;
    }

    public void setOnPostScaleListener(@Nullable OnPostScaleListener listener) {
        onPostScaleListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap clears the image; any other bitmap is wrapped before it is applied.
        applyImage(bitmap != null ? new BitmapDrawableWrapper(bitmap) : null, null, -1f, -1f);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        if (baseMatrix == null) {
            // Called from the ImageView constructor, before this class is set up.
            super.setImageDrawable(drawable);
            return;
        }
        // Drawables that are already wrapped, and null, pass straight through; any other drawable
        // is wrapped first.
        if (drawable == null || drawable instanceof BitmapDrawableWrapper) {
            applyImage((BitmapDrawableWrapper) drawable, null, -1f, -1f);
        } else {
            applyImage(new BitmapDrawableWrapper(drawable), null, -1f, -1f);
        }
    }

    /**
     * Shows the drawable fitted in the view. initialMatrix (may be null) becomes the user matrix;
     * minZoom/maxZoom of -1 mean computed limits.
     */
    public void applyImage(@Nullable BitmapDrawableWrapper drawable, @Nullable Matrix initialMatrix, float minZoom, float maxZoom) {
        cancelAnimation();
        super.setImageDrawable(drawable);
        // -1 marks a limit to compute; any other value is fixed and survives later layouts.
        minScaleDefined = minZoom != -1f;
        maxScaleDefined = maxZoom != -1f;
        minScale = minScaleDefined ? minZoom : -1f;
        maxScale = maxScaleDefined ? maxZoom : -1f;
        // Limits given in the wrong order are swapped, so min 4 and max 2 become 2 and 4.
        if (minScaleDefined && maxScaleDefined && minScale > maxScale) {
            float t = minScale;
            minScale = maxScale;
            maxScale = t;
        }
        // Copied so later changes to the caller's matrix do not affect the image.
        pendingMatrix = initialMatrix != null ? new Matrix(initialMatrix) : null;
        userTransformed = false;
        // Before the first layout the view has no size; onLayout will call layoutImage once it
        // does.
        if (getWidth() > 0 && getHeight() > 0) {
            layoutImage();
        }
        onDrawableChanged(drawable);
    }

    /** Called after a new drawable was set. */
    public void onDrawableChanged(@Nullable BitmapDrawableWrapper drawable) {
    }

    /** Called when an animated zoom has ended. */
    public void onZoomFinished(float scale) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        // The changed flag also forces a new layout even when the size is the same.
        if (w != viewWidth || h != viewHeight || changed) {
            viewWidth = w;
            viewHeight = h;
            layoutImage();
        }
    }

    private void layoutImage() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        Drawable drawable = getDrawable();
        // Reset first, so without a drawable, a size or a positive intrinsic size the base stays
        // the identity.
        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            if (dw > 0 && dh > 0) {
                // The smaller ratio fits the whole picture: a 200×200 drawable in a 1000×500 view
                // gets min(5, 2.5) = 2.5, becomes 500×500, and is shifted by (250, 0) to centre
                // it.
                float scale = Math.min(viewWidth / dw, viewHeight / dh);
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
            }
        }
        // A pending matrix is applied once; otherwise a user's zoom and pan survive the relayout,
        // and an untouched view goes back to scale 1.
        if (pendingMatrix != null) {
            suppMatrix.set(pendingMatrix);
            pendingMatrix = null;
        } else if (!userTransformed) {
            suppMatrix.reset();
        }
        if (!minScaleDefined) {
            minScale = computeMinScale();
        }
        if (!maxScaleDefined) {
            maxScale = computeMaxScale();
        }
        setImageMatrix(getImageViewMatrix());
    }

    public float computeMinScale() {
        return 1f;
    }

    /** Up to 8 times the size that shows the picture's pixels one to one, and at least 1. */
    public float computeMaxScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return 1f;
        }
        // A 2000×1000 drawable in a 1000×500 view gives ratios 2 and 2 and a maximum of 16; a
        // 50×50 drawable in a 1000×1000 view gives 0.4, raised to 1.
        float fw = (float) drawable.getIntrinsicWidth() / viewWidth;
        float fh = (float) drawable.getIntrinsicHeight() / viewHeight;
        return Math.max(1f, Math.max(fw, fh) * 8f);
    }

    public void reset() {
        cancelAnimation();
        userTransformed = false;
        suppMatrix.reset();
        layoutImage();
    }

    /** The base (fit) matrix times the user matrix, as a new Matrix. */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return new Matrix(displayMatrix);
    }

    @Nullable
    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawableWrapper ? ((BitmapDrawableWrapper) drawable).getBitmap() : null;
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reads only the user matrix, so the fitted picture is 1 whatever the base scale.
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getMinScale() {
        // Computed lazily when no limit is set yet, such as before the first layout.
        if (minScale == -1f) {
            minScale = computeMinScale();
        }
        return minScale;
    }

    public float getMaxScale() {
        if (maxScale == -1f) {
            maxScale = computeMaxScale();
        }
        return maxScale;
    }

    /** The picture's rectangle in view coordinates, or null without a picture. */
    @Nullable
    public RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        Matrix m = getImageViewMatrix();
        // Maps the intrinsic bounds through the full matrix; the returned rect is the shared
        // bitmapRect field, so the next call overwrites it.
        bitmapRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        m.mapRect(bitmapRect);
        return bitmapRect;
    }

    /**
     * Limits the translation held in scrollRect.left/top so the picture does not leave a gap at an
     * edge where it is larger than the view.
     */
    public void updateRect(@Nullable RectF bitmapRect, RectF scrollRect) {
        if (bitmapRect == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // On an axis where the picture fits inside the view, the move is dropped.
        if (bitmapRect.top >= 0 && bitmapRect.bottom <= h) {
            scrollRect.top = 0;
        }
        if (bitmapRect.left >= 0 && bitmapRect.right <= w) {
            scrollRect.left = 0;
        }
        // The later checks stop a move that would pull an edge inward: with height 500, top -100,
        // bottom 700 and dy 300, top + dy is at least 0, so dy becomes 100 and the top edge stops
        // at 0.
        if (bitmapRect.top + scrollRect.top >= 0 && bitmapRect.bottom > h) {
            // The int cast drops fractions, so a top of -100.6 gives a move of 100.
            scrollRect.top = (int) (0 - bitmapRect.top);
        }
        if (bitmapRect.bottom + scrollRect.top <= h && bitmapRect.top < 0) {
            scrollRect.top = (int) (h - bitmapRect.bottom);
        }
        if (bitmapRect.left + scrollRect.left >= 0 && bitmapRect.right > w) {
            scrollRect.left = (int) (0 - bitmapRect.left);
        }
        if (bitmapRect.right + scrollRect.left <= w && bitmapRect.left < 0) {
            scrollRect.left = (int) (w - bitmapRect.right);
        }
    }

    public void postTranslate(float dx, float dy) {
        // A zero move skips the matrix update and the listener.
        if (dx == 0 && dy == 0) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
        if (onPostTranslateListener != null) {
            onPostTranslateListener.onPostTranslate(dx, dy);
        }
    }

    public void postScale(float scale, float centerX, float centerY) {
        suppMatrix.postScale(scale, scale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        if (onPostScaleListener != null) {
            // The listener gets the absolute scale after the change as well as the factor just
            // applied.
            onPostScaleListener.onPostScale(getScale(), centerX, centerY, scale);
        }
    }

    /** Centres the picture on an axis where it is smaller than the view, closes gaps otherwise. */
    public void center() {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        float dx = 0;
        float dy = 0;
        // On an axis where the picture is smaller it is centred: with height 500, a picture 300
        // high at top 50 moves by (500 - 300) / 2 - 50 = 50.
        if (rect.height() < h) {
            dy = (h - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < h) {
            dy = h - rect.bottom;
        }
        if (rect.width() < w) {
            dx = (w - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < w) {
            dx = w - rect.right;
        }
        postTranslate(dx, dy);
    }

    public void panBy(float dx, float dy) {
        RectF rect = getBitmapRect();
        // The requested move is carried in left and top of the scratch rect, where updateRect
        // clamps it.
        scrollRect.set(dx, dy, 0, 0);
        updateRect(rect, scrollRect);
        postTranslate(scrollRect.left, scrollRect.top);
        // Centring afterwards keeps a small picture centred and closes any gap the move left.
        center();
    }

    public void panByAnimated(float dx, float dy, double durationMs) {
        cancelAnimation();
        // Holds the offset already applied, so each frame passes only the increment; frames at 0.5
        // and 1.0 of a dx of 100 pan by 50 and then by 50.
        final float[] done = {0f, 0f};
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration((long) durationMs);
        a.setInterpolator(new DecelerateInterpolator());
        a.addUpdateListener(anim -> {
            float f = (float) anim.getAnimatedValue();
            float x = dx * f;
            float y = dy * f;
            panBy(x - done[0], y - done[1]);
            done[0] = x;
            done[1] = y;
        });
        animator = a;
        a.start();
    }

    /** Zooms to an absolute scale about a point of the view, within the limits. */
    public void zoomToPoint(float scale, float x, float y) {
        // Only the upper limit is applied here.
        if (scale > getMaxScale()) {
            scale = getMaxScale();
        }
        float current = getScale();
        // A current scale of 0 would make the factor below a division by zero.
        if (current == 0) {
            return;
        }
        // The relative factor reaches the absolute target: from 2 to 3 the factor is 1.5.
        postScale(scale / current, x, y);
        center();
    }

    public void zoomToPointAnimated(float scale, float x, float y, float durationMs) {
        cancelAnimation();
        // The target is capped before animating, so the animation ends at the scale actually
        // reached.
        final float target = Math.min(scale, getMaxScale());
        final float start = getScale();
        ValueAnimator a = ValueAnimator.ofFloat(start, target);
        a.setDuration((long) durationMs);
        a.setInterpolator(new DecelerateInterpolator());
        // Each frame zooms to an absolute value through zoomToPoint, so frame steps do not build
        // up errors.
        a.addUpdateListener(anim -> zoomToPoint((float) anim.getAnimatedValue(), x, y));
        a.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // A cancelled animator also ends, so this runs too when a new image, reset or
                // another animation stops the zoom.
                onZoomFinished(getScale());
            }
        });
        animator = a;
        a.start();
    }

    public void zoomTo(float scale) {
        // Zooms about the centre of the view.
        zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public void zoomToAnimated(float scale, float durationMs) {
        zoomToPointAnimated(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    private void cancelAnimation() {
        // Stopped before it is replaced, so two animators never change the matrix at the same
        // time.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
