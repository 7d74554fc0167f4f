/*
 * Renames ScenePlayer calls for the editor screen. Each method forwards to one player member or
 * call, and the player's Listener is adapted to an EditorListener. The player's own rules
 * therefore hold here: setRenderer and setScene come first, and start only prepares the scene.
 */
package movie;

import android.content.Context;
import android.net.Uri;

import render.GlCanvas;
import ticker.Ticker;

/** The ScenePlayer under the names of the video-making screen. */
public class MovieEditor extends ScenePlayer<GlCanvas> {

    public interface EditorListener {
        void onProgress(MovieEditor editor, float progress);

        void onPrepareError(MovieEditor editor);

        void onPrepared(MovieEditor editor, int width, int height);
    }

    public MovieEditor(Context context) {
        super(context);
    }

    public void setTickListener(Ticker.TickListener tickListener) {
        this.tickListener = tickListener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Replaces any Listener set earlier through setListener. The player's onError, which comes
     * from a music error, arrives here as onPrepareError.
     */
    public void setEditorListener(EditorListener editorListener) {
        setListener(new Listener<GlCanvas>() {
            @Override
            public void onPrepared(ScenePlayer<GlCanvas> player, int width, int height) {
                editorListener.onPrepared(MovieEditor.this, width, height);
            }

            @Override
            public void onError(ScenePlayer<GlCanvas> player) {
                editorListener.onPrepareError(MovieEditor.this);
            }

            @Override
            public void onProgress(ScenePlayer<GlCanvas> player, float progress) {
                editorListener.onProgress(MovieEditor.this, progress);
            }
        });
    }

    public void setAudioPath(String path) {
        setMusic(path);
    }

    public void setAudioUri(Context context, Uri uri) {
        // Goes straight to the music player; setAudioPath takes the path route through setMusic
        // instead.
        music.setDataSource(context, uri);
    }

    /**
     * Only stops playback. The scene, the ticker and the music source stay set.
     */
    public void reset() {
        stop();
    }

    /**
     * play only prepares the scene and reports onPrepared, so the clock and music begin only when
     * resume is called after that.
     */
    public void start() {
        play();
    }
}
