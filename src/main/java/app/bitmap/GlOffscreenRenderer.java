package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.Nullable;

/**
 * Perspective view of a bitmap: turned about the vertical axis by angleDeg and tilted about the
 * horizontal axis by tiltDeg, both through the bitmap's centre, on a transparent bitmap of the same
 * size. Drawn on a Canvas through android.graphics.Camera, which needs no EGL context.
 */
public final class GlOffscreenRenderer {

    private GlOffscreenRenderer() {
    }

    /**
     * @param options no options are read; callers pass null
     */
    public static Bitmap renderPerspective(Bitmap source, int angleDeg, int tiltDeg, @Nullable Object options) {
        int width = source.getWidth();
        int height = source.getHeight();

        Camera camera = new Camera();
        camera.save();
        camera.rotateY(angleDeg);
        camera.rotateX(tiltDeg);
        Matrix matrix = new Matrix();
        camera.getMatrix(matrix);
        camera.restore();
        // Camera rotates about the origin: move the bitmap's centre there and back.
        matrix.preTranslate(-width / 2f, -height / 2f);
        matrix.postTranslate(width / 2f, height / 2f);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
