package encoder;

import android.graphics.Bitmap;

/**
 * A finite sequence of frames for an encoder: prepare() once, then next() while hasNext(), handing
 * each frame back through releaseFrame(), and finish() at the end.
 */
public interface FrameSource extends source.BitmapSource {

    void prepare();

    boolean hasNext();

    Bitmap next();

    void releaseFrame(Bitmap frame);

    void finish();

    /**
     * The number of frames.
     */
    int size();

    /**
     * -1 when the source has no timestamp of its own.
     */
    long getTimestamp();

    String getSourcePath();

    /**
     * -1 when the source has no duration of its own.
     */
    long getDuration();
}
