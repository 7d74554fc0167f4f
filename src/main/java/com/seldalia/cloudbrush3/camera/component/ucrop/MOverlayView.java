/*
 * Keeps one frame rectangle in view coordinates, lays it out centred whenever the view size or
 * target ratio changes, and draws a dimmed surround with a white border. In freestyle modes 1 and
 * 2, which behave the same here, one corner at a time can be dragged. Each layout, and each drag
 * once the finger lifts, hands a copy of the frame to the OnCropRectListener.
 */
package com.seldalia.cloudbrush3.camera.component.ucrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The crop frame drawn over the picture: the area outside the frame is dimmed. In freestyle mode
 * (1 or 2) the corners of the frame can be dragged; mode 0 keeps the frame fixed.
 */
public class MOverlayView extends View {

    public static final int FREESTYLE_CROP_MODE_DISABLE = 0;
    public static final int FREESTYLE_CROP_MODE_ENABLE = 1;
    public static final int FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH = 2;

    public interface OnCropRectListener {
        void onCropRectUpdated(RectF cropRect);
    }

    private final RectF cropRect = new RectF();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How close a touch must be to a corner to grab it: 24 dp.
     */
    private final float touchRadius;
    /**
     * Smallest side a drag may leave, 48 dp.
     */
    private final float minSize;
    private int freestyleCropMode = FREESTYLE_CROP_MODE_DISABLE;
    private float targetAspectRatio;
    /**
     * -1 while no corner is held, otherwise 0 top-left, 1 top-right, 2 bottom-right, 3
     * bottom-left.
     */
    private int movingCorner = -1;
    private float lastX, lastY;
    @Nullable
    private OnCropRectListener cropRectListener;

    public MOverlayView(Context context) {
        this(context, null);
    }

    public MOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 48 * density;
        dimPaint.setColor(0x88000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
    }

    public void setFreestyleCropMode(int mode) {
        this.freestyleCropMode = mode;
    }

    public int getFreestyleCropMode() {
        return freestyleCropMode;
    }

    public void setCropRectListener(@Nullable OnCropRectListener listener) {
        this.cropRectListener = listener;
    }

    public RectF getCropViewRect() {
        return cropRect;
    }

    /** Lays the frame out at the given width/height ratio, as large as fits with a margin. */
    public void setTargetAspectRatio(float ratio) {
        this.targetAspectRatio = ratio;
        layoutCropRect();
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutCropRect();
    }

    private void layoutCropRect() {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;
        // Margin is 5% of the shorter side, e.g. a 1080x1920 view gets 54 and an available area of
        // 972x1812.
        float margin = Math.min(w, h) * 0.05f;
        float aw = w - 2 * margin, ah = h - 2 * margin;
        // Ratio 0 takes the available area's own ratio, so the frame fills it.
        float ratio = targetAspectRatio > 0 ? targetAspectRatio : aw / ah;
        // Width first; if that is too tall, height is capped and width follows. In the example,
        // ratio 1 gives 972x972 at (54, 474) to (1026, 1446).
        float cw = aw, ch = cw / ratio;
        if (ch > ah) {
            ch = ah;
            cw = ch * ratio;
        }
        cropRect.set((w - cw) / 2f, (h - ch) / 2f, (w + cw) / 2f, (h + ch) / 2f);
        notifyCropRect();
        invalidate();
    }

    private void notifyCropRect() {
        // Sends a copy so the listener cannot change this frame.
        if (cropRectListener != null) cropRectListener.onCropRectUpdated(new RectF(cropRect));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) return;
        Path path = new Path();
        // EVEN_ODD makes the inner rectangle a hole, so only the outside is dimmed.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(path, dimPaint);
        canvas.drawRect(cropRect, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With mode 0 or no frame, touches are not consumed.
        if (freestyleCropMode == FREESTYLE_CROP_MODE_DISABLE || cropRect.isEmpty()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                movingCorner = findCorner(x, y);
                lastX = x;
                lastY = y;
                // The gesture is taken only if it starts on a corner.
                return movingCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (movingCorner < 0) return false;
                moveCorner(movingCorner, x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener hears of the frame once, at release, not on every move.
                if (movingCorner >= 0) notifyCropRect();
                movingCorner = -1;
                return true;
            default:
                // Other actions, such as a second finger, are consumed only while a corner is
                // held.
                return movingCorner >= 0;
        }
    }

    private int findCorner(float x, float y) {
        float[] xs = {cropRect.left, cropRect.right, cropRect.right, cropRect.left};
        float[] ys = {cropRect.top, cropRect.top, cropRect.bottom, cropRect.bottom};
        for (int i = 0; i < 4; i++) {
            // The first corner in range wins, in order 0 to 3.
            if (Math.hypot(x - xs[i], y - ys[i]) <= touchRadius) return i;
        }
        return -1;
    }

    private void moveCorner(int corner, float dx, float dy) {
        RectF r = new RectF(cropRect);
        if (corner == 0 || corner == 3) r.left += dx;
        else r.right += dx;
        if (corner == 0 || corner == 1) r.top += dy;
        else r.bottom += dy;
        // Clamps to the view, then drops the whole step if either side would fall below minSize,
        // so the frame stops shrinking instead of inverting; no ratio is kept.
        r.left = Math.max(0, r.left);
        r.top = Math.max(0, r.top);
        r.right = Math.min(getWidth(), r.right);
        r.bottom = Math.min(getHeight(), r.bottom);
        if (r.width() >= minSize && r.height() >= minSize) cropRect.set(r);
    }
}
