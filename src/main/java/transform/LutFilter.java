package transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import imagefilter.ImageFilter;

/**
 * Applies a colour lookup table: a 512×512 picture of 8×8 tiles of 64×64, laid out as
 * app.util.ColorLut.createColorLut makes it (tile index = blue / 4 in row-major order, x = red / 4,
 * y = green / 4 inside the tile). Alpha is kept.
 */
public class LutFilter extends ImageFilter implements Transformation {

    public static final int VERSION = 1;
    public static final String CACHE_KEY = "transform.LutFilter." + VERSION;

    public final Bitmap lut;
    private int[] table;

    public LutFilter(Bitmap lut) {
        this.lut = lut;
    }

    private synchronized int[] table() {
        if (table == null) {
            int w = lut.getWidth(), h = lut.getHeight();
            table = new int[w * h];
            lut.getPixels(table, 0, w, 0, 0, w, h);
        }
        return table;
    }

    @Override
    public Bitmap transform(@NonNull Context ctx, @NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        return transform(ctx, bitmap);
    }

    @Override
    public Bitmap transform(Context ctx, Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] t = table();
        int lw = lut.getWidth();
        int tile = lw / 8;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int r = ((c >> 16) & 0xff) * (tile - 1) / 255;
            int g = ((c >> 8) & 0xff) * (tile - 1) / 255;
            int b = (c & 0xff) * 63 / 255;
            int tx = (b % 8) * tile + r;
            int ty = (b / 8) * tile + g;
            px[i] = (c & 0xff000000) | (t[ty * lw + tx] & 0x00ffffff);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LutFilter && ((LutFilter) o).lut == lut;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(lut);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((CACHE_KEY + hashCode()).getBytes(Key.CHARSET));
    }
}
