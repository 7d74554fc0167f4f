/*
 * Moves a rectangle of startRect2's size horizontally across startRect's width, centred vertically
 * on startRect. update offsets a copy of baseRect into currentRect by the interpolated share of
 * slideOffset.
 */
package animation;

import android.graphics.Rect;
import android.graphics.RectF;

import app.util.RectUtils;

public class SlideRectAnimator extends RectAnimator {

    public final RectF startRect2 = new RectF();
    public final RectF baseRect = new RectF();

    public float slideOffset;

    public SlideRectAnimator(Rect startRect, RectF currentRect, RectF endRect) {
        super(startRect, currentRect, endRect);
        setEndRect(endRect);
    }

    @Override
    public void setEndRect(RectF endRect) {
        this.endRect = endRect;

        startRect2.set(RectUtils.cropRectF(null, startRect.width(), startRect.height(), endRect.width(), endRect.height()));
        float halfH = startRect2.height() / 2;
        float cY = startRect.centerY();
        // baseRect starts at x 0, not at startRect.left.
        baseRect.set(0, cY - halfH, startRect2.width(), cY + halfH);
        // With a startRect width of 1000 and a cropped width of 600, the rectangle travels 400, so
        // its right edge reaches x 1000 at fraction 1.
        slideOffset = startRect.width() - startRect2.width();
        currentRect.set(baseRect);
        currentRect.offset(slideOffset * fraction, 0);
    }

    @Override
    public RectF update(float fraction) {
        this.fraction = interpolator.getInterpolation(fraction);

        currentRect.set(baseRect);
        currentRect.offset(slideOffset * this.fraction, 0);
        return currentRect;
    }
}
