/*
 * Abstract base for an item's placement: layer index, rectangle and whole-number rotation,
 * compared by value. setConfigWithBox reads these from an OverlayItem and setToBox writes them
 * back. Each direction builds a new WMRect, so the config and the box hold separate rectangle
 * objects.
 */
package com.dalvevel.cloudbrushcore.components.move_panel;

import androidx.annotation.Keep;

import java.util.Objects;

import app.overlay.GeometryUtils;
import app.overlay.OverlayItem;

@Keep
public abstract class WAMConfig {
    /**
     * 图层位置
     */
    public int zIndex;
    /**
     * 在画布上的矩阵位置信息
     */
    public WMRect rect;
    /**
     * 旋转角度
     */
    public int     rotateAngle;

    public WAMConfig() {
        this.rotateAngle = 0;
    }

    /**
     * Two null rects match and a single null does not; otherwise the four coordinates are compared
     * with ==.
     */
    private boolean rectEqual(WMRect rect) {
        if (this.rect == rect) {
            return true;
        }
        if (this.rect == null || rect == null) {
            return false;
        }
        return this.rect.x == rect.x &&
                this.rect.y == rect.y &&
                this.rect.width == rect.width &&
                this.rect.height == rect.height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WAMConfig)) return false;
        WAMConfig config = (WAMConfig) o;
        return zIndex == config.zIndex &&
                rotateAngle == config.rotateAngle &&
                rectEqual(config.rect);
    }

    @Override
    public int hashCode() {
        return Objects.hash(zIndex, rect, rotateAngle);
    }

    public WAMConfig(WAMConfig from) {
        zIndex = from.zIndex;
        rect = new WMRect(from.rect);
        rotateAngle = from.rotateAngle;
    }

    /**
     * The rotation passes through GeometryUtils.normalizeDegrees on the way in, while setToBox
     * writes it back as stored.
     */
    public void setConfigWithBox(OverlayItem<?> box) {
        zIndex = box.layer;
        rect = new WMRect(box.bounds);
        rotateAngle = GeometryUtils.normalizeDegrees(box.rotation);
    }

    public void setToBox(OverlayItem<?> box) {
        box.bounds = new WMRect(rect);
        box.layer = zIndex;
        box.rotation = rotateAngle;
    }
}
