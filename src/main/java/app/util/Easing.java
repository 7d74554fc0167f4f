package app.util;

import androidx.annotation.Nullable;

/**
 * Applies interpolation or easing functions for values and sequences.
 */
@SuppressWarnings("unused")
public final class Easing
{
    // Easing/interpolation types
    public static final int TYPE_LINEAR = 1;
    public static final int TYPE_EASE_IN_QUAD = 2;
    public static final int TYPE_EASE_OUT_QUAD = 3;
    public static final int TYPE_EASE_IN_OUT_QUAD = 4;
    public static final int TYPE_EASE_IN_CUBIC = 5;
    public static final int TYPE_EASE_OUT_CUBIC = 6;
    public static final int TYPE_EASE_IN_OUT_CUBIC = 7;
    public static final int TYPE_EASE_IN_QUART = 8;
    public static final int TYPE_EASE_OUT_QUART = 9;
    public static final int TYPE_EASE_IN_OUT_QUART = 10;

    /**
     * Simply maps the argument value from the starting interval to the ending interval
     * using a default linear interpolation and returns the result.
     * @param value the current value (generally the time value)
     * @param xo the starting value
     * @param xf the ending value
     * @param yo the starting output
     * @param yf the ending output
     * @return a number in the output range if the corresponding starting values are valid
     */
    public static float interpolate(float value, float xo, float xf, float yo, float yf) {
        // An empty output range returns yf without touching the input span.
        if (yf == yo) return yf;
        return interpolateEased(value, xo, xf, yo, yf, Easing.TYPE_LINEAR);
    }

    /**
     * Simply maps the argument value from the starting interval to the ending interval
     * using the specified easing function and returns the result.
     * @param value the current value (generally the time value)
     * @param xo the starting value
     * @param xf the ending value
     * @param yo the starting output
     * @param yf the ending output
     * @param easing the easing type identifier (e.g. Easing.TYPE_*)
     * @return a number in the output range if the corresponding starting values are valid
     */
    public static float interpolateEased(
            float value, float xo, float xf, float yo, float yf, int easing)
    {
        // These locals are passed to applyEasing as its c (change) and d (duration), so local b is
        // the output span and local c is the input span.
        float t = (value - xo), b = (yf - yo), c = (xf - xo);
        // A zero input span would divide by zero in every easing, so it is answered with yf before
        // any division.
        if (b == 0 || c == 0)
            return yf;
        // Returns yo exactly at the start instead of a computed value. Values outside xo..xf are
        // not clamped here, so linear extrapolates.
        if (t == 0) // at the start: starting output
            return yo;
        return applyEasing(t, yo, b, c, easing);
    };

    /**
     * Performs linear interpolation between each x,y pair of keyframes.
     * @param value the value to map between keys
     * @param xf the value keys, in terms of starting output
     * @param yf the value keys, in terms of ending output
     * @return the eased value between the two corresponding keyframes
     * @see interpolateKeyedEased(float, float[], float[], int[])
     */
    public static float interpolateKeyed(float value, float[] xf, float[] yf) {
        return interpolateKeyedEased(value, xf, yf, null);
    }

    /**
     * Performs interpolation between each x,y pair of keyframes.
     * Pairs without a corresponding easing value use linear interpolation.
     * @param value the value to map between keys
     * @param xf the value keys, in terms of starting output
     * @param yf the value keys, in terms of ending output
     * @param easings the corresponding easing values, or null for linear (Easing.TYPE_LINEAR)
     * @return the eased value between the two corresponding keyframes
     */
    public static float interpolateKeyedEased(float value, float[] xf, float[] yf, @Nullable int[] easings) {
        // Preconditions: xf is non-empty and ascending, and yf has at least xf.length entries.
        int lastIndex = xf.length - 1;
        // Out of bounds: Clamp to last/first
        if (value <= xf[0]) return yf[0];
        if (value >= xf[lastIndex]) return yf[lastIndex];
        // In bounds: Interpolate the nearest pair
        int xfIndex, xfNext;
        // Finds the first key >= value. The clamps above guarantee it lies at index 1 or later, so
        // stepping back one gives a valid segment start.
        for (xfIndex = 0, xfNext = -1; xfIndex < xf.length; ++xfIndex) {
            if (xf[xfIndex] >= value) {
                xfNext = xfIndex;
                xfIndex--;
                break;
            }
        }
        // easings[i] applies to the segment from key i to key i+1. Segments past the end of a
        // shorter array are linear.
        int easing = (easings != null && easings.length > xfIndex) ? easings[xfIndex] : TYPE_LINEAR;
        // With xf {0,10,20}, yf {0,100,0} and value 15, the segment is 1..2 and linear gives 50.
        return interpolateEased(value, xf[xfIndex], xf[xfNext], yf[xfIndex], yf[xfNext], easing);
    }

    // Easing functions: t = elapsed, b = start, c = change, d = duration
    public static float easeInCubic(    float t, float b, float c, float d) { t /= d; return          c*t*t*t + b; }
    /**
     * Dividing by d/2 maps time onto 0..2. The first half uses the ease-in curve, and the second
     * half is shifted by 2 to start at b + c/2.
     */
    public static float easeInOutCubic( float t, float b, float c, float d) { t /= d/2; if (t < 1) return c/2*t*t*t + b; t -= 2; return c/2*(t*t*t + 2) + b; }
    /**
     * After t--, the second half runs from b + c/2 at t=0 to b + c at t=1.
     */
    public static float easeInOutQuad(  float t, float b, float c, float d) { t /= d/2; if (t < 1) return c/2*t*t + b; t--; return -c/2*(t*(t-2) - 1) + b; }
    public static float easeInOutQuart( float t, float b, float c, float d) { t /= d/2; if (t < 1) return c/2*t*t*t*t + b; t -= 2; return -c/2*(t*t*t*t - 2) + b; }
    public static float easeInQuad(     float t, float b, float c, float d) { t /= d; return          c*t*t + b; }
    public static float easeInQuart(    float t, float b, float c, float d) { t /= d; return          c*t*t*t*t + b; }
    /**
     * t runs from -1 to 0, so the curve starts at b and ends at b + c.
     */
    public static float easeOutCubic(   float t, float b, float c, float d) { t = t/d - 1; return  c*(t*t*t + 1) + b; }
    public static float easeOutQuad(    float t, float b, float c, float d) { t /= d; return         -c*t*(t-2) + b; }
    public static float easeOutQuart(   float t, float b, float c, float d) { t = t/d - 1; return -c*(t*t*t*t - 1) + b; }

    /**
     * Unknown easing identifiers fall through to linear.
     */
    public static float applyEasing(float t, float b, float c, float d, int easing) {
        switch (easing) {
            case TYPE_EASE_IN_QUAD: return easeInQuad(t,b,c,d);
            case TYPE_EASE_OUT_QUAD: return easeOutQuad(t,b,c,d);
            case TYPE_EASE_IN_OUT_QUAD: return easeInOutQuad(t,b,c,d);
            case TYPE_EASE_IN_CUBIC: return easeInCubic(t,b,c,d);
            case TYPE_EASE_OUT_CUBIC: return easeOutCubic(t,b,c,d);
            case TYPE_EASE_IN_OUT_CUBIC: return easeInOutCubic(t,b,c,d);
            case TYPE_EASE_IN_QUART: return easeInQuart(t,b,c,d);
            case TYPE_EASE_OUT_QUART: return easeOutQuart(t,b,c,d);
            case TYPE_EASE_IN_OUT_QUART: return easeInOutQuart(t,b,c,d);
            case Easing.TYPE_LINEAR: default: return linear(t,b,c,d);
        }
    }

    /**
     * There is no zero check. Calls through interpolateEased always pass a nonzero total.
     */
    public static float ratio(float value, float total) {
        return value / total;
    }

    public static float linear(float t, float b, float c, float d) {
        return b + c * ratio(t,d);
    }
};
