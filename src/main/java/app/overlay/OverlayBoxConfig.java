package app.overlay;

import com.dalvevel.cloudbrushcore.components.move_panel.WAMConfig;

/**
 * Placement of an OverlayBox plus its text and background colour.
 */
public class OverlayBoxConfig extends WAMConfig {
    public String text;
    public int backgroundColor;

    @Override
    public void setConfigWithBox(OverlayItem<?> box) {
        super.setConfigWithBox(box);
        this.text = box.text;
        this.backgroundColor = box.backgroundColor;
    }
}
