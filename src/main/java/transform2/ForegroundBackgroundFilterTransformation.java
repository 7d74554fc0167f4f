/*
 * Runs ImageOps.changeBackground as a filter. By position, x, y and strength fill the slots where
 * ChangeBackgroundTransformation passes bgColor, bgStyle and edgeWidth, with sample size and blur
 * 0 and crop mode -2. It is reachable both from Glide and through Transformation.transform, and no
 * sample-size rescaling takes place.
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
 * 前景色背景色滤镜
 */
public class ForegroundBackgroundFilterTransformation extends ImageFilter implements Transformation {

    public static final int VERSION = 1;
    public static final String CACHE_KEY = "com.dalvevel.transformation.WOpcvFgBgFilterTransformation." + VERSION;

    public int x;
    public int y;
    public int strength;

    public ForegroundBackgroundFilterTransformation(ImageFilter t) {
        // Only another instance of this class is copied; any other filter, or null, leaves all
        // three fields at 0.
        if (t instanceof ForegroundBackgroundFilterTransformation) {
            ForegroundBackgroundFilterTransformation ret = (ForegroundBackgroundFilterTransformation) t;
            this.x = ret.x;
            this.y = ret.y;
            this.strength = ret.strength;
        }
    }

    public ForegroundBackgroundFilterTransformation(int x, int y, int strength) {
        this.x = x;
        this.y = y;
        this.strength = strength;
    }

    @Override
    public Bitmap transform(@NonNull Context ctx, @NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        // The pool and the requested size are ignored; work happens in the two-argument transform.
        return transform(ctx, bitmap);
    }

    @Override
    public Bitmap transform(Context context, Bitmap bitmap) {
        return ImageOps.changeBackground(bitmap, x, y, 0, 0, strength, -2);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ForegroundBackgroundFilterTransformation) {
            ForegroundBackgroundFilterTransformation other = (ForegroundBackgroundFilterTransformation) o;
            return other.x == this.x &&
                    other.y == this.y &&
                    other.strength == this.strength;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with equals. The disk key includes x, y and strength.
        return 1946328331;
    }

    @NonNull
    @Override
    public String toString() {
        // This text is the same as FilterTransformation's, so toString alone cannot tell the two
        // apart; equals and CACHE_KEY still separate them.
        return "WOpcvFilterTransformation()";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // With x 1, y 2 and strength 3, the key ends in "(x=1,y=2,strength=3)".
        messageDigest.update((CACHE_KEY + "(x=" + x + ",y=" + y + ",strength=" + strength + ")").getBytes(Key.CHARSET));
    }
}
