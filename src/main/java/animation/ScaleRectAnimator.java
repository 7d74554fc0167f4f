/*
 * Scales a copy of rect about rect's own centre, from startScale to endScale over the animation,
 * and leaves rect itself unchanged.
 */
package animation;

import android.graphics.Matrix;
import android.graphics.RectF;

public class ScaleRectAnimator extends FixedRectAnimator {
    public final float startScale;
    public final float endScale;

    public final RectF scaledRect = new RectF();
    public final Matrix scaleMatrix = new Matrix();

    public float fraction;

    public ScaleRectAnimator(RectF rect, float startScale, float endScale) {
        super(rect);
        this.startScale = startScale;
        this.endScale = endScale;
    }

    @Override
    public void setRect(RectF rect) {
        super.setRect(rect);
        scaledRect.set(this.rect);
        // This uses the stored, already interpolated fraction, so a swapped rect keeps the current
        // scale; start 1 and end 2 at fraction 0.5 give 1.5.
        float scale = startScale + (endScale - startScale) * fraction;
        scaleMatrix.setScale(scale, scale, this.rect.centerX(), this.rect.centerY());
        scaleMatrix.mapRect(scaledRect);
    }

    @Override
    public RectF update(float fraction) {
        this.fraction = interpolator.getInterpolation(fraction);

        // Resetting from rect on each frame avoids compounding the scale; the same scaledRect
        // instance is returned on every call.
        scaledRect.set(rect);

        float scale = startScale + (endScale - startScale) * this.fraction;
        scaleMatrix.setScale(scale, scale, rect.centerX(), rect.centerY());
        scaleMatrix.mapRect(scaledRect);

        return scaledRect;
    }
}
