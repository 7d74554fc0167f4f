/*
 * Renders a scene onto a GlCanvas target, serializing drawing, configuration and teardown on a
 * single lock. Each draw clears to opaque black, marks the renderer ready and posts any pending
 * ready callback to the main thread. It then either draws the scene directly or, when a filter is
 * set and the active node uses it, draws into the camera's offscreen target. The camera texture is
 * then passed through the filter into the target output. release frees nodes, modifiers, overlay,
 * camera, filter and target, then notifies the ReleaseListener.
 */
package render.scene;

import render.Camera2;
import canvas.EmptyScene;
import render.GlCanvas;

import filter.Filter;

import modifier.SceneModifier;

import app.gl.transition.Drawable2;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.List;

public abstract class SceneRenderer extends SceneBase<GlCanvas> {

    public final Object lock = new Object();
    public Filter<GlCanvas> gpuContext;
    public Camera2 camera;

    public volatile boolean ready;
    public volatile ReadyCallback pendingCallback;

    @Override
    public void draw(int relativeFrameTime) {
        synchronized (lock) {
            // Clear the canvas to opaque black
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            ready = true;
            if (pendingCallback != null) {
                // The callback is taken and cleared under the lock before posting, so it fires at
                // most once.
                final ReadyCallback cb = pendingCallback;
                pendingCallback = null;
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onReady();
                    }
                });
            }

            if (gpuContext != null) {
                Drawable2<GlCanvas> active = pickNode(relativeFrameTime);
                // With a filter set but no node active at this time, nothing beyond the clear is
                // drawn for the frame.
                if (active == null) {
                    return;
                }
                if (active.usesFilter()) {
                    // bind and unbind bracket the scene draw so nodes render into the camera; the
                    // filter then reads the camera texture and writes into the target output at
                    // the full bounds size.
                    target.bind(getCamera());
                    super.draw(relativeFrameTime);
                    target.unbind();
                    Filter<GlCanvas> context = getGpuContext();
                    context.draw(relativeFrameTime, getCamera().getTexture(), 0, target.getOutput(), bounds.width(), bounds.height());
                } else {
                    super.draw(relativeFrameTime);
                }
            } else {
                super.draw(relativeFrameTime);
            }
        }
    }

    public interface ReadyCallback {
        void onReady();
    }

    @Override
    public void release() {
        // releaseNodes takes the lock itself, so it is called before this method enters the
        // synchronized block.
        if (graph != null && graph.getNodes() != null) {
            releaseNodes(graph.getNodes());
        }
        synchronized (lock) {
            if (graph != null && graph.getModifiers() != null) {
                Iterator<SceneModifier<GlCanvas>> it = graph.getModifiers().iterator();
                while (it.hasNext()) {
                    SceneModifier<GlCanvas> next = it.next();
                    next.release();
                }
            }

            releaseOverlay();
            releaseCamera();
            if (gpuContext != null) {
                gpuContext.release();
            }
            if (target != null) {
                target.release();
            }
            if (renderer != null) {
                renderer.onRelease();
            }
        }
    }

    @Override
    public void releaseNodes(List<Drawable2<GlCanvas>> nodes) {
        synchronized (lock) {
            for (Drawable2<GlCanvas> node : nodes) {
                node.setReleased(true);
                node.release();
            }
            if (target != null) {
                target.release();
            }
        }
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);

        // E.g. layout(10, 20, 110, 220) sets the target size to 100x200.
        int width = right - left;
        int height = bottom - top;
        if (target != null) {
            target.setSize(width, height);
        }
    }

    /**
     * Once any draw has started the callback runs immediately on the caller's thread; before that
     * only the latest callback is kept, replacing an earlier one.
     */
    public void runWhenReady(ReadyCallback callback) {
        synchronized (lock) {
            if (ready) {
                callback.onReady();
            } else {
                pendingCallback = callback;
            }
        }
    }

    /**
     * Created lazily; after releaseCamera nulls it, the next call builds a fresh camera.
     */
    public Camera2 getCamera() {
        if (camera == null) {
            camera = new Camera2();
        }
        return camera;
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public final void postToMainThread(Runnable runnable) {
        // A new main-looper Handler per call; the runnable runs later on the main thread, not
        // inside the caller's lock.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public Filter<GlCanvas> getGpuContext() {
        synchronized (lock) {
            return gpuContext;
        }
    }

    public void setGpuContext(Filter<GlCanvas> gpuContext) {
        synchronized (lock) {
            this.gpuContext = gpuContext;
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Swaps in an EmptyScene target and resets the last active node.
     */
    public void resetScene() {
        setTarget(new EmptyScene());
        if (activeNode != null) {
            activeNode.reset();
        }
    }
}
