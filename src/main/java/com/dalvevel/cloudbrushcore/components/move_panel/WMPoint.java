/*
 * Integer point that can be compared, hashed and rotated in place about a float center.
 */
package com.dalvevel.cloudbrushcore.components.move_panel;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public class WMPoint {
    public int x;
    public int y;

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public WMPoint() { }

    public WMPoint(WMPoint from) {
        // A null source leaves the point at (0, 0).
        if (from == null) return;
        set(from.x, from.y);
    }

    public WMPoint(int x, int y) {
        set(x, y);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof WMPoint)) return false;
        WMPoint otherPoint = (WMPoint) obj;
        return this.x == otherPoint.x && this.y == otherPoint.y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }

    /**
     * Rotates in place by rad radians and returns this for chaining. The offset from the center is
     * rounded to integers before rotating and the result is rounded again, so repeated small
     * rotations can drift. Example: (10,0) rotated by π/2 about (0,0) gives (0,10).
     */
    public WMPoint rotate(double rad, float cx, float cy) {
        int tempX = Math.round(x - cx);
        int tempY = Math.round(y - cy);
        x = (int) Math.round(tempX * Math.cos(rad) - tempY * Math.sin(rad) + cx);
        y = (int) Math.round(tempX * Math.sin(rad) + tempY * Math.cos(rad) + cy);
        return this;
    }
}
