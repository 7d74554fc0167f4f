/*
 * Adapts VideoExporter's Callback to an EncodeListener and its renderer setter to setRenderer.
 * Progress passes through unchanged, and the callback's onError becomes onFinished.
 */
package record;

import android.app.Activity;

import androidx.annotation.Nullable;

import recorder.VideoExporter;
import render.scene.SurfaceRenderer;

/** The VideoExporter under the names of the video-making screen; setListener starts the export. */
public class VideoEncoder extends VideoExporter {

    public interface EncodeListener {
        void onProgress(int progressFrame, int totalFrame);

        void onFinished(@Nullable Exception exception);
    }

    public VideoEncoder(Activity activity) {
        super(activity);
    }

    public void setRenderer(SurfaceRenderer renderer) {
        setSurfaceRenderer(renderer);
    }

    /**
     * Each call replaces the exporter's callback with a new adapter around this listener.
     */
    public void setListener(EncodeListener listener) {
        setCallback(new Callback() {
            @Override
            public void onProgress(int progress, int duration) {
                listener.onProgress(progress, duration);
            }

            @Override
            public void onError(@Nullable Exception e) {
                // Finishing is reported only through the callback's onError. The exception may be
                // null, which the Nullable annotations allow.
                listener.onFinished(e);
            }
        });
    }
}
