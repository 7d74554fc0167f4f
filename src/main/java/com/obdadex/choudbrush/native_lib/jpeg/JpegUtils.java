/*
 * Writes a Bitmap to a file through the native jpeg-lib encoder, and returns true only when that
 * encoder reports success.
 */
package com.obdadex.choudbrush.native_lib.jpeg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class JpegUtils {
    static {
        System.loadLibrary("jpeg-lib");
    }
    public static native int compressBitmap(Bitmap bit, String fileUrl, int quality, boolean optimize);

    public static boolean compressToFile(Bitmap bit, String fileUrl, int quality) {
        // Only ARGB_8888 bitmaps go straight to the encoder, so an RGB_565 bitmap, for example, is
        // first redrawn into an ARGB_8888 copy.
        if (bit.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap convertBitmap = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(convertBitmap);
            Rect rect = new Rect(0, 0, bit.getWidth(), bit.getHeight());
            // With a null source rect the whole bitmap is drawn into a rect of its own size, so
            // pixels map one to one.
            canvas.drawBitmap(bit, null, rect, null);
            int res = compressBitmap(convertBitmap, fileUrl, quality, true);
            // Only the temporary copy is recycled, and the caller's bitmap stays usable.
            convertBitmap.recycle();
            // A native result of 1 means success, and any other value gives false.
            return res == 1;
        } else {
            int res = compressBitmap(bit, fileUrl, quality, true);
            return res == 1;
        }
    }
}
