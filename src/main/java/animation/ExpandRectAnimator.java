/*
 * Slides a base-size rectangle across a larger area so that it travels a multiple of its own size.
 * setEndRect grows endRect's size by each factor's magnitude plus one and derives expandedRect
 * from that and startRect's size through RectUtils.cropRectF. It places baseRect at the edge the
 * rectangle leaves from and stores the signed shifts. update interpolates the fraction and writes
 * an offset copy of baseRect into the shared currentRect.
 */
package animation;

import android.graphics.Rect;
import android.graphics.RectF;

import app.util.RectUtils;

public class ExpandRectAnimator extends RectAnimator {
    public final RectF expandedRect = new RectF();
    public final RectF baseRect = new RectF();

    public float shiftX;
    public float shiftY;
    public final float scaleXFactor;
    public final float scaleYFactor;

    public ExpandRectAnimator(Rect startRect, RectF currentRect, RectF endRect, float scaleXFactor, float scaleYFactor) {
        super(startRect, currentRect, endRect);
        this.scaleXFactor = scaleXFactor;
        this.scaleYFactor = scaleYFactor;
        setEndRect(endRect);
    }

    @Override
    public void setEndRect(RectF endRect) {
        this.endRect = endRect;

        this.expandedRect.set(RectUtils.cropRectF(null, startRect.width(), startRect.height(), endRect.width() * (Math.abs(scaleXFactor) + 1), endRect.height() * (Math.abs(scaleYFactor) + 1)));
        // Dividing by the same factor gives the base size, so with scaleXFactor 1 the expanded
        // width is twice the base width.
        float baseWidth = this.expandedRect.width() / (Math.abs(scaleXFactor) + 1);
        float baseHeight = this.expandedRect.height() / (Math.abs(scaleYFactor) + 1);
        currentRect.set(0, 0, baseWidth, baseHeight);
        // A positive factor starts at the left or top edge and a negative one at the right or
        // bottom, so the shift carries it across; zero centres it and it does not move on that
        // axis.
        if (scaleXFactor > 0) {
            currentRect.offsetTo(expandedRect.left, currentRect.top);
        } else if (scaleXFactor < 0) {
            currentRect.offsetTo(expandedRect.right - currentRect.width(), currentRect.top);
        } else {
            currentRect.offsetTo(expandedRect.centerX() - baseWidth / 2, currentRect.top);
        }
        if (scaleYFactor > 0) {
            currentRect.offsetTo(currentRect.left, expandedRect.top);
        } else if (scaleYFactor < 0) {
            currentRect.offsetTo(currentRect.left, expandedRect.bottom - currentRect.height());
        } else {
            currentRect.offsetTo(currentRect.left, expandedRect.centerY() - baseHeight / 2);
        }
        baseRect.set(currentRect);
        // Shifts are signed. With base width 50 and scaleXFactor -1, the rectangle ends 50 to the
        // left, where its left edge meets expandedRect's left.
        shiftX = currentRect.width() * scaleXFactor;
        shiftY = currentRect.height() * scaleYFactor;
        // The stored fraction is already interpolated, so it is applied as is.
        currentRect.offset(shiftX * fraction, shiftY * fraction);
    }

    @Override
    public RectF update(float fraction) {
        this.fraction = interpolator.getInterpolation(fraction);

        // Restarting from baseRect on each frame stops offsets from adding up.
        currentRect.set(baseRect);
        currentRect.offset(shiftX * this.fraction, shiftY * this.fraction);
        return currentRect;
    }
}
