/*
 * Replaces an image's background through ImageOps.changeBackground and can paint an InsetFill
 * behind the result. transform rescales sampleSize to the bitmap's longer side and runs
 * changeBackground. When the fill has type 1, it draws the fill onto a new bitmap under the
 * result. The two constructors differ in where bgStyle comes from: it is either passed in directly
 * or taken from the fill's color. copy rebuilds through the matching constructor.
 */
package transform2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bitmap.InsetFill;

import imagefilter.ImageFilter;

import imageproc.ImageOps;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * Equality covers every parameter. hashCode is a per-class constant, so instances with different
 * parameters share it; the disk cache key covers every parameter.
 */
public class ChangeBackgroundTransformation extends ImageFilter {

    public static final int VERSION = 2;
    public static final String CACHE_KEY = "com.dalvevel.transformation.ChangeBgTransformation." + VERSION;

    public InsetFill drawable;
    public int bgColor;
    public int sampleSize;
    /**
     * A longer side equal to referenceSize leaves sampleSize unchanged; zero or less turns the
     * rescaling off.
     */
    public int referenceSize = 1334;
    /**
     * variant takes part in equals and the disk cache key but not in transform.
     */
    public int variant = 0;
    public int blurRadius;
    public int edgeWidth;
    public int bgStyle;
    public int cropMode;

    public ChangeBackgroundTransformation(int bgColor, int bgStyle, int sampleSize, int blurRadius, int edgeWidth, int cropMode) {
        this.bgColor = bgColor;
        this.bgStyle = bgStyle;
        this.sampleSize = sampleSize;
        this.blurRadius = blurRadius;
        this.edgeWidth = edgeWidth;
        this.cropMode = cropMode;
    }

    public ChangeBackgroundTransformation(int bgColor, @Nullable InsetFill drawable, int sampleSize,
                                          int blurRadius, int edgeWidth, int cropMode) {
        this.bgColor = bgColor;
        // With a null fill, bgStyle stays 0.
        if (drawable != null) {
            // A new InsetFill is built from the argument and marked with setAlwaysUseful(true),
            // and bgStyle takes that fill's color.
            this.drawable = new InsetFill(drawable);
            this.drawable.setAlwaysUseful(true);
            bgStyle = this.drawable.getColor();
        }
        this.sampleSize = sampleSize;
        this.blurRadius = blurRadius;
        this.edgeWidth = edgeWidth;
        this.cropMode = cropMode;
    }

    @Override
    public Bitmap transform(@NonNull Context ctx, @NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int sampleSize = this.sampleSize;
        if (referenceSize > 0) {
            // A longer side of 2668 with sampleSize 4 gives 2668 / 1334 * 4 + 0.5 = 8.5, which
            // truncates to 8; adding 0.5 rounds to the nearest integer.
            sampleSize = (int) ((float) Math.max(bitmapWidth, bitmapHeight) / referenceSize * this.sampleSize + 0.5);
        }
        Bitmap ret = ImageOps.changeBackground(bitmap, bgColor, bgStyle, sampleSize, blurRadius, edgeWidth, cropMode);
        // With no fill, or a fill whose type is not 1, the changeBackground result is returned as
        // it is.
        if (drawable == null || drawable.getType() != 1) {
            return ret;
        } else {
            Bitmap.Config config = ret.getConfig();
            // Bitmap.getConfig can return null, so ARGB_8888 is the fallback.
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            Bitmap canvasBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, config);
            Canvas canvas = new Canvas(canvasBitmap);
            Rect rect = new Rect(0, 0, bitmapWidth, bitmapHeight);
            // The fill covers the full source bounds first and the result is drawn over it at the
            // origin, so the fill shows wherever the result is transparent.
            drawable.drawToCanvas(canvas, rect, rect);
            canvas.drawBitmap(ret, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
            return canvasBitmap;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ChangeBackgroundTransformation) {
            ChangeBackgroundTransformation other = (ChangeBackgroundTransformation) o;
            return other.bgStyle == this.bgStyle &&
                    other.bgColor == this.bgColor &&
                    other.sampleSize == this.sampleSize &&
                    other.referenceSize == this.referenceSize &&
                    other.blurRadius == this.blurRadius &&
                    other.edgeWidth == this.edgeWidth &&
                    other.cropMode == this.cropMode &&
                    other.variant == this.variant &&
                    Objects.equals(other.drawable, this.drawable);
        }
        return false;
    }

    /**
     * Reports a transparent setting: either bgStyle is transparent with no fill, or the fill is
     * type 0 with a transparent color.
     */
    public boolean isIdentity() {
        if (drawable == null) {
            return bgStyle == Color.TRANSPARENT;
        } else {
            return drawable.getType() == 0 && drawable.getColor() == Color.TRANSPARENT;
        }
    }

    public ChangeBackgroundTransformation copy() {
        ChangeBackgroundTransformation ret;
        if (drawable != null) {
            ret = new ChangeBackgroundTransformation(bgColor, drawable, sampleSize, blurRadius, edgeWidth, cropMode);
        } else {
            ret = new ChangeBackgroundTransformation(bgColor, bgStyle, sampleSize, blurRadius, edgeWidth, cropMode);
        }
        // referenceSize is not a constructor argument, so it is copied here; variant is not copied
        // and falls back to 0.
        ret.referenceSize = this.referenceSize;

        return ret;
    }

    @Override
    public int hashCode() {
        return -1061929300;
    }

    @NonNull
    @Override
    public String toString() {
        return "ChangeBgTransformation()";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Objects.hashCode(drawable) stands in for the fill, so fills differ in the key only as
        // far as InsetFill.hashCode differs, and a null fill gives 0.
        messageDigest.update(CACHE_KEY.getBytes(Key.CHARSET));
        String params = bgColor + "," + bgStyle + "," + sampleSize + "," + referenceSize + "," + variant + ","
                + blurRadius + "," + edgeWidth + "," + cropMode + "," + Objects.hashCode(drawable);
        messageDigest.update(params.getBytes(Key.CHARSET));
    }
}
