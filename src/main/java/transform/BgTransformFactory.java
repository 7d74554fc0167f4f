package transform;

import androidx.annotation.Nullable;

import com.seldalia.cloudbrush3.camera.bean.CameraItem;

import transform2.ChangeBackgroundTransformation;

/**
 * Builds the "change background" transformation from the chosen background and ink colours.
 */
public final class BgTransformFactory {

    private BgTransformFactory() {
    }

    /**
     * Returns null when there is no background and the ink keeps its own colour (nothing to do).
     * Otherwise the ink takes fg's colour (or keeps its own), and the paper takes bg's colour or
     * texture (no bg: the paper is made transparent). The bitmap of a texture background is bound
     * later by BrushPresets.bindBitmap.
     */
    @Nullable
    public static ChangeBackgroundTransformation create(@Nullable CameraItem bg, @Nullable CameraItem fg, int threshold) {
        if (bg == null && (fg == null || fg.isUseOwnColor())) {
            return null;
        }
        int inkColor = fg == null ? CameraItem.ORIGIN_COLOR : fg.color;
        return new ChangeBackgroundTransformation(inkColor, bg == null ? null : bg.getInsetBean(), 7, 2, threshold, -1);
    }
}
