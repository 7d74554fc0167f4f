package app.overlay;

import android.app.Activity;

import com.dalvevel.cloudbrushcore.components.move_panel.AbstractMovePanel;
import com.dalvevel.cloudbrushcore.components.move_panel.WMoveStage;

/**
 * Ties the generic move panel to OverlayBox items configured through OverlayBoxConfig.
 */
public class OverlayPanel extends AbstractMovePanel<OverlayBox, OverlayBoxConfig> {

    public OverlayPanel(Activity act, WMoveStage<OverlayBox, OverlayBoxConfig> stage) {
        super(act, stage);
    }

    @Override
    public OverlayBox createBox() {
        return new OverlayBox();
    }
}
