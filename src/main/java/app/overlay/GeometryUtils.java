/*
 * Static helpers for overlay geometry: converting between pixels and density-independent pixels,
 * wrapping angles into [0, 360), hit-testing rectangles, and vector length, dot product, cross
 * product and angles, each given for both the integer and float point types.
 */
package app.overlay;

import android.content.Context;
import android.util.TypedValue;

import com.dalvevel.cloudbrushcore.components.move_panel.WMPoint;
import com.dalvevel.cloudbrushcore.components.move_panel.WMPointF;
import com.dalvevel.cloudbrushcore.components.move_panel.WMRect;

/**
 * 几何工具类
 */
public final class GeometryUtils {

    public static float pxToDp(Context context, int px) {
        // Divides by display density, e.g. 300 px at density 2.0 gives 150 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int normalizeDegrees(float degrees) {
        // Rounds first, then the double modulo maps negatives into range: -90.4 rounds to -90, -90
        // % 360 is -90, plus 360 is 270.
        return ((Math.round(degrees) % 360) + 360) % 360;
    }

    public static boolean containsPoint(double pX, double pY, WMRect area) {
        if (area == null) return false;
        // Edges count as inside, including x + width and y + height; a null area never contains
        // the point.
        return pX >= area.x && pX <= ((float) area.x + area.width)
            && pY >= area.y && pY <= ((float) area.y + area.height);
    }

    public static boolean containsPoint(double pX, double pY, WMRect[] areas) {
        // True as soon as any area contains the point; an empty array gives false.
        for (WMRect area : areas) {
            if (containsPoint(pX, pY, area)) return true;
        }
        return false;
    }

    public static float length(WMPoint v) {
        return (float) Math.sqrt(v.x * v.x + v.y * v.y);
    }

    public static float length(WMPointF v) {
        return (float) Math.sqrt(v.x * v.x + v.y * v.y);
    }

    public static float dot(WMPoint v1, WMPoint v2) {
        return v1.x * v2.x + v1.y * v2.y;
    }

    public static float dot(WMPointF v1, WMPointF v2) {
        return v1.x * v2.x + v1.y * v2.y;
    }

    public static float angleBetween(WMPoint v1, WMPoint v2) {
        float len1 = length(v1);
        float len2 = length(v2);
        float len = len1 * len2;
        // A zero-length vector leaves the angle undefined, so 0 is returned instead of dividing by
        // zero.
        if (len == 0) return 0f;
        float dot = dot(v1, v2);
        float a = dot / len;
        // Limit 范围 防止 NaN
        if (a >= 1.0f) a = 1.0f;
        if (a <= -1.0f) a = -1.0f;
        // The result is in radians, from 0 to pi.
        return (float) Math.acos(a);
    }

    public static float angleBetween(WMPointF v1, WMPointF v2) {
        float len1 = length(v1);
        float len2 = length(v2);
        float len = len1 * len2;
        if (len == 0) return 0f;
        float dot = dot(v1, v2);
        float a = dot / len;
        // Limit 范围 防止 NaN
        if (a >= 1.0f) a = 1.0f;
        if (a <= -1.0f) a = -1.0f;
        return (float) Math.acos(a);
    }

    public static float cross(WMPointF v1, WMPointF v2) {
        // Z component of the 2D cross product; its sign tells which side v2 lies on, e.g. (1,0)
        // and (0,1) give 1.
        return v1.x * v2.y - v2.x * v1.y;
    }

    public static float cross(WMPoint v1, WMPoint v2) {
        return v1.x * v2.y - v2.x * v1.y;
    }

    public static float signedAngleDegrees(WMPoint v1, WMPoint v2) {
        float angle = angleBetween(v1, v2);
        float sign = cross(v1, v2);
        // The unsigned angle takes the cross product's sign and is converted to degrees: (1,0) to
        // (0,-1) is pi/2 with cross -1, so -90.
        if (sign < 0) angle = -angle;
        angle = (float) (angle * 180 / Math.PI);
        return angle;
    }

    public static float signedAngleDegrees(WMPointF v1, WMPointF v2) {
        float angle = angleBetween(v1, v2);
        float sign = cross(v1, v2);
        if (sign < 0) angle = -angle;
        angle = (float) (angle * 180 / Math.PI);
        return angle;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float normalizeAngle(float degrees) {
        // Keeps the fraction, unlike normalizeDegrees: -30 gives 330 and 370.5 gives 10.5.
        return ((degrees % 360f) + 360f) % 360f;
    }
}
