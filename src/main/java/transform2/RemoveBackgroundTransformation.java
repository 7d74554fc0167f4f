/*
 * Removes an image's background through ImageOps.removeBackground, using color, style, sample
 * size, edge width and crop mode. transform rescales sampleSize when referenceSize is positive,
 * and copy duplicates every setting, including referenceSize. equals and the disk cache key cover
 * all six fields.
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

public class RemoveBackgroundTransformation extends ImageFilter {

    public static final int VERSION = 1;
    public static final String CACHE_KEY = "com.dalvevel.transformation.RemoveBgTransformation." + VERSION;

    public int bgStyle;
    public int bgColor;
    public int sampleSize;
    /**
     * -1 disables rescaling, so sampleSize is passed as given until a caller sets a positive
     * value.
     */
    public int referenceSize = -1;
    public int edgeWidth;
    public int cropMode;

    public RemoveBackgroundTransformation(int bgColor, int bgStyle, int sampleSize, int edgeWidth, int cropMode) {
        this.bgColor = bgColor;
        this.bgStyle = bgStyle;
        this.sampleSize = sampleSize;
        this.edgeWidth = edgeWidth;
        this.cropMode = cropMode;
    }

    @Override
    public Bitmap transform(@NonNull Context ctx, @NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        int sampleSize = this.sampleSize;
        if (referenceSize > 0) {
            // The scale comes from the requested outWidth and outHeight, not from the bitmap's
            // size. A 1080 by 1920 target, referenceSize 960 and sampleSize 2 give 4.5, which
            // truncates to 4.
            sampleSize = (int) ((float) Math.max(outWidth, outHeight) / referenceSize * this.sampleSize + 0.5);
        }
        return ImageOps.removeBackground(bitmap, bgColor, bgStyle, sampleSize, edgeWidth, cropMode);
    }

    public RemoveBackgroundTransformation copy() {
        RemoveBackgroundTransformation ret = new RemoveBackgroundTransformation(bgColor, bgStyle,
                sampleSize, edgeWidth, cropMode);
        // referenceSize has no constructor parameter, so it is copied by hand; new settings need
        // the same step here.
        ret.referenceSize = this.referenceSize;
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RemoveBackgroundTransformation) {
            RemoveBackgroundTransformation other = (RemoveBackgroundTransformation) o;
            return other.bgColor == this.bgColor &&
                    other.bgStyle == this.bgStyle &&
                    other.sampleSize == this.sampleSize &&
                    other.referenceSize == this.referenceSize &&
                    other.edgeWidth == this.edgeWidth &&
                    other.cropMode == this.cropMode;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return -1819273601;
    }

    @Override
    public String toString() {
        return "RemoveBgTransformation()";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key holds the class name, VERSION and settings, so bump VERSION when the output changes.
        messageDigest.update((CACHE_KEY + "(" + bgColor + "," + bgStyle + "," + sampleSize + ","
                + referenceSize + "," + edgeWidth + "," + cropMode + ")").getBytes(Key.CHARSET));
    }
}
