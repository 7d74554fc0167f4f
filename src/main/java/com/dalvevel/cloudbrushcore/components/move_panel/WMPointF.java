/*
 * Float point with value equality, hashing and in-place rotation about a center.
 */
package com.dalvevel.cloudbrushcore.components.move_panel;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public class WMPointF {
    public float x;
    public float y;

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public WMPointF() { }

    public WMPointF(WMPointF from) {
        // A null source leaves the point at (0, 0).
        if (from == null) return;
        set(from.x, from.y);
    }

    public WMPointF(float x, float y) {
        set(x, y);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof WMPointF)) return false;
        WMPointF otherPoint = (WMPointF) obj;
        // Float.compare makes NaN equal to NaN and 0.0 different from -0.0, which matches the
        // boxed Float hashing in hashCode.
        return Float.compare(otherPoint.x, x) == 0 && Float.compare(otherPoint.y, y) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }

    /**
     * Rotates in place without rounding and returns this. Results are computed in double and cast
     * to float, so (10,0) rotated by π/2 about (0,0) gives an x near 6e-16 rather than exactly 0.
     */
    public WMPointF rotate(double rad, float cx, float cy) {
        float tempX = x - cx;
        float tempY = y - cy;
        x = (float) (tempX * Math.cos(rad) - tempY * Math.sin(rad) + cx);
        y = (float) (tempX * Math.sin(rad) + tempY * Math.cos(rad) + cy);
        return this;
    }
}
