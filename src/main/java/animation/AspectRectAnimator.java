/*
 * Animates a rectangle around startRect's centre whose size moves between two scales of one shape.
 * setEndRect derives that shape from startRect's and endRect's sizes through RectUtils.cropRectF
 * and picks the start and end sizes from fromRatio and toRatio. It then redraws currentRect at the
 * stored fraction. update interpolates the raw fraction and resizes currentRect around the same
 * centre. currentRect comes from the caller and is written in place on every call.
 */
package animation;

import android.graphics.Rect;
import android.graphics.RectF;

import app.util.RectUtils;

public class AspectRectAnimator extends RectAnimator {

    public final float fromRatio;
    public final float toRatio;

    public final RectF scaledRect = new RectF();

    public float centerX;
    public float centerY;
    public float startWidth;
    public float startHeight;
    public float endWidth;
    public float endHeight;

    public AspectRectAnimator(Rect startRect, RectF currentRect, RectF endRect, float fromRatio, float toRatio) {
        super(startRect, currentRect, endRect);
        this.fromRatio = fromRatio;
        this.toRatio = toRatio;
        // setEndRect runs only after both ratios are assigned, because it reads them; fraction is
        // still 0, so currentRect starts at the start size.
        setEndRect(endRect);
    }

    @Override
    public void setEndRect(RectF endRect) {
        this.endRect = endRect;

        scaledRect.set(RectUtils.cropRectF(null, startRect.width(), startRect.height(), endRect.width(), endRect.height()));
        centerX = startRect.centerX();
        centerY = startRect.centerY();
        // The full cropped size goes to the end with the smaller ratio, and the other end is
        // scaled by smaller over larger. With fromRatio 2 and toRatio 1, the end is the cropped
        // size and the start is half of it.
        if (fromRatio >= toRatio) {
            endWidth = scaledRect.width();
            endHeight = scaledRect.height();
            startWidth = endWidth * (toRatio / fromRatio);
            startHeight = endHeight * (toRatio / fromRatio);
        } else {
            startWidth = scaledRect.width();
            startHeight = scaledRect.height();
            endWidth = startWidth * (fromRatio / toRatio);
            endHeight = startHeight * (fromRatio / toRatio);
        }
        // The stored fraction is already interpolated, so it is applied as is.
        float currentWidth = startWidth + (endWidth - startWidth) * fraction;
        float currentHeight = startHeight + (endHeight - startHeight) * fraction;
        currentRect.set(centerX - currentWidth / 2, centerY - currentHeight / 2,
                centerX + currentWidth / 2, centerY + currentHeight / 2);
    }

    @Override
    public RectF update(float fraction) {
        // The interpolated value is kept so a later setEndRect redraws at the same point. With
        // start width 100, end width 200 and fraction 0.25, the width is 125, centred on centerX.
        this.fraction = interpolator.getInterpolation(fraction);

        float currentWidth =  startWidth + (endWidth - startWidth) * this.fraction;
        float currentHeight =  startHeight + (endHeight - startHeight) * this.fraction;
        currentRect.set(centerX - currentWidth / 2, centerY - currentHeight / 2,
                centerX + currentWidth / 2, centerY + currentHeight / 2);
        return currentRect;
    }
}
