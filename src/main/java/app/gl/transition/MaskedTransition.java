/*
 * Blends an outgoing and an incoming frame through a mask filter whose time runs from 0 to 1000
 * across beginTime..hideTime. Without a mask it falls back to the parent's rendering. With one,
 * drawType decides how frames A and B are filled before the mask draws onto the canvas
 * framebuffer, and both sides are then deactivated and unlocked. copyTo carries the draw type and
 * a mask copy.
 */
package app.gl.transition;

import filter.Filter;
import render.GlCanvas;
import util.MathUtils;

public class MaskedTransition extends ModelTransition<GlFrame, GlFrame> {
    public Filter<GlCanvas> mask;
    public DrawType drawType = DrawType.DRAW_TYPE_DEFAULT;
    public final float[] clearColor = {0.0f, 0.0f, 0.0f, 0.0f};

    public enum DrawType {
        DRAW_TYPE_DEFAULT,
        DRAW_TYPE_SIMPLE,
        DRAW_TYPE_NEXT_IN;

        public static DrawType[] getAll() {
            return new DrawType[]{DRAW_TYPE_DEFAULT, DRAW_TYPE_SIMPLE, DRAW_TYPE_NEXT_IN};
        }
    }

    public MaskedTransition() {
    }

    public MaskedTransition(float f, Filter<GlCanvas> filter) {
        // Centers the window on zero: width 0.4 gives beginTime -0.2, and finishTime and hideTime
        // 0.2.
        this(-f / 2.0f, f / 2.0f);
        setMask(filter);
    }

    public MaskedTransition(float f, float f2) {
        this.beginTime = f;
        this.finishTime = f2;
        // hideTime equals finishTime, so toMaskTime's range ends where the transition finishes.
        this.hideTime = f2;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void release() {
        super.release();
        Filter<GlCanvas> filter = this.mask;
        if (filter != null) {
            filter.release();
        }
    }

    @Override
    public void renderFrame(GlCanvas glCanvas, float f) {
        if (this.mask == null) {
            super.renderFrame(glCanvas, f);
            return;
        }
        // Ordinal 1 is DRAW_TYPE_SIMPLE and 2 is DRAW_TYPE_NEXT_IN. Anything else, including
        // DRAW_TYPE_DEFAULT, takes the default path, so reordering the enum changes the mapping.
        int ordinal = this.drawType.ordinal();
        if (ordinal != 1) {
            if (ordinal != 2) {
                drawDefault(glCanvas, f);
            } else {
                drawNextIn(glCanvas, f);
            }
        } else {
            drawSimple(glCanvas, f);
        }
        // Both sides are reset after every masked draw, whichever path ran.
        incoming.setActive(false);
        incoming.setLocked(false);
        outgoing.setActive(false);
        outgoing.setLocked(false);
    }

    public void drawDefault(GlCanvas glCanvas, float f) {
        glCanvas.bindFrame(getFrameA());
        ((GlFrame) this.outgoing).drawWithTransform(glCanvas, getOutgoingTransform(f));
        glCanvas.unbindFrame();
        glCanvas.bindFrame(getFrameB());
        // Frame B is cleared to all-zero color before the incoming frame draws; frame A is not
        // cleared.
        glCanvas.clear(this.clearColor);
        ((GlFrame) this.incoming).drawWithTransform(glCanvas, getIncomingTransform(f));
        glCanvas.unbindFrame();
        getMask().draw(toMaskTime(f), getFrameA().getTextureId(), getFrameB().getTextureId(), glCanvas.getFrameBufferId(), glCanvas.getWidth(), glCanvas.getHeight());
    }

    /**
     * Only the outgoing side goes offscreen. The incoming frame draws straight to the current
     * target, and the mask gets 0 in place of a second texture.
     */
    public void drawNextIn(GlCanvas glCanvas, float f) {
        glCanvas.bindFrame(getFrameA());
        ((GlFrame) this.outgoing).drawWithTransform(glCanvas, getOutgoingTransform(f));
        glCanvas.unbindFrame();
        ((GlFrame) this.incoming).drawWithTransform(glCanvas, getIncomingTransform(f));
        getMask().draw(toMaskTime(f), getFrameA().getTextureId(), 0, glCanvas.getFrameBufferId(), glCanvas.getWidth(), glCanvas.getHeight());
    }

    /**
     * Renders the parent's output into frame A and masks it alone, with 0 as the second texture.
     */
    public void drawSimple(GlCanvas glCanvas, float f) {
        glCanvas.bindFrame(getFrameA());
        super.renderFrame(glCanvas, f);
        glCanvas.unbindFrame();
        getMask().draw(toMaskTime(f), getFrameA().getTextureId(), 0, glCanvas.getFrameBufferId(), glCanvas.getWidth(), glCanvas.getHeight());
    }

    public synchronized Filter<GlCanvas> getMask() {
        return this.mask;
    }

    // Maps the progress inside this transition to 0..1000
    public int toMaskTime(float f) {
        return (int) (MathUtils.mapRange(f, beginTime, hideTime, 0.0f, 1000.0f) + 0.5d);
    }

    @Override
    public MaskedTransition copy() {
        MaskedTransition maskedTransition = new MaskedTransition();
        copyTo(maskedTransition);
        return maskedTransition;
    }

    public synchronized MaskedTransition setMask(Filter<GlCanvas> filter) {
        this.mask = filter;
        return this;
    }

    @Override
    public void copyTo(Drawable2<GlCanvas> drawable2) {
        super.copyTo(drawable2);
        if (drawable2 instanceof MaskedTransition) {
            MaskedTransition maskedTransition = (MaskedTransition) drawable2;
            maskedTransition.drawType = this.drawType;
            Filter<GlCanvas> filter = this.mask;
            maskedTransition.mask = filter == null ? null : filter.copy();
        }
    }
}
