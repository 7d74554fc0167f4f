// Stand-in for the PhotoMovie library's preview renderer on a GLTextureView (served only outside the registries
// that reach here): the project's SurfaceRenderer wired to that view. Each frame is cleared, drawn into the
// renderer's canvas and handed to the view.
package com.hw.photomovie.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

import render.scene.SurfaceRenderer;

public class GLTextureMovieRender extends SurfaceRenderer {
    private static final float[] BLACK = {0f, 0f, 0f, 1f};
    private final GLTextureView textureView;

    public GLTextureMovieRender(GLTextureView textureView) {
        this.textureView = textureView;
        textureView.setEGLContextClientVersion(2);
        textureView.setRenderer(this);
        textureView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void requestFrame(int frameTime) {
        this.frameTime = frameTime;
        if (surfaceCreated) {
            textureView.requestRender();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        target.clear(BLACK);
        super.onDrawFrame(gl);
        textureView.showFrame(target.getBitmap());
    }
}
