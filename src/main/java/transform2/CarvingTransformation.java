/*
 * A Glide image filter that runs ImageOps.carve with one integer amount. Instances with the same
 * amount are equal and share a disk cache entry, because updateDiskCacheKey writes CACHE_KEY
 * followed by the amount.
 */
package transform2;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import imagefilter.ImageFilter;

import imageproc.ImageOps;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public class CarvingTransformation extends ImageFilter {

    public static final int VERSION = 1;
    public static final String CACHE_KEY = "com.dalvevel.transformation.WOpcvCarvingTransformation." + VERSION;

    public int carveAmount;

    public CarvingTransformation(int carveAmount) {
        this.carveAmount = carveAmount;
    }

    @Override
    public Bitmap transform(@NonNull Context ctx, @NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        // The pool and the requested output size are ignored; the result is whatever
        // ImageOps.carve returns for the whole bitmap.
        return ImageOps.carve(bitmap, carveAmount);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof CarvingTransformation) {
            CarvingTransformation other = (CarvingTransformation) o;
            // Equality depends only on carveAmount, which matches the disk cache key.
            return other.carveAmount == this.carveAmount;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // All instances share one hash whatever carveAmount is, and only
        // equals tells them apart.
        return -1061145237;
    }

    @NonNull
    @Override
    public String toString() {
        return "WOpcvCarvingTransformation()";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The amount is appended with no separator after the VERSION digit, so amount 5 gives a
        // key ending in "15".
        messageDigest.update((CACHE_KEY + carveAmount).getBytes(Key.CHARSET));
    }
}
