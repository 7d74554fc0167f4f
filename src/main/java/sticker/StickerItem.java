package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * One bitmap sticker on a StickerLayerView: the bitmap, its matrix in view coordinates, the
 * unrotated bounds, the rotation angle, and two handles (delete at the top-left corner,
 * scale/rotate at the bottom-right corner).
 */
public class StickerItem {

    public Bitmap bitmap;
    public final Matrix matrix = new Matrix();
    /** Bounds of the scaled, unrotated bitmap. */
    public final RectF bounds = new RectF();
    public final RectF deleteRect = new RectF();
    public final RectF scaleRect = new RectF();
    public float rotateAngle;
    public boolean selected;

    private final float handleRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;
    private float scale = 1f;

    public StickerItem(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * Places the bitmap in the middle of the parent view, at most half the parent's width wide;
     * later stickers (higher index) are shifted a little so they do not cover each other.
     */
    public void init(Bitmap bitmap, View parent, int index) {
        this.bitmap = bitmap;
        // A parent not laid out yet (size 0) keeps the bitmap's own size, at the top-left.
        int pw = parent.getWidth() > 0 ? parent.getWidth() : bitmap.getWidth();
        int ph = parent.getHeight() > 0 ? parent.getHeight() : bitmap.getHeight();
        float maxW = pw / 2f;
        scale = parent.getWidth() > 0 && bitmap.getWidth() > maxW ? maxW / bitmap.getWidth() : 1f;
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        float shift = (index % 5) * handleRadius;
        float left = (pw - w) / 2f + shift, top = (ph - h) / 2f + shift;
        bounds.set(left, top, left + w, top + h);
        rotateAngle = 0;
        updateMatrix();
    }

    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) return;
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, matrix, paint);
        updateHandles();
        if (!selected) return;
        canvas.save();
        canvas.rotate(rotateAngle, bounds.centerX(), bounds.centerY());
        canvas.drawRect(bounds, borderPaint);
        canvas.restore();
        handlePaint.setColor(Color.RED);
        canvas.drawCircle(deleteRect.centerX(), deleteRect.centerY(), handleRadius, handlePaint);
        handlePaint.setColor(Color.BLUE);
        canvas.drawCircle(scaleRect.centerX(), scaleRect.centerY(), handleRadius, handlePaint);
    }

    public void move(float dx, float dy) {
        bounds.offset(dx, dy);
        updateMatrix();
    }

    /**
     * Drags the scale/rotate handle by (dx, dy): the distance from the centre to the handle sets
     * the size and the change of its direction turns the sticker.
     */
    public void scale(float dx, float dy) {
        float cx = bounds.centerX(), cy = bounds.centerY();
        float hx = scaleRect.centerX(), hy = scaleRect.centerY();
        float ox = hx - cx, oy = hy - cy;
        float nx = ox + dx, ny = oy + dy;
        float oldLen = (float) Math.hypot(ox, oy), newLen = (float) Math.hypot(nx, ny);
        if (oldLen < 1f || newLen < 1f) return;
        float s = newLen / oldLen;
        if (bounds.width() * s < handleRadius * 2 || bounds.height() * s < handleRadius * 2) return;
        GeometryUtils.scaleRect(bounds, s);
        scale *= s;
        double angle = Math.toDegrees(Math.atan2(ny, nx) - Math.atan2(oy, ox));
        rotateAngle += (float) angle;
        updateMatrix();
    }

    /** Follows a zoom of the picture underneath: scale by s about (px, py). */
    public void transform(float px, float py, float s) {
        float cx = px + (bounds.centerX() - px) * s, cy = py + (bounds.centerY() - py) * s;
        float hw = bounds.width() * s / 2f, hh = bounds.height() * s / 2f;
        bounds.set(cx - hw, cy - hh, cx + hw, cy + hh);
        scale *= s;
        updateMatrix();
    }

    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
    }

    public int getAlpha() {
        return alpha;
    }

    private void updateMatrix() {
        matrix.reset();
        if (bitmap != null) {
            matrix.postScale(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        }
        matrix.postTranslate(bounds.left, bounds.top);
        matrix.postRotate(rotateAngle, bounds.centerX(), bounds.centerY());
        updateHandles();
    }

    private void updateHandles() {
        deleteRect.set(bounds.left - handleRadius, bounds.top - handleRadius, bounds.left + handleRadius, bounds.top + handleRadius);
        scaleRect.set(bounds.right - handleRadius, bounds.bottom - handleRadius, bounds.right + handleRadius, bounds.bottom + handleRadius);
        GeometryUtils.rotateRectAround(deleteRect, bounds.centerX(), bounds.centerY(), rotateAngle);
        GeometryUtils.rotateRectAround(scaleRect, bounds.centerX(), bounds.centerY(), rotateAngle);
    }
}
