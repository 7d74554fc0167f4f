package render;

import android.graphics.Bitmap;

/** A texture made from a bitmap; upload() makes it drawable, release() forgets it. */
public class BitmapTexture extends Texture {
    public final Bitmap bitmap;

    public BitmapTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void upload() {
        if (!isUploaded() && bitmap != null && !bitmap.isRecycled()) {
            setPixels(bitmap);
        }
    }
}
