package sticker;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Small geometry helpers of the sticker views.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    /** Turns the point about (cx, cy) by degrees (clockwise on screen), in place. */
    public static void rotatePoint(Point p, float cx, float cy, float degrees) {
        float[] r = rotate(p.x, p.y, cx, cy, degrees);
        p.set(Math.round(r[0]), Math.round(r[1]));
    }

    public static void rotatePoint(PointF p, float cx, float cy, float degrees) {
        float[] r = rotate(p.x, p.y, cx, cy, degrees);
        p.set(r[0], r[1]);
    }

    /** Scales the rect about its centre, in place. */
    public static void scaleRect(RectF rect, float scale) {
        float cx = rect.centerX(), cy = rect.centerY();
        float hw = rect.width() * scale / 2f, hh = rect.height() * scale / 2f;
        rect.set(cx - hw, cy - hh, cx + hw, cy + hh);
    }

    /**
     * Stacks one text line under the block in out: the block widens to the widest line (plus
     * gap) and grows by lineHeight.
     */
    public static void appendLine(Rect out, Rect line, int gap, int lineHeight) {
        out.right = Math.max(out.right, out.left + line.width() + gap);
        out.bottom += lineHeight;
    }

    /** Same as {@link #appendLine}. */
    public static void appendRect(Rect out, Rect line, int gap, int lineSpace) {
        appendLine(out, line, gap, lineSpace);
    }

    /** Moves the rect so that its centre turns about (cx, cy) by degrees; its size is kept. */
    public static void rotateRectAround(RectF rect, float cx, float cy, float degrees) {
        float[] r = rotate(rect.centerX(), rect.centerY(), cx, cy, degrees);
        rect.offset(r[0] - rect.centerX(), r[1] - rect.centerY());
    }

    private static float[] rotate(float x, float y, float cx, float cy, float degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        float dx = x - cx, dy = y - cy;
        return new float[]{(float) (cx + dx * cos - dy * sin), (float) (cy + dx * sin + dy * cos)};
    }
}
