/*
 * A Glide filter without parameters that sharpens through ImageOps.sharpen; every instance equals
 * every other, and all of them share one disk cache key.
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

public class SharpenTransformation extends ImageFilter {

    public static final int VERSION = 1;
    public static final String CACHE_KEY = "com.dalvevel.transformation.WOpcvRuihuaTransformation." + VERSION;

    @Override
    public Bitmap transform(@NonNull Context ctx, @NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        // The pool and the requested size are ignored, and the whole bitmap is sharpened.
        return ImageOps.sharpen(bitmap);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SharpenTransformation) {
            // With no fields, any two instances are interchangeable, which matches the constant
            // hash and the fixed key.
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return -891994565;
    }

    @NonNull
    @Override
    public String toString() {
        return "WOpcvRuihuaTransformation()";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key is only CACHE_KEY, so cached results are separated only by raising VERSION.
        messageDigest.update(CACHE_KEY.getBytes(Key.CHARSET));
    }
}
