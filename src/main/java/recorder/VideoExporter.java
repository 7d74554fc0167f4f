package recorder;

import android.app.Activity;

import androidx.annotation.Nullable;

import app.gl.transition.Drawable2;
import app.media.PageWriter;
import movie.SceneGraph;
import render.GlCanvas;
import render.scene.SurfaceRenderer;

/**
 * Exports a renderer's scene as an MP4 file: configure, setAudioPath, setSurfaceRenderer, then
 * setCallback starts the export on a worker thread. Every frame (fps a second over the scene's
 * duration) is drawn by the renderer into its canvas and encoded; the callbacks run on the main
 * thread, onError(null) when the file is written. getError() holds an audio-track failure, which
 * leaves the video in place.
 */
public class VideoExporter {
    private static final float[] BLACK = {0f, 0f, 0f, 1f};

    public interface Callback {
        void onProgress(int progress, int duration);

        void onError(@Nullable Exception e);
    }

    public final Activity activity;
    private int width;
    private int height;
    private int bitRate;
    private int frameRate;
    private int iFrameInterval;
    private String path;
    private String audioPath;
    private SurfaceRenderer renderer;
    private volatile Exception error;

    public VideoExporter(Activity activity) {
        this.activity = activity;
    }

    public void configure(int width, int height, int bitRate, int frameRate, int iFrameInterval, String path) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
        this.path = path;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setSurfaceRenderer(SurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    public Exception getError() {
        return error;
    }

    public void setCallback(Callback callback) {
        new Thread(() -> export(callback), "VideoExporter").start();
    }

    @SuppressWarnings("unchecked")
    private void export(Callback callback) {
        try {
            SceneGraph<GlCanvas> scene = renderer.graph;
            for (Drawable2<GlCanvas> node : scene.getNodes()) {
                node.prepare();
            }
            GlCanvas canvas = new GlCanvas();
            renderer.setTarget(canvas);
            renderer.resize(width, height);
            int duration = scene.getDuration();
            int frames = (int) ((long) duration * frameRate / 1000);
            PageWriter.Encoder encoder = new PageWriter.Encoder(width, height, bitRate, frameRate, iFrameInterval, path, audioPath);
            try {
                for (int i = 0; i < frames; i++) {
                    int time = (int) (i * 1000L / frameRate);
                    canvas.clear(BLACK);
                    renderer.draw(time);
                    encoder.addFrame(canvas.getBitmap());
                    activity.runOnUiThread(() -> callback.onProgress(time, duration));
                }
            } finally {
                try {
                    encoder.finish();
                } finally {
                    renderer.release();
                }
            }
            error = encoder.audioError;
            activity.runOnUiThread(() -> callback.onError(null));
        } catch (Exception e) {
            activity.runOnUiThread(() -> callback.onError(e));
        }
    }
}
