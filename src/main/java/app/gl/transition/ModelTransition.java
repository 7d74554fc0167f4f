package app.gl.transition;

import android.graphics.Matrix;

import render.GlCanvas;

/**
 * A transition from the outgoing frame to the incoming one, active from beginTime to hideTime of
 * its own progress. Without a mask it shows the outgoing frame.
 */
public abstract class ModelTransition<A extends GlFrame, B extends GlFrame> extends GlFrame {
    public A incoming;
    public B outgoing;
    public float beginTime = 0f;
    public float finishTime = 1f;
    public float hideTime = 1f;

    public Matrix getOutgoingTransform(float progress) {
        return new Matrix();
    }

    public Matrix getIncomingTransform(float progress) {
        return new Matrix();
    }

    @Override
    public boolean isActive(float progress) {
        return progress >= beginTime && progress < hideTime;
    }

    @Override
    public void renderFrame(GlCanvas glCanvas, float progress) {
        if (outgoing != null) {
            outgoing.drawWithTransform(glCanvas, getOutgoingTransform(progress));
        }
    }

    @Override
    public void copyTo(Drawable2<GlCanvas> drawable2) {
        super.copyTo(drawable2);
        if (drawable2 instanceof ModelTransition) {
            ModelTransition<?, ?> transition = (ModelTransition<?, ?>) drawable2;
            transition.beginTime = beginTime;
            transition.finishTime = finishTime;
            transition.hideTime = hideTime;
        }
    }
}
