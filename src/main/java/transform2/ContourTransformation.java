/*
 * Produces a contour image with ImageOps.findContour, seeded at point x, y with a sample size, a
 * threshold and a level. transform rescales sampleSize to the bitmap's longer side only when
 * referenceSize is positive. equals and the disk cache key cover the same six fields.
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

public class ContourTransformation extends ImageFilter {

    public static final int VERSION = 1;
    public static final String CACHE_KEY = "com.dalvevel.transformation.FindContourTransformation." + VERSION;

    public int x;
    public int y;
    public int sampleSize;
    /**
     * -1 keeps sampleSize as given; a positive value scales it by the bitmap's longer side divided
     * by this value.
     */
    public int referenceSize = -1;
    public int threshold;
    public int level;

    public ContourTransformation(int x, int y, int sampleSize, int threshold, int level) {
        this.x = x;
        this.y = y;
        this.sampleSize = sampleSize;
        this.threshold = threshold;
        this.level = level;
    }

    @Override
    public Bitmap transform(@NonNull Context ctx, @NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int sampleSize = this.sampleSize;
        if (referenceSize > 0) {
            // A longer side of 3000, referenceSize 1500 and sampleSize 3 give 6.5, which truncates
            // to 6.
            sampleSize = (int) ((float) Math.max(bitmapWidth, bitmapHeight) / referenceSize * this.sampleSize + 0.5);
        }
        // The second argument is fixed at 0; it is not a field and is not part of the cache key.
        return ImageOps.findContour(bitmap, 0, x, y, sampleSize, threshold, level);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ContourTransformation) {
            ContourTransformation other = (ContourTransformation) o;
            return other.x == this.x &&
                    other.y == this.y &&
                    other.sampleSize == this.sampleSize &&
            other.referenceSize == this.referenceSize &&
            other.threshold == this.threshold &&
            other.level == this.level;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // All instances share one hash, which agrees with equals. The disk key holds
        // CACHE_KEY together with x, y and the other fields.
        return 740363619;
    }

        @Override
        public String toString() {
        return "FindContourTransformation()";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Labelled fields stop different settings from producing the same text, such as x 1, y 23
        // against x 12, y 3.
        messageDigest.update((CACHE_KEY + "(x=" + x + ",y=" + y + ",sampleSize=" + sampleSize
                + ",referenceSize=" + referenceSize + ",threshold=" + threshold
                + ",level=" + level + ")").getBytes(Key.CHARSET));
    }
}
