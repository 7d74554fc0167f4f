/*
 * The player's state is the scene, the ticker built for it and the prepared flag, which setScene
 * resets. Calls must follow an order: setRenderer before setScene, because setScene hands the
 * scene to the renderer, then play, then resume once onPrepared has come. Tick events from the
 * ticker fan out three ways: a frame request to the renderer, a progress fraction to the listener,
 * and a plain forward to tickListener.
 */
package movie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.gl.transition.Drawable2;
import player.MediaPlayerWrapper;
import render.scene.SurfaceRenderer;
import ticker.AnimatorTicker;
import ticker.Ticker;

/**
 * Plays a scene: play() prepares its nodes (loading their pictures) off the main thread, then
 * reports onPrepared; resume() runs the clock (an AnimatorTicker over the scene's duration) and
 * the music, and every tick asks the renderer for that frame. A music file that can't be played
 * is reported as onError.
 */
public class ScenePlayer<T> implements Ticker.TickListener {

    public interface Listener<T> {
        void onPrepared(ScenePlayer<T> player, int width, int height);

        void onError(ScenePlayer<T> player);

        void onProgress(ScenePlayer<T> player, float progress);
    }

    public final Context context;
    public final MediaPlayerWrapper music = new MediaPlayerWrapper();
    public SurfaceRenderer renderer;
    public boolean autoRender = true;
    public boolean looping = true;
    public Listener<T> listener;
    public Ticker.TickListener tickListener;
    public SceneGraph<T> scene;
    public AnimatorTicker ticker;
    public volatile boolean prepared;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ScenePlayer(Context context) {
        this.context = context;
        // Any error from the music player is passed to the listener as onError, and the lambda
        // returns true.
        music.setOnErrorListener((mediaPlayer, what, extra) -> {
            if (listener != null) {
                listener.onError(this);
            }
            return true;
        });
    }

    public void setRenderer(SurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    public void setAutoRender(boolean autoRender) {
        this.autoRender = autoRender;
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public void setMusic(String path) {
        music.setDataSource(path);
    }

    public void clearMusic() {
        music.reset();
    }

    @SuppressWarnings("unchecked")
    public void setScene(SceneGraph scene) {
        // Halts the old ticker and music before they are replaced.
        stop();
        this.scene = scene;
        // Until play finishes for this scene, resume does nothing.
        prepared = false;
        renderer.setScene(scene);
        // A fresh ticker is made per scene. Its repeat flag copies looping now, so a later
        // setLooping reaches only the next setScene.
        ticker = new AnimatorTicker(scene);
        ticker.setListener(this);
        ticker.setRepeat(looping);
    }

    public SceneGraph<T> getDirector() {
        return scene;
    }

    /** Prepares the nodes, with their pictures, on a worker thread, then reports onPrepared. */
    public void play() {
        // Captured into a local so the worker prepares the scene that was current when play was
        // called, even if setScene runs meanwhile.
        final SceneGraph<T> scene = this.scene;
        if (scene == null) {
            return;
        }
        new Thread(() -> {
            for (Drawable2<T> node : scene.getNodes()) {
                node.prepare();
            }
            mainHandler.post(() -> onLoaded(scene));
        }, "ScenePlayer").start();
    }

    private void onLoaded(SceneGraph<T> loaded) {
        // Drops a result whose scene has since been replaced, so a stale preparation never marks
        // the new scene ready.
        if (loaded != scene) {
            return;
        }
        prepared = true;
        if (listener != null) {
            // Width and height are those of the renderer's bounds at this moment.
            listener.onPrepared(this, renderer.bounds.width(), renderer.bounds.height());
        }
    }

    public void resume() {
        if (prepared && ticker != null) {
            ticker.start();
            music.start();
        }
    }

    public void pause() {
        if (ticker != null) {
            ticker.pause();
        }
        music.pause();
    }

    public void stop() {
        pause();
        music.stop();
    }

    public void release() {
        stop();
        music.release();
    }

    @Override
    public void onProgress(int position) {
        if (autoRender) {
            renderer.requestFrame(position);
        }
        // The zero-duration guard avoids dividing by zero. For example, position 1500 in a 6000 ms
        // scene reports 0.25.
        if (listener != null && scene.getDuration() > 0) {
            listener.onProgress(this, position / (float) scene.getDuration());
        }
        if (tickListener != null) {
            tickListener.onProgress(position);
        }
    }

    @Override
    public void onTickStart() {
        if (tickListener != null) {
            tickListener.onTickStart();
        }
    }

    @Override
    public void onTickResume() {
        if (tickListener != null) {
            tickListener.onTickResume();
        }
    }

    @Override
    public void onComplete() {
        if (tickListener != null) {
            tickListener.onComplete();
        }
    }

    @Override
    public void onCancel() {
        if (tickListener != null) {
            tickListener.onCancel();
        }
    }
}
