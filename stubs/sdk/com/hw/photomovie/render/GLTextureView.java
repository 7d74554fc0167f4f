// Stand-in for the PhotoMovie library's GLTextureView (a TextureView with its own GL thread; served only outside
// the registries that reach here). It keeps the GLSurfaceView-style calls. With no GL thread on this host the
// renderer is called on the main thread once the view has a size, and the last frame it hands back is shown.
package com.hw.photomovie.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

public class GLTextureView extends View {
    private GLSurfaceView.Renderer renderer;
    private boolean surfaceCreated;
    private boolean paused;
    private boolean renderPending;
    private Bitmap frame;

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEGLContextClientVersion(int version) {
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int renderMode) {
    }

    /** Requests made before the next frame is drawn give one frame. */
    public void requestRender() {
        if (renderPending) {
            return;
        }
        renderPending = true;
        post(() -> {
            renderPending = false;
            if (surfaceCreated && !paused) {
                renderer.onDrawFrame(null);
            }
        });
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    /** Shows a rendered frame (the renderer's software output). */
    public void showFrame(Bitmap frame) {
        this.frame = frame;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (renderer == null || w == 0 || h == 0) {
            return;
        }
        if (!surfaceCreated) {
            renderer.onSurfaceCreated(null, null);
            surfaceCreated = true;
        }
        renderer.onSurfaceChanged(null, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame != null && !frame.isRecycled()) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
