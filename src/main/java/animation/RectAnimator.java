/*
 * Shared state for animators that write into a caller-supplied currentRect from startRect and
 * endRect. The default update only records the fraction, and subclasses interpolate it and
 * recompute in setEndRect.
 */
package animation;

import android.graphics.Rect;
import android.graphics.RectF;

public abstract class RectAnimator extends Animator2 {
    public Rect startRect;

    public float fraction;
    public RectF currentRect;
    public RectF endRect;

    public RectAnimator(Rect startRect, RectF currentRect, RectF endRect) {
        this.currentRect = currentRect;
        this.startRect = startRect;
        this.endRect = endRect;
    }

    public abstract void setEndRect(RectF endRect);

    @Override
    public RectF update(float fraction) {
        this.fraction = fraction;
        return currentRect;
    }
}
