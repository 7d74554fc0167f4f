/*
 * Font edit panel variant that starts with a stroke color of -16777216, which as a packed ARGB int
 * is opaque black (Color.BLACK). It supplies four tool icons, each getter calling
 * BitmapUtils.decodeResource on its drawable with the panel's activity.
 */
package app.panel;

import app.font.FontEditPanel;
import app.font.FontItem;
import app.font.FontItemConfig;
import app.util.BitmapUtils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dalvevel.cloudbrushcore.components.move_panel.WMoveStage;
import com.seldalia.cloudbrush3.R;

public class DarkIconProvider extends FontEditPanel {
    public DarkIconProvider(Activity activity, WMoveStage<FontItem, FontItemConfig> stage) {
        super(activity, stage);
        strokeColor = -16777216;
    }

    public Bitmap getPenIcon() {
        return BitmapUtils.decodeResource(activity, R.drawable.font_panel_pen);
    }

    public Bitmap getEraserIcon() {
        return BitmapUtils.decodeResource(activity, R.drawable.font_panel_erase);
    }

    public Bitmap getFillIcon() {
        return BitmapUtils.decodeResource(activity, R.drawable.font_panel_bucket);
    }

    public Bitmap getPickerIcon() {
        return BitmapUtils.decodeResource(activity, R.drawable.font_panel_dropper);
    }
}
