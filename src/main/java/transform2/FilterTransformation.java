/*
 * Applies ImageOps.applyFilter with a selector x and a level y shifted by strength. It works both
 * as a Glide filter and through Transformation's two-argument transform, and the Glide path
 * delegates to the latter. The copy constructor accepts any ImageFilter.
 */
package transform2;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import imagefilter.ImageFilter;

import imageproc.ImageOps;

import transform.Transformation;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

/**
 * 滤镜
 */
public class FilterTransformation extends ImageFilter implements Transformation {

    public static final int VERSION = 1;
    public static final String CACHE_KEY = "com.dalvevel.transformation.WOpcvFilterTransformation." + VERSION;

    public int x;
    public int y;
    /** Strength from the filter panel (−80..50), added to the level. */
    public int strength;

    /**
     * Copies x, y and strength from a FilterTransformation; otherwise all stay 0.
     */
    public FilterTransformation(ImageFilter t) {
        if (t instanceof FilterTransformation) {
            FilterTransformation ret = (FilterTransformation) t;
            x = ret.x;
            y = ret.y;
            strength = ret.strength;
        }
    }

    /**
     * y and strength stay 0.
     */
    public FilterTransformation(int x) {
        this.x = x;
    }

    public FilterTransformation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Bitmap transform(@NonNull Context ctx, @NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        // The pool and the requested size are ignored, and the bitmap is filtered at its own size.
        return transform(ctx, bitmap);
    }

    @Override
    public Bitmap transform(Context context, Bitmap bitmap) {
        // Strength is folded into the level, so y 10 with strength -5 makes the same call as y 5
        // with strength 0, although equals tells the two apart.
        return ImageOps.applyFilter(bitmap, x, y + strength);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof FilterTransformation) {
            FilterTransformation other = (FilterTransformation) o;
            return other.x == this.x &&
                    other.y == this.y &&
                    other.strength == this.strength;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with equals. The disk key includes x, y and strength.
        return 1383117061;
    }

    @NonNull
    @Override
    public String toString() {
        return "WOpcvFilterTransformation()";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Values are joined by commas right after CACHE_KEY, so x 3, y 10 and strength 0 end the
        // key with "13,10,0".
        messageDigest.update((CACHE_KEY + x + "," + y + "," + strength).getBytes(Key.CHARSET));
    }
}
