package app.util;

import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.Nullable;

/**
 * Fit / crop / scale helpers for rectangles.
 */
public final class RectUtils {

    private RectUtils() {
    }

    /**
     * The largest rect with the aspect of srcW x srcH that fits inside (0, 0, dstW, dstH),
     * centred there; null when a size is not positive.
     */
    @Nullable
    public static Rect fitInsideRect(int srcW, int srcH, int dstW, int dstH) {
        if (srcW <= 0 || srcH <= 0 || dstW <= 0 || dstH <= 0) {
            return null;
        }
        float scale = Math.min((float) dstW / srcW, (float) dstH / srcH);
        int w = Math.round(srcW * scale);
        int h = Math.round(srcH * scale);
        int left = (dstW - w) / 2;
        int top = (dstH - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /**
     * The largest region of (0, 0, srcW, srcH) with the aspect of dstW x dstH, centred in the
     * source (a centre crop).
     */
    public static Rect cropRect(int srcW, int srcH, int dstW, int dstH) {
        if (srcW <= 0 || srcH <= 0 || dstW <= 0 || dstH <= 0) {
            return new Rect(0, 0, Math.max(srcW, 0), Math.max(srcH, 0));
        }
        float scale = Math.min((float) srcW / dstW, (float) srcH / dstH);
        int w = Math.round(dstW * scale);
        int h = Math.round(dstH * scale);
        int left = (srcW - w) / 2;
        int top = (srcH - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /**
     * Float form of cropRect: the largest rect with the aspect of dstW x dstH, centred in
     * (0, 0, srcW, srcH), written into out (a new RectF when out is null).
     */
    public static RectF cropRectF(@Nullable RectF out, float srcW, float srcH, float dstW, float dstH) {
        if (out == null) {
            out = new RectF();
        }
        if (srcW <= 0 || srcH <= 0 || dstW <= 0 || dstH <= 0) {
            out.set(0, 0, Math.max(srcW, 0), Math.max(srcH, 0));
            return out;
        }
        float scale = Math.min(srcW / dstW, srcH / dstH);
        float w = dstW * scale;
        float h = dstH * scale;
        float left = (srcW - w) / 2f;
        float top = (srcH - h) / 2f;
        out.set(left, top, left + w, top + h);
        return out;
    }

    /** Same as cropRect. */
    public static Rect centerCropRect(int srcW, int srcH, int dstW, int dstH) {
        return cropRect(srcW, srcH, dstW, dstH);
    }

    /**
     * A rect with the aspect of srcW x srcH that covers (0, 0, dstW, dstH), centred there.
     * The result is written into out (a new RectF when out is null).
     */
    public static RectF centerCrop(@Nullable RectF out, float srcW, float srcH, float dstW, float dstH) {
        if (out == null) {
            out = new RectF();
        }
        if (srcW <= 0 || srcH <= 0) {
            out.set(0, 0, dstW, dstH);
            return out;
        }
        float scale = Math.max(dstW / srcW, dstH / srcH);
        float w = srcW * scale;
        float h = srcH * scale;
        float left = (dstW - w) / 2f;
        float top = (dstH - h) / 2f;
        out.set(left, top, left + w, top + h);
        return out;
    }

    /** rect scaled by sx, sy about its centre. */
    public static Rect scaleRect(Rect rect, float sx, float sy) {
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        float hw = rect.width() * sx / 2f;
        float hh = rect.height() * sy / 2f;
        return new Rect(Math.round(cx - hw), Math.round(cy - hh), Math.round(cx + hw), Math.round(cy + hh));
    }

    /** rect scaled by sx, sy about its centre. */
    public static RectF scaleRectF(RectF rect, float sx, float sy) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        float hw = rect.width() * sx / 2f;
        float hh = rect.height() * sy / 2f;
        return new RectF(cx - hw, cy - hh, cx + hw, cy + hh);
    }

    public static RectF toRectF(Rect rect) {
        return new RectF(rect);
    }
}
