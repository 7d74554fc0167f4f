/*
 * Adapts Glide's resource-based Transformation to a simpler bitmap-in, bitmap-out method that
 * subclasses implement. The final resource method checks the requested size, resolves the
 * original-size marker to the bitmap's own dimensions, fetches Glide's shared bitmap pool, and
 * then delegates.
 */
package imagefilter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

/**
 * Base of the app's Glide bitmap transformations (the shape of glide-transformations'
 * BitmapTransformation): subclasses work on a Bitmap and return the result; the caller may also
 * call {@link #transform(Context, BitmapPool, Bitmap, int, int)} directly.
 */
public abstract class ImageFilter implements Transformation<Bitmap> {

    @NonNull
    @Override
    public final Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource,
                                            int outWidth, int outHeight) {
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth
                    + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // Target.SIZE_ORIGINAL stands for the source size, so a 300×200 input asked for at
        // SIZE_ORIGINAL × 100 gets a 300 × 100 target.
        int targetWidth = outWidth == com.bumptech.glide.request.target.Target.SIZE_ORIGINAL ? toTransform.getWidth() : outWidth;
        int targetHeight = outHeight == com.bumptech.glide.request.target.Target.SIZE_ORIGINAL ? toTransform.getHeight() : outHeight;
        Bitmap transformed = transform(context.getApplicationContext(), bitmapPool, toTransform, targetWidth, targetHeight);

        final Resource<Bitmap> result;
        // A subclass that returns its input untouched gets the original resource back. Any new
        // bitmap is wrapped so that Glide can hand it to the pool when it is released.
        if (toTransform.equals(transformed)) {
            result = resource;
        } else {
            result = BitmapResource.obtain(transformed, bitmapPool);
        }
        return result;
    }

    /**
     * When reached through the resource method, outWidth and outHeight are real positive sizes,
     * never SIZE_ORIGINAL.
     */
    public abstract Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool,
                                     @NonNull Bitmap toTransform, int outWidth, int outHeight);
}
