/*
 * Draws one wallpaper box on a move stage. drawContent hands the box bounds and a bitmap supplier
 * to a PosterRenderer. drawSelection adds a stroke and the overlayBitmap icon on the two corner
 * handles. createConfig and applyConfig copy state to and from an OverlayConfig. getPaddedBounds
 * narrows the padded bounds to where the bitmap is fitted.
 */
package app.wallpaper;

import app.bitmap.PosterRenderer;

import app.overlay.OverlayConfig;
import app.overlay.OverlayItem;

import app.util.RectUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.dalvevel.cloudbrushcore.components.move_panel.WMRect;
import com.dalvevel.cloudbrushcore.components.move_panel.WMoveStage;
import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9PosConfig;

public class WallBox extends OverlayItem<OverlayConfig> {

    public D9PosConfig posConfig;
    public Bitmap overlayBitmap;
    public PosterRenderer renderer;

    @Override
    public OverlayConfig createConfig() {
        OverlayConfig config = new OverlayConfig();
        config.setConfigWithBox(this);
        return config;
    }

    @Override
    public void applyConfig(OverlayConfig overlayConfig) {
        // A null config leaves the box unchanged.
        if (overlayConfig == null) return;

        overlayConfig.setToBox(this);
    }

    /**
     * requiredSize is ignored; the renderer always gets the full inherited bitmap.
     */
    public final Bitmap getBitmap(Point requiredSize) {
        return bitmap;
    }

    @Override
    public void drawContent(WMoveStage<?, OverlayConfig> stage, Canvas canvas, Paint paint) {
        // Nothing is drawn unless both a renderer and a bitmap are present.
        if (renderer != null) {
            if (bitmap != null)
                renderer.drawAuto(canvas, bounds.toRectF(), this::getBitmap);
        }
    }

    @Override
    public void drawSelection(WMoveStage<?, OverlayConfig> stage, Canvas canvas, Paint paint) {
        // The selection is drawn only once both a bitmap and a posConfig exist. The handle icons
        // also need overlayBitmap.
        if (bitmap != null && posConfig != null) {
            drawStroke(stage, canvas, paint);

            if (overlayBitmap != null) {
                for (WMRect handle : getBottomRightHandles()) {
                    handle.zoom(12f / 13);
                    canvas.drawBitmap(overlayBitmap, null, handle.toRect(), paint);
                }
            }
        }
    }

    @Override
    public WMRect getPaddedBounds() {
        WMRect rect = super.getPaddedBounds();
        if (this.bitmap == null)
            return rect;

        // fitInsideRect only knows sizes, so its region is shifted to the rect's origin. The
        // negative inset then grows it by padding on every side. If no fit is found, the unfitted
        // bounds are kept.
        Rect region = RectUtils.fitInsideRect(bitmap.getWidth(), bitmap.getHeight(), rect.width, rect.height);
        if (region == null)
            return rect;
        region.offset(rect.x, rect.y);
        region.inset(-padding, -padding);
        rect.set(region);
        return rect;
    }

    /**
     * Returns the top-left and the bottom-right handle, and drawSelection puts an icon on each.
     */
    @Override
    public WMRect[] getBottomRightHandles() {
        return new WMRect[]{getTopLeftHandle(), getBottomRightHandle()};
    }
}
