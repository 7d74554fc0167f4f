/*
 * Base for GL drawables that render through two offscreen frames, A and B. The frames are created
 * on first use, bound by subclasses as render targets, and released together. readPixels reads the
 * surface-sized framebuffer back into a bitmap. drawWithTransform renders at the stored progress
 * under a canvas transform that it clears afterwards.
 */
package app.gl.transition;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import java.nio.IntBuffer;

import render.Camera2;
import render.GlCanvas;

public abstract class GlFrame extends Drawable2<GlCanvas> {
    public Camera2 frameA;
    public Camera2 frameB;

    public Bitmap readPixels() throws OutOfMemoryError {
        int width = (int) this.surfaceRect.width();
        int height = (int) this.surfaceRect.height();
        // One int per pixel. A 1080x1920 surface needs 2,073,600 ints in each of two arrays plus
        // the bitmap, which is why the method declares OutOfMemoryError.
        int i = width * height;
        IntBuffer allocate = IntBuffer.allocate(i);
        GLES20.glReadPixels(0, 0, width, height, 6408, 5121, allocate);
        int[] array = allocate.array();
        int[] iArr = new int[i];
        // GL rows start at the bottom, so flip them vertically
        for (int i2 = 0; i2 < height; i2++) {
            for (int i3 = 0; i3 < width; i3++) {
                iArr[((height - i2) - 1) * width + i3] = array[(i2 * width) + i3];
            }
        }
        Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        createBitmap.copyPixelsFromBuffer(IntBuffer.wrap(iArr));
        return createBitmap;
    }

    /** Draws this frame at its last progress, moved by the transform. */
    public void drawWithTransform(GlCanvas glCanvas, Matrix transform) {
        glCanvas.setTransform(transform);
        renderFrame(glCanvas, this.progress);
        // Resetting the transform keeps it from carrying into later draws on the shared canvas.
        glCanvas.setTransform(null);
    }

    public Camera2 getFrameA() {
        // Allocated only when first asked for, so release skips frames that were never created.
        if (this.frameA == null) {
            this.frameA = new Camera2();
        }
        return this.frameA;
    }

    public Camera2 getFrameB() {
        if (this.frameB == null) {
            this.frameB = new Camera2();
        }
        return this.frameB;
    }

    @Override
    public void release() {
        Camera2 camera2 = this.frameA;
        if (camera2 != null) {
            camera2.release();
        }
        Camera2 camera22 = this.frameB;
        if (camera22 != null) {
            camera22.release();
        }
    }
}
