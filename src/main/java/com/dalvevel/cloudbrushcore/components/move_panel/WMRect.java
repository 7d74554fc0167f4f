/*
 * Integer rectangle stored as origin plus size, with move, set and scale operations that change
 * this instance in place and return it for chaining, plus conversions to and from the Android Rect
 * and RectF edge forms. Float inputs, including WMRectF copies, float moves and scale results, are
 * rounded with Math.round, so each step lands on whole pixels. Equality and hash codes use all
 * four fields together.
 */
package com.dalvevel.cloudbrushcore.components.move_panel;

import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.Keep;

import java.util.Objects;

/** Integer Rect */
@Keep
public class WMRect {

    /**
     * Left and top edge; right and bottom are derived as x + width and y + height rather than
     * stored.
     */
    public int x, y;
    public int width, height;

    public WMRect() {
    }

    public WMRect(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    /**
     * A null source leaves every field at zero.
     */
    public WMRect(WMRect r) {
        if (r == null) {
            return;
        }

        set(r.x, r.y, r.width, r.height);
    }

    public WMRect(WMRectF r) {
        if (r == null) {
            return;
        }

        set(r.x, r.y, r.width, r.height);
    }

    public WMRect move(int dx, int dy) {
        x += dx;
        y += dy;
        return this;
    }

    public WMRect moveTo(int newX, int newY) {
        x = newX;
        y = newY;
        return this;
    }

    public WMRect move(float dx, float dy) {
        // Each delta is rounded on its own, so moving by 0.4 twice leaves the position unchanged.
        x += Math.round(dx);
        y += Math.round(dy);
        return this;
    }

    public int halfW() {
        // Half of an odd width rounds up, so width 5 gives 3 and centerX returns x + 3.
        return Math.round(width / 2.0f);
    }

    public int halfH() {
        return Math.round(height / 2.0f);
    }

    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }

    public int centerX() {
        return x + halfW();
    }

    public int centerY() {
        return y + halfH();
    }

    public void set(int x, int y, int width, int height) {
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

    /**
     * Goes through the float overload, which rounds left, top and the computed width and height
     * separately.
     */
    public void set(RectF r) {
        if (r == null) {
            return;
        }

        set(r.left, r.top, r.width(), r.height());
    }

    public void set(float x, float y, float width, float height) {
        this.x = Math.round(x);
        this.y = Math.round(y);
        this.width = Math.round(width);
        this.height = Math.round(height);
    }

    /**
     * Rect and RectF take left, top, right, bottom, so the size is turned back into edges.
     */
    public Rect toRect() {
        return new Rect(x, y, x + width, y + height);
    }

    public RectF toRectF() {
        return new RectF(x, y, x + width, y + height);
    }

    public WMRect zoom(float scale) {
        return zoom(scale, scale);
    }

    public WMRect zoom(float scaleX, float scaleY) {
        // Zooms about the current center, which halfW and halfH have already rounded.
        return scale(scaleX, scaleY, centerX(), centerY());
    }

    /**
     * Scales the size and the corner's offset from the pivot so the pivot stays put; e.g. x 10,
     * width 20, pivot 20, scale 2 gives width 40 and x (10 - 20) * 2 + 20 = 0. Factors of exactly
     * 1 return early, so no rounding is applied.
     */
    public WMRect scale(float scaleX, float scaleY, float px, float py) {
        if (scaleX == 1 && scaleY == 1) {
            return this;
        }
        width = Math.round(width * scaleX);
        height = Math.round(height * scaleY);
        x = Math.round((x - px) * scaleX + px);
        y = Math.round((y - py) * scaleY + py);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null and accepts subclasses.
        if (!(o instanceof WMRect)) return false;
        WMRect rect = (WMRect) o;
        return x == rect.x &&
                y == rect.y &&
                width == rect.width &&
                height == rect.height;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, width, height);
    }

}
