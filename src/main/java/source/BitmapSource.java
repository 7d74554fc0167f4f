package source;

import android.graphics.Bitmap;

/** A finite sequence of pictures: next() while hasNext(). */
public interface BitmapSource {
    boolean hasNext();

    Bitmap next();

    int size();
}
