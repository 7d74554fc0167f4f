/*
 * Float counterpart of WMRect: a rectangle held as origin plus size, with chained in-place move,
 * set and scale operations and conversions from and to Android Rect and RectF. Values are kept
 * unrounded; only toRect rounds, to produce integer edges. equals compares the four floats with
 * ==, and hashCode hashes the same four values.
 */
package com.dalvevel.cloudbrushcore.components.move_panel;

import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.Keep;

import java.util.Objects;

/** Float Rect */
@Keep
public class WMRectF {

    public float x, y;
    public float width, height;

    public WMRectF() {
    }

    public WMRectF(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    /**
     * A null source leaves all fields at 0.
     */
    public WMRectF(WMRectF r) {
        if (r == null) {
            return;
        }

        set(r.x, r.y, r.width, r.height);
    }

    /**
     * Copies an integer rectangle; each int widens to float.
     */
    public WMRectF(WMRect r) {
        if (r == null) {
            return;
        }

        set(r.x, r.y, r.width, r.height);
    }

    public WMRectF move(float dx, float dy) {
        x += dx;
        y += dy;
        return this;
    }

    public WMRectF moveTo(float newX, float newY) {
        x = newX;
        y = newY;
        return this;
    }

    /**
     * Exact half, unlike WMRect, which rounds.
     */
    public float halfW() {
        return width / 2.0f;
    }

    public float halfH() {
        return height / 2.0f;
    }

    public float right() {
        return x + width;
    }

    public float bottom() {
        return y + height;
    }

    public float centerX() {
        return x + halfW();
    }

    public float centerY() {
        return y + halfH();
    }

    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void set(Rect r) {
        if (r == null) {
            return;
        }

        set(r.left, r.top, r.width(), r.height());
    }

    public void set(RectF r) {
        if (r == null) {
            return;
        }

        set(r.left, r.top, r.width(), r.height());
    }

    /**
     * Each edge is rounded separately rather than the size, e.g. x 0.4 and width 0.4 give left 0
     * and right round(0.8) = 1, a Rect 1 px wide.
     */
    public Rect toRect() {
        return new Rect(Math.round(x), Math.round(y), Math.round(x + width), Math.round(y + height));
    }

    public RectF toRectF() {
        return new RectF(x, y, x + width, y + height);
    }

    public WMRectF zoom(float scale) {
        return zoom(scale, scale);
    }

    public WMRectF zoom(float scaleX, float scaleY) {
        return scale(scaleX, scaleY, centerX(), centerY());
    }

    /**
     * Same pivot formula as WMRect.scale without rounding; e.g. x 10, width 20 zoomed by 0.5
     * around center 20 gives width 10 and x (10 - 20) * 0.5 + 20 = 15.
     */
    public WMRectF scale(float scaleX, float scaleY, float px, float py) {
        if (scaleX == 1 && scaleY == 1) {
            return this;
        }
        width *= scaleX;
        height *= scaleY;
        x = (x - px) * scaleX + px;
        y = (y - py) * scaleY + py;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WMRectF)) return false;
        WMRectF rectF = (WMRectF) o;
        // Exact float comparison, so values that differ only by rounding error are unequal.
        return x == rectF.x &&
                y == rectF.y &&
                width == rectF.width &&
                height == rectF.height;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, width, height);
    }
}
