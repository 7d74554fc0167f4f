package util;

public class MathUtils {

    /** Maps value linearly from inLow..inHigh onto outLow..outHigh, without clamping. */
    public static float mapRange(float value, float inLow, float inHigh, float outLow, float outHigh) {
        return outLow + (value - inLow) * (outHigh - outLow) / (inHigh - inLow);
    }
}
