package drawable;

import android.graphics.Bitmap;

/**
 * Definition for drawables which internally use a Bitmap to render and provide access to those
 * Bitmap's
 */
public interface BitmapProvider {
    /**
     * Returns the Bitmap currently used to render this drawable.
     *
     * @return bitmap ref
     */
    Bitmap getBitmap();
}
