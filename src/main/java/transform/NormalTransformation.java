/*
 * Bitmap filter that applies a curve, chosen by mode with three parameters, through
 * CurveProvider.applyCurve. The pool-based overload ignores the pool and output size, equality
 * compares all four fields, and the disk cache key is built from the same four values.
 */
package transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;

import androidx.annotation.NonNull;

import app.util.CurveProvider;

import java.security.MessageDigest;

import imagefilter.ImageFilter;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class NormalTransformation extends ImageFilter implements Transformation {
    public static final String ID_KEY = "com.dalvevel.transformation.NormalTransformation.1";
    public static final int VERSION_ID = 1;

    public int mode;
    public float valueA;
    public float valueB;
    public float valueC;

    public NormalTransformation(int mode, float valueA, float valueB, float valueC) {
        this.mode = mode;
        this.valueA = valueA;
        this.valueB = valueB;
        this.valueC = valueC;
    }

    @Override
    public Bitmap transform(Context ctx, Bitmap source) {
        return CurveProvider.applyCurve(source, mode, valueA, valueB, valueC);
    }

    @Override
    public Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return transform(context, toTransform);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof NormalTransformation) {
            NormalTransformation other = (NormalTransformation) o;
            return other.mode == mode && other.valueA == valueA && other.valueB == valueB && other.valueC == valueC;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A fixed hash shared by every instance; equals does the distinguishing.
        return -40134147;
    }

    @Override
    public String toString() {
        return "NormalTransformation()";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID_KEY + mode + valueA + valueB + valueC).getBytes(Key.CHARSET));
    }
}
