/*
 * Bitmap filter that runs a float matrix through CurveProvider.applyMatrix. The pool-based
 * overload ignores the pool and target size and delegates to the two-argument transform, and the
 * disk cache key mixes the class key with the matrix contents so different matrices cache
 * separately.
 */
package transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;

import androidx.annotation.NonNull;

import app.util.CurveProvider;

import java.security.MessageDigest;
import java.util.Arrays;

import imagefilter.ImageFilter;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class MatrixTransformation extends ImageFilter implements Transformation {
    public static final String ID_KEY = "com.dalvevel.transformation.MatrixTransformation.1";
    public static final int VERSION_ID = 1;

    public float[] matrix;

    public MatrixTransformation(float[] matrix) {
        this.matrix = matrix;
    }

    @Override
    public Bitmap transform(Context ctx, Bitmap source) {
        return CurveProvider.applyMatrix(source, matrix);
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

        if (o instanceof MatrixTransformation) {
            MatrixTransformation other = (MatrixTransformation) o;
            int length = other.matrix.length;
            for (int i = 0; i < length; i++) {
                if (other.matrix[i] != matrix[i]) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Every instance shares this hash, so hashed lookups depend on equals, which compares the
        // matrices element by element over the other's length.
        return -2032828201;
    }

    @Override
    public String toString() {
        return "MatrixTransformation()";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Arrays.toString yields text such as [1.0, 0.0], so equal matrices produce equal keys.
        messageDigest.update((ID_KEY + Arrays.toString(matrix)).getBytes(Key.CHARSET));
    }
}
