package render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;

import java.util.ArrayDeque;

/**
 * The drawing target of the scene renderer, drawn with android.graphics.Canvas: an output frame,
 * plus the off-screen frames bound on top of it. What is drawn goes to the frame bound last.
 */
public class GlCanvas {
    public final Camera2 output = new Camera2();
    private final ArrayDeque<Camera2> bound = new ArrayDeque<>();
    private Matrix transform;
    private int width;
    private int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        output.ensureSize(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Draws into the given frame, cleared, until unbind. */
    public void bind(Camera2 frame) {
        frame.ensureSize(width, height).eraseColor(Color.TRANSPARENT);
        bound.push(frame);
    }

    public void unbind() {
        bound.poll();
    }

    public void bindFrame(Camera2 frame) {
        bind(frame);
    }

    public void unbindFrame() {
        unbind();
    }

    /** The id of the frame drawn into now. */
    public int getFrameBufferId() {
        Camera2 frame = bound.peek();
        return frame == null ? output.id : frame.id;
    }

    public int getOutput() {
        return output.id;
    }

    /** A Canvas on the frame drawn into now, with the transform set by setTransform. */
    public Canvas getCanvas() {
        Canvas canvas = new Canvas(GlResource.pixelsOf(getFrameBufferId()));
        if (transform != null) {
            canvas.concat(transform);
        }
        return canvas;
    }

    public void setTransform(Matrix transform) {
        this.transform = transform;
    }

    public void clear(float[] rgba) {
        getCanvas().drawColor(Color.argb(rgba[3], rgba[0], rgba[1], rgba[2]), PorterDuff.Mode.SRC);
    }

    /** The output frame. */
    public Bitmap getBitmap() {
        return output.getPixels();
    }

    public void release() {
        for (Camera2 frame : bound) {
            frame.release();
        }
        bound.clear();
    }

    public void destroy() {
        release();
        output.release();
    }
}
