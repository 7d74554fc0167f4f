/*
 * Produces a bitmap from a source bitmap and a scale factor.
 */
package image;

import android.graphics.Bitmap;

public interface BitmapFilter {
    Bitmap apply(final Bitmap src, final float scale);
}
