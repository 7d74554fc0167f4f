/*
 * Exposes a Bitmap as a Drawable that draws it at its native size with a shared Paint. It can be
 * built from a decoded stream, from an existing Bitmap, or by rasterising another Drawable into a
 * fresh Bitmap. Alpha, colour filter and anti-aliasing all go through that single Paint, and the
 * size queries report the Bitmap's own dimensions.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class BitmapDrawableWrapper extends Drawable implements BitmapProvider {
    public Bitmap bitmap;
    public Paint paint;

    public BitmapDrawableWrapper(Resources resources, InputStream is) {
        // The Resources argument is not read. Whatever BitmapFactory returns is stored as is,
        // including null.
        this(BitmapFactory.decodeStream(is));
    }

    public BitmapDrawableWrapper(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A new Paint is created on every call, so any alpha, colour filter or anti-aliasing set
     * earlier is lost when the bitmap is replaced.
     */
    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.paint = new Paint();
        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
    }

    public void setAntiAlias(boolean antiAlias) {
        paint.setAntiAlias(antiAlias);
        invalidateSelf();
    }

    public BitmapDrawableWrapper(Drawable drawable) {
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        // Bounds must match the intrinsic size so the drawable fills the bitmap exactly. A
        // drawable with no intrinsic size reports -1 and gets one pixel per side, since creating
        // the bitmap fails below that.
        drawable.setBounds(0, 0, w, h);
        // An opaque source needs no alpha channel, so it uses RGB_565 at two bytes per pixel.
        // Anything else keeps transparency with ARGB_8888 at four bytes per pixel.
        Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        setBitmap(bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is drawn at the canvas origin without scaling, so the drawable's bounds do
        // not resize it.
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        // Translucent is reported no matter which bitmap config backs the drawable.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
