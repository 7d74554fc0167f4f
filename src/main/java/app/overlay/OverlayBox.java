/*
 * Overlay item that snapshots and restores its state through OverlayBoxConfig, copying text and
 * background color on restore.
 */
package app.overlay;

public class OverlayBox extends OverlayItem<OverlayBoxConfig> {

    @Override
    public OverlayBoxConfig createConfig() {
        OverlayBoxConfig config = new OverlayBoxConfig();
        config.setConfigWithBox(this);
        return config;
    }

    @Override
    public void applyConfig(OverlayBoxConfig config) {
        // A null config leaves the box unchanged.
        if (config == null) {
            return;
        }
        config.setToBox(this);
        this.text = config.text;
        this.backgroundColor = config.backgroundColor;
    }
}
