/*
 * Recolors an image with one tint color while keeping its shape. transform fills a new bitmap of
 * the same size and config with tintAlpha as a color. It then draws the source through a SRC_ATOP
 * color filter, so drawn pixels take tintColor, blended by the tint's own alpha, and keep the
 * source's alpha.
 */
package transform2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.NonNull;

import imagefilter.ImageFilter;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public class TintTransformation extends ImageFilter {

    public static final int VERSION = 1;
    public static final String CACHE_KEY = "com.dalvevel.transformation.TintTransformation." + VERSION;

    public int tintColor;
    public int tintAlpha;

    public TintTransformation(int tintColor, int tintAlpha) {
        this.tintColor = tintColor;
        this.tintAlpha = tintAlpha;
    }

    @Override
    public Bitmap transform(@NonNull Context ctx, @NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        // A new bitmap is allocated on every call; the pool argument is not used.
        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        //从原位图中创建一个Bitmap对象
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // drawColor takes a full ARGB color int, so tintAlpha is painted as a color behind the
        // image; 0 leaves the background transparent.
        canvas.drawColor(tintAlpha);
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
        //进行着色处理
        canvas.drawBitmap(bitmap, 0, 0, paint);
        //返回着色后的Bitmap
        return target;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TintTransformation) {
            TintTransformation other = (TintTransformation) o;
            return other.tintColor == this.tintColor &&
                    other.tintAlpha == this.tintAlpha;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 1138793105;
    }

    @NonNull
    @Override
    public String toString() {
        return "TintTransformation()";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // With tintColor 0 and tintAlpha 255, the key ends in "(0,255)".
        messageDigest.update((CACHE_KEY + "(" + tintColor + "," + tintAlpha + ")").getBytes(Key.CHARSET));
    }
}
