package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.Nullable;

import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9PosConfig;
import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9RelyOnWallConfig;

/**
 * Places the framed work on a wall or backdrop (the scene panel). The backdrop is a colour, a
 * gradient and a picture (contentBitmap, scaled to cover). The work goes into
 * posConfig.getRectBySize(output size), fitted inside that rect, with a soft shadow when
 * shadowEnabled. Mode 3 tilts the work in 3D: its four corners are projected with the camera
 * settings of posConfig (field of view, eye, look-at point, zoom, depth), as the GL cube renderer
 * does, and the picture is drawn through a perspective Matrix on a Canvas.
 */
public class PosterRenderer {

    public int mode;
    @Nullable
    public Point sourceSize;
    @Nullable
    public D9PosConfig posConfig;
    public boolean shadowEnabled;
    public int orientation;
    public int backgroundColor;
    @Nullable
    public float[] gradientCoords;
    @Nullable
    public int[] gradientColors;
    @Nullable
    public float[] gradientOffsets;
    @Nullable
    public D9RelyOnWallConfig wallConfig;
    /** The wall picture. */
    @Nullable
    public Bitmap contentBitmap;
    /** The wall edge picture. */
    @Nullable
    public Bitmap edgeBitmap;

    /** Supplies the framed work at a requested size, and takes it back when drawn. */
    public interface BitmapProvider {
        void onBitmapReady(Bitmap bitmap);

        Bitmap provideBitmap(Point size);
    }

    /** Supplies the work for {@link #drawAuto}. */
    public interface ContentSource {
        @Nullable
        Bitmap getBitmap(Point size);
    }

    public void reset() {
        mode = 0;
        sourceSize = null;
        posConfig = null;
        shadowEnabled = false;
        orientation = 0;
        backgroundColor = 0;
        gradientCoords = null;
        gradientColors = null;
        gradientOffsets = null;
        wallConfig = null;
        contentBitmap = null;
        edgeBitmap = null;
    }

    /**
     * Colour, then gradient (coordinates are fractions of the bounds: x0, y0, x1, y1), then the
     * wall picture scaled to cover the bounds.
     */
    public void drawBackdrop(Canvas canvas, RectF bounds) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (backgroundColor != 0) {
            paint.setColor(backgroundColor);
            canvas.drawRect(bounds, paint);
        }
        if (gradientColors != null && gradientColors.length >= 2) {
            float[] c = gradientCoords != null && gradientCoords.length >= 4 ? gradientCoords : new float[]{0, 0, 0, 1};
            float[] offsets = gradientOffsets != null && gradientOffsets.length == gradientColors.length ? gradientOffsets : null;
            Paint gp = new Paint(Paint.ANTI_ALIAS_FLAG);
            gp.setShader(new LinearGradient(
                    bounds.left + c[0] * bounds.width(), bounds.top + c[1] * bounds.height(),
                    bounds.left + c[2] * bounds.width(), bounds.top + c[3] * bounds.height(),
                    gradientColors, offsets, Shader.TileMode.CLAMP));
            canvas.drawRect(bounds, gp);
        }
        if (contentBitmap != null && !contentBitmap.isRecycled()) {
            paint.setAlpha(255);
            canvas.drawBitmap(contentBitmap, coverSrc(contentBitmap, bounds), bounds, paint);
        }
    }

    /**
     * Used by WallBox: the backdrop over the whole canvas, then the work in bounds (the work's own
     * place on the wall), with shadow and, in mode 3, the 3D tilt.
     */
    public void drawAuto(Canvas canvas, RectF bounds, ContentSource source) {
        RectF all = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        drawBackdrop(canvas, all);
        Bitmap work = source.getBitmap(new Point(Math.round(bounds.width()), Math.round(bounds.height())));
        if (work == null || work.isRecycled()) return;
        drawWork(canvas, work, bounds, new PointF(all.width(), all.height()));
    }

    /**
     * Renders the whole scene. The output keeps the aspect of sourceSize (the wall picture's size)
     * fitted into maxSize. The two flags are accepted for the callers' sake; the work is always
     * fitted inside its place.
     */
    public Bitmap createBitmapForMode(Point maxSize, boolean inverse, boolean center, BitmapProvider provider) {
        Point size = outputSize(maxSize);
        Bitmap out = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        RectF all = new RectF(0, 0, size.x, size.y);
        drawBackdrop(canvas, all);
        RectF place = placeRect(size);
        Bitmap work = provider.provideBitmap(new Point(Math.max(1, Math.round(place.width())), Math.max(1, Math.round(place.height()))));
        if (work != null && !work.isRecycled()) {
            drawWork(canvas, work, place, new PointF(size.x, size.y));
            provider.onBitmapReady(work);
        }
        return out;
    }

    public Point outputSize(Point maxSize) {
        int sw = sourceSize != null && sourceSize.x > 0 ? sourceSize.x : (contentBitmap != null ? contentBitmap.getWidth() : maxSize.x);
        int sh = sourceSize != null && sourceSize.y > 0 ? sourceSize.y : (contentBitmap != null ? contentBitmap.getHeight() : maxSize.y);
        float scale = Math.min((float) maxSize.x / sw, (float) maxSize.y / sh);
        return new Point(Math.max(1, Math.round(sw * scale)), Math.max(1, Math.round(sh * scale)));
    }

    public RectF placeRect(Point size) {
        D9PosConfig config = posConfig != null ? posConfig : new D9PosConfig();
        return config.getRectBySize(new PointF(size.x, size.y));
    }

    private void drawWork(Canvas canvas, Bitmap work, RectF place, PointF viewSize) {
        RectF dst = fitInside(work.getWidth(), work.getHeight(), place);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] quad = mode == 3 ? projectFrontFace(dst, viewSize) : null;
        if (quad != null) {
            Matrix m = new Matrix();
            float[] src = {0, 0, work.getWidth(), 0, work.getWidth(), work.getHeight(), 0, work.getHeight()};
            if (m.setPolyToPoly(src, 0, quad, 0, 4)) {
                if (shadowEnabled) {
                    canvas.save();
                    canvas.translate(0, Math.max(2f, dst.height() / 80f));
                    Paint sp = shadowPaint(dst);
                    android.graphics.Path path = new android.graphics.Path();
                    path.moveTo(quad[0], quad[1]);
                    path.lineTo(quad[2], quad[3]);
                    path.lineTo(quad[4], quad[5]);
                    path.lineTo(quad[6], quad[7]);
                    path.close();
                    canvas.drawPath(path, sp);
                    canvas.restore();
                }
                canvas.drawBitmap(work, m, paint);
                return;
            }
        }
        if (shadowEnabled) {
            RectF shadow = new RectF(dst);
            shadow.offset(0, Math.max(2f, dst.height() / 80f));
            canvas.drawRect(shadow, shadowPaint(dst));
        }
        canvas.drawBitmap(work, null, dst, paint);
    }

    private static Paint shadowPaint(RectF dst) {
        Paint sp = new Paint(Paint.ANTI_ALIAS_FLAG);
        sp.setColor(Color.argb(110, 0, 0, 0));
        sp.setMaskFilter(new BlurMaskFilter(Math.max(2f, Math.min(dst.width(), dst.height()) / 40f), BlurMaskFilter.Blur.NORMAL));
        return sp;
    }

    /**
     * Projects the corners (top-left, top-right, bottom-right, bottom-left) of the front face of a
     * unit cube placed over rect, with posConfig's camera. Returns null when no camera is set or a
     * corner falls behind the eye.
     */
    @Nullable
    public float[] projectFrontFace(RectF rect, PointF viewSize) {
        D9PosConfig c = posConfig;
        if (c == null || c.tfFovy <= 0 || viewSize.x <= 0 || viewSize.y <= 0) return null;
        float viewW = viewSize.x, viewH = viewSize.y;
        float[] projection = new float[16];
        float[] view = new float[16];
        float[] model = new float[16];
        android.opengl.Matrix.perspectiveM(projection, 0, c.tfFovy, 1f, 0.1f, 200f);
        android.opengl.Matrix.setLookAtM(view, 0, c.tfEyeX, c.tfEyeY, c.tfEyeZ,
                c.tfCenterX, c.tfCenterY, c.tfCenterZ, 0f, 1f, 0f);
        android.opengl.Matrix.setIdentityM(model, 0);
        android.opengl.Matrix.translateM(model, 0, -1f, -1f, 0f);
        // GL's y axis points up: the rect centre is measured from the bottom edge.
        float rx = rect.centerX() / viewW * 2f;
        float ry = (viewH - rect.centerY()) / viewH * 2f;
        android.opengl.Matrix.translateM(model, 0, rx, ry, 0f);
        float baseSize = Math.min(rect.width() / viewW, rect.height() / viewH);
        android.opengl.Matrix.scaleM(model, 0, rect.width() / viewW, rect.height() / viewH, baseSize * c.tfScaleZ);
        if (c.tfScale > 0 && c.tfScale != 1) {
            android.opengl.Matrix.scaleM(model, 0, c.tfScale, c.tfScale, c.tfScale);
        }
        float[] mvp = new float[16];
        float[] tmp = new float[16];
        android.opengl.Matrix.multiplyMM(tmp, 0, view, 0, model, 0);
        android.opengl.Matrix.multiplyMM(mvp, 0, projection, 0, tmp, 0);
        float[][] corners = {{-1, 1, 1, 1}, {1, 1, 1, 1}, {1, -1, 1, 1}, {-1, -1, 1, 1}};
        float[] out = new float[8];
        float[] v = new float[4];
        for (int i = 0; i < 4; i++) {
            android.opengl.Matrix.multiplyMV(v, 0, mvp, 0, corners[i], 0);
            if (v[3] <= 0) return null;
            float nx = v[0] / v[3], ny = v[1] / v[3];
            out[i * 2] = (nx + 1f) / 2f * viewW;
            out[i * 2 + 1] = (1f - ny) / 2f * viewH;
        }
        return out;
    }

    private static RectF fitInside(int w, int h, RectF box) {
        float scale = Math.min(box.width() / w, box.height() / h);
        float dw = w * scale, dh = h * scale;
        float left = box.centerX() - dw / 2f, top = box.centerY() - dh / 2f;
        return new RectF(left, top, left + dw, top + dh);
    }

    private static Rect coverSrc(Bitmap b, RectF dst) {
        float scale = Math.max(dst.width() / b.getWidth(), dst.height() / b.getHeight());
        int sw = Math.round(dst.width() / scale), sh = Math.round(dst.height() / scale);
        int left = (b.getWidth() - sw) / 2, top = (b.getHeight() - sh) / 2;
        return new Rect(left, top, left + sw, top + sh);
    }
}
