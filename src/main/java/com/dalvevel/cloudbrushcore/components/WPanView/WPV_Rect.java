/*
 * Float rectangle kept as top-left corner plus width and height, with right and bottom found by
 * addition and conversions to Android's Rect and RectF.
 */
package com.dalvevel.cloudbrushcore.components.WPanView;

import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;

@Keep
public class WPV_Rect {
    public float x;
    public float y;
    public float width;
    public float height;

    public WPV_Rect() { }
    public WPV_Rect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public WPV_Rect(WPV_Rect rect) {
        this(rect.x, rect.y, rect.width, rect.height);
    }

    public float bottom() {
        return y + height;
    }

    public float right() {
        return x + width;
    }

    /**
     * Rounds each edge on its own rather than the size, so the integer width can differ from the
     * float one. For example, x 0.4 with width 1.2 gives left 0 and right round(1.6) = 2, a width
     * of 2.
     */
    public Rect toRect() {
        return new Rect(Math.round(x), Math.round(y), Math.round(x + width), Math.round(y + height));
    }

    public RectF toRectF() {
        return new RectF(x, y, x + width, y + height);
    }

    @NonNull
    @Override
    public String toString() {
        return "WPV_Rect{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
