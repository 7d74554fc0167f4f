/*
 * Returns the same rectangle at every fraction; subclasses use rect as the source for scaled or
 * moved copies.
 */
package animation;

import android.graphics.RectF;

public class FixedRectAnimator extends Animator2 {
    public RectF rect;

    public FixedRectAnimator(RectF rect) {
        this.rect = rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    @Override
    public RectF update(float fraction) {
        return this.rect;
    }
}
