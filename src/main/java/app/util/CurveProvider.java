package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour-matrix presets and tone adjustments for the image filters. Matrices are the 4x5
 * android.graphics.ColorMatrix layout (20 floats, offsets in 0..255). Every apply returns a new
 * bitmap and leaves the source untouched.
 */
public final class CurveProvider {

    private CurveProvider() {
    }

    /**
     * Preset matrices by number: 1 Polaroid (宝丽来), 2 sepia (怀旧), 3 warm, 4 cool,
     * 5 high contrast, 6 bright, 7 invert (反转), 8 grayscale, 9 high saturation (高饱和).
     * Any other number gives the identity matrix.
     */
    public static float[] getPreset(int preset) {
        switch (preset) {
            case 1:
                return new float[]{
                        1.438f, -0.062f, -0.062f, 0, -7.65f,
                        -0.122f, 1.378f, -0.122f, 0, 12.75f,
                        -0.016f, -0.016f, 1.483f, 0, -5.1f,
                        0, 0, 0, 1, 0};
            case 2:
                return new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0};
            case 3:
                return new float[]{
                        1.1f, 0, 0, 0, 15,
                        0, 1.0f, 0, 0, 5,
                        0, 0, 0.9f, 0, -10,
                        0, 0, 0, 1, 0};
            case 4:
                return new float[]{
                        0.9f, 0, 0, 0, -10,
                        0, 1.0f, 0, 0, 5,
                        0, 0, 1.1f, 0, 15,
                        0, 0, 0, 1, 0};
            case 5: {
                float c = 1.4f;
                float t = (1f - c) * 127.5f;
                return new float[]{
                        c, 0, 0, 0, t,
                        0, c, 0, 0, t,
                        0, 0, c, 0, t,
                        0, 0, 0, 1, 0};
            }
            case 6:
                return new float[]{
                        1, 0, 0, 0, 30,
                        0, 1, 0, 0, 30,
                        0, 0, 1, 0, 30,
                        0, 0, 0, 1, 0};
            case 7:
                return new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0};
            case 8:
                return saturationMatrix(0f);
            case 9:
                return saturationMatrix(1.6f);
            default:
                return new ColorMatrix().getArray();
        }
    }

    public static float[] preset(int preset) {
        return getPreset(preset);
    }

    public static float[] create(int level) {
        return getPreset(level);
    }

    private static float[] saturationMatrix(float saturation) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(saturation);
        return m.getArray();
    }

    /** A copy of source drawn through the colour matrix. */
    public static Bitmap applyMatrix(Bitmap source, float[] matrix) {
        return draw(source, new ColorMatrix(matrix));
    }

    public static Bitmap apply(Bitmap source, float[] matrix) {
        return applyMatrix(source, matrix);
    }

    /**
     * Hue / saturation / lightness adjustment: valueA = hue rotation in degrees, valueB =
     * saturation (1 = unchanged), valueC = lightness scale (1 = unchanged). The mode is kept for
     * the callers' cache keys; all modes use the same adjustment.
     */
    public static Bitmap applyCurve(Bitmap source, int mode, float valueA, float valueB, float valueC) {
        ColorMatrix hue = new ColorMatrix();
        hue.setRotate(0, valueA);
        hue.postConcat(rotate(1, valueA));
        hue.postConcat(rotate(2, valueA));
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(valueB);
        ColorMatrix lum = new ColorMatrix();
        lum.setScale(valueC, valueC, valueC, 1);
        ColorMatrix all = new ColorMatrix();
        all.postConcat(hue);
        all.postConcat(saturation);
        all.postConcat(lum);
        return draw(source, all);
    }

    public static Bitmap adjust(Bitmap source, int mode, float valueA, float valueB, float valueC) {
        return applyCurve(source, mode, valueA, valueB, valueC);
    }

    private static ColorMatrix rotate(int axis, float degrees) {
        ColorMatrix m = new ColorMatrix();
        m.setRotate(axis, degrees);
        return m;
    }

    private static Bitmap draw(Bitmap source, ColorMatrix matrix) {
        if (source == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }
}
