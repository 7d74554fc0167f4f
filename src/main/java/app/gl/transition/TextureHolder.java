/*
 * Pairs a bitmap texture with its source bounds and the rectangle it is drawn into. updateBounds
 * fits drawRect to a view according to the scale type. The ready checks depend on the texture
 * having been uploaded. release drops the texture, so the holder reports not ready afterwards.
 */
package app.gl.transition;

import android.graphics.Rect;
import android.graphics.RectF;

import render.BitmapTexture;
import render.GlResource;
import render.Texture;
import app.util.RectUtils;
import util.ScaleType;

public class TextureHolder {
    public BitmapTexture texture;
    public Rect bounds = new Rect();
    public RectF drawRect = new RectF();
    public ScaleType scaleType = ScaleType.CENTER_CROP;

    public void updateBounds(RectF view) {
        // A null or empty view draws at the source bounds unchanged, just as FIT_CENTER does.
        if (view == null || view.width() <= 0.0f || view.height() <= 0.0f) {
            this.drawRect.set(this.bounds);
            return;
        }
        switch (this.scaleType) {
            case FIT_CENTER:
                this.drawRect.set(this.bounds);
                return;
            case CENTER_CROP:
            default:
                this.drawRect.set(RectUtils.centerCrop(null, this.bounds.width(), this.bounds.height(), view.width(), view.height()));
                return;
        }
    }

    public boolean isReady() {
        Texture texture = this.texture;
        return texture != null && texture.isUploaded();
    }

    public boolean recycleIfReady() {
        Texture texture = this.texture;
        if (texture != null) {
            // Uploads the texture when present, then reports whether it is uploaded.
            texture.upload();
        }
        return isReady();
    }

    public void release() {
        GlResource texture = this.texture;
        if (texture != null) {
            texture.release();
            this.texture = null;
        }
    }
}
