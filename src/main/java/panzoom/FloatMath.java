package panzoom;

import app.util.Easing;

/**
 * Float comparisons and eased interpolation for the pan/zoom animations.
 */
public final class FloatMath {
    public static final float EPSILON = 1e-4f;

    private FloatMath() {
    }

    public static boolean equalsApprox(float a, float b) {
        return equalsWithin(a, b, EPSILON);
    }

    public static boolean equalsWithin(float a, float b, float tolerance) {
        return Math.abs(a - b) <= tolerance;
    }

    /**
     * Maps value from [xo, xf] to [yo, yf] with an Easing.TYPE_* curve; value is clamped to the
     * input range, so the end of an animation lands exactly on yf.
     */
    public static float interpolate(float value, float xo, float xf, float yo, float yf, int easing) {
        float v = Math.max(Math.min(value, Math.max(xo, xf)), Math.min(xo, xf));
        return Easing.interpolateEased(v, xo, xf, yo, yf, easing);
    }
}
