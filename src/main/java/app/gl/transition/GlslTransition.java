/*
 * Adds a shader blend to the scaled zoom-and-pan over a window from time1 to time2, both set by
 * computeLayout. Inside the window, the eased layout draws into frame B and the parent's rendering
 * into frame A, then the filter mixes both onto the canvas framebuffer. Before the window only the
 * layout is drawn. From time2 on, only the parent renders.
 */
package app.gl.transition;

import filter.Filter;
import filter.GlslFilter;
import render.GlCanvas;
import app.util.Easing;
import util.MathUtils;

public class GlslTransition extends ScaledTransition {
    public static final String[] SHADERS = {"gl_transitions/fade.glsl"};
    public Filter<GlCanvas> transition;
    public float startTime;
    public float endTime;
    public float[] progressRange;
    public float[] progressValues;

    public GlslTransition() {
        // Picks a shader at random; with one entry in SHADERS the index is always 0.
        this.transition = new GlslFilter(SHADERS[(int) (Math.random() * SHADERS.length)]);
    }

    @Override
    public void copyTo(Drawable2<GlCanvas> drawable2) {
        super.copyTo(drawable2);
        if (drawable2 instanceof GlslTransition) {
            GlslTransition glslTransition = (GlslTransition) drawable2;
            Filter<GlCanvas> filter = this.transition;
            glslTransition.transition = filter == null ? null : filter.copy();
        }
    }

    @Override
    public void computeLayout() {
        super.computeLayout();
        float time1 = this.time1;
        this.startTime = time1;
        this.endTime = this.time2;
        // Layout progress runs from 0.95 at beginTime to 1.0 at time1.
        this.progressRange = new float[]{this.beginTime, time1};
        this.progressValues = new float[]{0.95f, 1.0f};
    }

    /**
     * Returns 1 until computeLayout has built the key arrays.
     */
    public final float computeProgress(float f) {
        float[] fArr = this.progressRange;
        if (fArr == null) {
            return 1.0f;
        }
        return Easing.interpolateKeyed(f, fArr, this.progressValues);
    }

    private int progressToTime(float f) {
        // Scales progress within startTime..endTime to the filter's 0..1000 time, rounding by
        // adding 0.5 before truncating.
        return (int) (MathUtils.mapRange(f, this.startTime, this.endTime, 0.0f, 1000.0f) + 0.5f);
    }

    public final void drawTransition(GlCanvas glCanvas, float f) {
        // Draws nothing until the node is ready and the surface has nonzero width and height. The
        // background is drawn even when the texture then fails to upload.
        if (isReady() && this.surfaceRect.width() != 0.0f && this.surfaceRect.height() != 0.0f) {
            drawBackground(glCanvas, f);
            if (this.textureHolder != null && this.textureHolder.recycleIfReady()) {
                drawWithLayout(glCanvas, f, computeProgress(f));
            }
        }
    }

    @Override
    public void renderFrame(GlCanvas glCanvas, float f) {
        if (f < this.endTime) {
            float f2 = this.startTime;
            if (f >= f2) {
                // This node's own layout goes to frame B and the parent's rendering to frame A.
                // The filter receives them as its first and second textures in the order A, then
                // B.
                glCanvas.bindFrame(getFrameB());
                drawTransition(glCanvas, f);
                glCanvas.unbindFrame();
                glCanvas.bindFrame(getFrameA());
                super.renderFrame(glCanvas, f);
                glCanvas.unbindFrame();
                this.transition.draw(progressToTime(f), getFrameA().getTextureId(), getFrameB().getTextureId(), glCanvas.getFrameBufferId(), glCanvas.getWidth(), glCanvas.getHeight());
                return;
            }
            drawTransition(glCanvas, f);
            return;
        }
        super.renderFrame(glCanvas, f);
    }

    @Override
    public GlslTransition copy() {
        GlslTransition glslTransition = new GlslTransition();
        copyTo(glslTransition);
        return glslTransition;
    }

    @Override
    public void release() {
        super.release();
        Filter<GlCanvas> filter = this.transition;
        if (filter != null) {
            filter.release();
        }
    }
}
