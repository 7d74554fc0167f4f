/*
 * Hooks the scene renderer into a GLSurfaceView that renders only on request. requestFrame stores
 * the frame time in a volatile field and then asks the view to render, or draws directly on the
 * calling thread while no surface exists. onDrawFrame draws at the stored time, and
 * onSurfaceChanged resizes. On a new surface it releases filter, overlay and camera and resets the
 * scene.
 */
package render.scene;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceRenderer extends SceneRenderer implements GLSurfaceView.Renderer {

    public volatile int frameTime;
    public GLSurfaceView view;
    public volatile boolean surfaceCreated;

    /**
     * Leaves view null, so requestFrame only draws directly while surfaceCreated is false.
     */
    public SurfaceRenderer() {
    }

    @Override
    public void destroy2() {
        super.destroy2();
        if (target != null) {
            target.destroy();
        }
    }

    @Override
    public void requestFrame(int frameTime) {
        this.frameTime = frameTime;
        if (surfaceCreated) {
            view.requestRender();
        } else {
            // Before the surface exists, drawing happens synchronously on the caller's thread with
            // a null GL argument.
            onDrawFrame(null);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        draw(frameTime);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        resize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (gpuContext != null) {
            gpuContext.release();
        }
        if (overlay != null) {
            overlay.release();
        }
        releaseCamera();
        resetScene();
        surfaceCreated = true;
    }

    public boolean isSurfaceCreated() {
        return surfaceCreated;
    }

    /**
     * The client version is set before setRenderer, as GLSurfaceView requires, and dirty-only mode
     * means frames appear only through requestRender.
     */
    public SurfaceRenderer(GLSurfaceView view) {
        this.view = view;
        this.view.setEGLContextClientVersion(2);
        this.view.setRenderer(this);
        this.view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The copy has no view, graph, target or camera; it carries only copies of the filter and
     * overlay.
     */
    public SurfaceRenderer copy() {
        SurfaceRenderer renderer = new SurfaceRenderer();
        renderer.gpuContext = gpuContext == null ? null : gpuContext.copy();
        renderer.overlay = overlay == null ? null : overlay.copy();
        return renderer;
    }
}
