/*
 * Moves a copy of rect by dxFactor times its width and dyFactor times its height by the end of the
 * animation; rect stays unchanged.
 */
package animation;

import android.graphics.RectF;

public class TranslateRectAnimator extends FixedRectAnimator {
    public final RectF translatedRect = new RectF();
    public final float dxFactor;
    public final float dyFactor;

    public float fraction;

    public TranslateRectAnimator(RectF rect, float dxFactor, float dyFactor) {
        super(rect);
        this.dxFactor = dxFactor;
        this.dyFactor = dyFactor;
    }

    @Override
    public void setRect(RectF rect) {
        super.setRect(rect);
        translatedRect.set(this.rect);
        // This reapplies the stored, interpolated fraction so a swapped rect keeps its progress.
        translatedRect.offset(fraction * this.rect.width() * dxFactor, fraction * this.rect.height() * dyFactor);
    }

    @Override
    public RectF update(float fraction) {
        this.fraction = interpolator.getInterpolation(fraction);

        translatedRect.set(rect);
        // With width 200, dxFactor 0.5 and fraction 0.4, the copy shifts 40 to the right; the same
        // translatedRect is returned each time.
        translatedRect.offset(this.fraction * rect.width() * dxFactor, this.fraction * rect.height() * dyFactor);

        return translatedRect;
    }
}
