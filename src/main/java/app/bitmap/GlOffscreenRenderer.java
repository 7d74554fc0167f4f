package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.Nullable;

/**
 * Perspective view of a bitmap: turned about the vertical axis by angleDeg and tilted about the
 * horizontal axis by tiltDeg, both through the bitmap's centre, on a transparent bitmap of the same
 * size. Drawn on a Canvas through a Matrix from the turned corners, which needs no EGL context.
 */
public final class GlOffscreenRenderer {
    /** The eye's distance from the picture: 8 inches at 72 dpi, as android.graphics.Camera. */
    private static final double CAMERA_DISTANCE = 576;

    private GlOffscreenRenderer() {
    }

    /**
     * @param options no options are read; callers pass null
     */
    public static Bitmap renderPerspective(Bitmap source, int angleDeg, int tiltDeg, @Nullable Object options) {
        int width = source.getWidth();
        int height = source.getHeight();

        // The corners are tilted about the horizontal axis, turned about the vertical one, and
        // seen from an eye CAMERA_DISTANCE pixels in front of the picture (as android.graphics.Camera
        // projects); the matrix maps the corners to where they land.
        float[] corners = {0, 0, width, 0, width, height, 0, height};
        float[] turned = new float[8];
        double angle = Math.toRadians(angleDeg);
        double tilt = Math.toRadians(tiltDeg);
        for (int i = 0; i < 8; i += 2) {
            double x = corners[i] - width / 2.0;
            double y = height / 2.0 - corners[i + 1];
            double z = y * Math.sin(tilt);
            y = y * Math.cos(tilt);
            double turnedX = x * Math.cos(angle) + z * Math.sin(angle);
            z = -x * Math.sin(angle) + z * Math.cos(angle);
            double scale = CAMERA_DISTANCE / (CAMERA_DISTANCE + z);
            turned[i] = (float) (width / 2.0 + turnedX * scale);
            turned[i + 1] = (float) (height / 2.0 - y * scale);
        }
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(corners, 0, turned, 0, 4);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
