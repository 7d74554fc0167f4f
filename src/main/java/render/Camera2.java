package render;

import android.graphics.Bitmap;

/** An off-screen frame that a canvas can draw into and a filter can read as a texture. */
public class Camera2 extends GlResource {

    public int getTextureId() {
        return id;
    }

    public int getTexture() {
        return id;
    }

    /** Makes the frame w x h, keeping its pixels when the size is unchanged. */
    public Bitmap ensureSize(int width, int height) {
        Bitmap pixels = getPixels();
        if (pixels == null || pixels.getWidth() != width || pixels.getHeight() != height) {
            pixels = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
            setPixels(pixels);
        }
        return pixels;
    }
}
