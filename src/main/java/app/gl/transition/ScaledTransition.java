/*
 * Builds keyframes for a zoom followed by a pan. computeLayout derives time1..time3 from showTime
 * and fills the scale, x and y time curves once. It sizes the zoom from the view and surface
 * aspect ratios. It runs on prepare and again whenever drawWithLayout finds the view or surface
 * size different from the cached prev values.
 */
package app.gl.transition;

import render.GlCanvas;
import util.ScaleType;

public class ScaledTransition extends BaseTransitionNode {
    public float time1;
    public float time2;
    public float time3;
    public float prevImageWidth;
    public float prevImageHeight;
    public float prevViewWidth;
    public float prevViewHeight;

    @Override
    public void drawWithLayout(GlCanvas glCanvas, float f, float f2) {
        if (this.prevViewWidth != this.viewRect.width() || this.prevViewHeight != this.viewRect.height() || this.prevImageWidth != this.surfaceRect.width() || this.prevImageHeight != this.surfaceRect.height()) {
            computeLayout();
        }
        super.drawWithLayout(glCanvas, f, f2);
    }

    @Override
    public ScaleType getScaleType() {
        return ScaleType.FIT_CENTER;
    }

    @Override
    public void copyTo(Drawable2<GlCanvas> drawable2) {
        super.copyTo(drawable2);
    }

    @Override
    public ScaledTransition copy() {
        ScaledTransition scaledTransition = new ScaledTransition();
        copyTo(scaledTransition);
        return scaledTransition;
    }

    @Override
    public void prepare() {
        super.prepare();
        computeLayout();
    }

    public void computeLayout() {
        float start = this.beginTime;
        float finish = this.finishTime;
        // With showTime 0.5: time1 is 0.6, time2 is 0.8 and time3 is 0.85.
        float time = this.showTime + 0.1f;
        this.time1 = time;
        this.time2 = time + 0.2f;
        this.time3 = 0.05f + this.time2;
        // Times that are already set are kept. When filled here, all three axes share one time
        // array and one interpolator array.
        if (this.scaleTimes == null) {
            float[] fArr = {start, this.time1, this.time1, this.time2, this.time3, finish};
            this.scaleTimes = fArr;
            int[] iArr = {1, 1, 4, 4, 4};
            this.scaleInterpolators = iArr;
            this.xTimes = fArr;
            this.xInterpolators = iArr;
            this.yTimes = fArr;
            this.yInterpolators = iArr;
        }
        this.prevViewWidth = this.viewRect.width();
        this.prevViewHeight = this.viewRect.height();
        this.prevImageWidth = this.surfaceRect.width();
        this.prevImageHeight = this.surfaceRect.height();
        float f = this.prevViewWidth;
        float f2 = this.prevViewHeight;
        float f3 = this.prevImageWidth;
        // Zoom until the content fills the shorter side, then pan along the other axis
        boolean z = f / f2 > f3 / this.prevImageHeight;
        float f4 = (z ? this.prevImageHeight / f2 : f3 / f) * 1.08f;
        float f5 = z ? 1.0f : 0.5f;
        float f6 = z ? 0.5f : 0.0f;
        float f7 = z ? 0.5f : 1.0f;
        float f8 = z ? 0.0f : 0.5f;
        this.scaleValues = new float[]{0.96f, 1.0f, 1.0f, f4, f4, f4};
        this.xValues = new float[]{0.5f, 0.5f, f5, f5, f5, f8};
        this.yValues = new float[]{0.5f, 0.5f, f6, f6, f6, f7};
    }
}
