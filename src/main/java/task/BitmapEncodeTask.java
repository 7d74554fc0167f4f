/*
 * Encodes the frames a BitmapSource yields into a GIF file on a background thread, reporting
 * progress to a TaskCallback. start creates and executes the task; onPreExecute prepares a frame
 * source and calls onStart, doInBackground writes the file and returns its path or null, and
 * onPostExecute reports success or error, finishes the frame source, then calls onFinish. Progress
 * pairs carry a percentage first and a frame index or count second.
 */
package task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import callback.TaskCallback;
import app.media.GifEncoder;
import source.BitmapSource;
import encoder.FrameSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapEncodeTask extends AsyncTask<Void, Integer, String> {
    public final BitmapSource source;
    public final String filePath;
    public final TaskCallback listener;
    public final int quality;

    /**
     * Errors from building or executing the task reach the listener through onError instead of
     * being thrown.
     */
    public static void start(
            final BitmapSource src, int quality, final TaskCallback listener, String filename) {
        try {
            new BitmapEncodeTask(src, quality, listener, filename).execute();
        } catch (Exception err) {
            err.printStackTrace();
            listener.onError(err.getMessage());
        }
    }

    public BitmapEncodeTask(final BitmapSource src, int quality, final TaskCallback listener,
                            final String filename) {
        this.listener = listener;
        source = src;
        this.quality = quality;
        filePath = filename;
    }

    public final void reportProgress(int current, final int total) {
        publishProgress(current, total);
    }

    @Override
    public String doInBackground(final Void[] params) {
        reportProgress(0, 0);

        OutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            GifEncoder gifEncoder = new GifEncoder();
            gifEncoder.start(out);
            gifEncoder.setRepeat(0);
            gifEncoder.setQuality(quality);

            reportProgress(2, 0);

            // With no frames the loop is skipped and an empty GIF is finished; isCancelled is
            // checked only once here, so cancelling later lets encoding run to the end.
            if (source.size() > 0) {
                if (isCancelled()) return null;

                // Example with 10 frames: index 0 reports 2, index 5 reports 2 + 450 / 10 = 47,
                // index 9 reports 2 + 810 / 10 = 83, using integer division.
                int index = 0;
                for (; source.hasNext(); ++index) {
                    final Bitmap image = source.next();
                    gifEncoder.addFrame(image);
                    // Each frame is released only after the encoder has taken it.
                    if (source instanceof FrameSource) {
                        ((FrameSource) source).releaseFrame(image);
                    }

                    // frames fill the progress range from 2 to 92
                    reportProgress(2 + index * 90 / source.size(), index);
                }
            }

            // After the frames, fixed steps 92, 95, 98 and 100 mark finishing, flushing and
            // closing, with the frame count as second value.
            reportProgress(92, source.size());
            gifEncoder.finish();

            reportProgress(95, source.size());
            out.flush();

            reportProgress(98, source.size());
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(e.getMessage());
            return null;
        } finally {
            // Runs on success, on IOException and on the cancel return alike, so the file stream
            // is closed in every case.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        reportProgress(100, source.size());
        return filePath;
    }

    @Override
    public void onPreExecute() {
        if (source instanceof FrameSource) {
            ((FrameSource) source).prepare();
        }
        listener.onStart();
    }

    @Override
    public void onProgressUpdate(Integer[] values) {
        if (values.length > 1) {
            Integer processed = values[0];
            // Here a null listener is tolerated, unlike in the other callbacks.
            if (processed != null && listener != null) {
                listener.onProgress(processed.toString(), values[1]);
            }
        }
    }

    @Override
    public void onPostExecute(String result) {
        if (result != null) {
            listener.onSuccess(result);
        } else {
            listener.onError(("结果为空!"));
        }

        // Pairs with prepare in onPreExecute; AsyncTask skips onPostExecute for a cancelled task,
        // so then this finish call does not happen.
        if (source instanceof FrameSource) {
            ((FrameSource) source).finish();
        }
        listener.onFinish();
    }
}
