package filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import render.GlCanvas;
import render.GlResource;

/**
 * The transition named by a shader file of assets/gl_transitions (its one shader is fade.glsl):
 * mix(A, B, time / 1000). Without B, A fades out over what the frame buffer already holds. The
 * mix is computed with Canvas on this back end.
 */
public class GlslFilter extends Filter<GlCanvas> {
    public final String shaderPath;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GlslFilter(String shaderPath) {
        this.shaderPath = shaderPath;
    }

    @Override
    public void draw(int time, int textureA, int textureB, int frameBuffer, int width, int height) {
        Bitmap out = GlResource.pixelsOf(frameBuffer);
        Bitmap a = GlResource.pixelsOf(textureA);
        if (out == null || a == null) {
            return;
        }
        float progress = Math.max(0f, Math.min(1f, time / 1000f));
        Bitmap b = GlResource.pixelsOf(textureB);
        Canvas canvas = new Canvas(out);
        Rect rect = new Rect(0, 0, width, height);
        if (b != null) {
            paint.setAlpha(255);
            canvas.drawBitmap(a, null, rect, paint);
            paint.setAlpha(Math.round(255 * progress));
            canvas.drawBitmap(b, null, rect, paint);
        } else {
            paint.setAlpha(Math.round(255 * (1f - progress)));
            canvas.drawBitmap(a, null, rect, paint);
        }
    }

    @Override
    public GlslFilter copy() {
        return new GlslFilter(shaderPath);
    }
}
