package app.overlay;

public class OverlayBox extends OverlayItem<InsetMath> {

    @Override
    public InsetMath createConfig() {
        InsetMath config = new InsetMath();
        config.setConfigWithBox(this);
        return config;
    }

    @Override
    public void applyConfig(InsetMath config) {
        // A null config leaves the box unchanged.
        if (config == null) {
            return;
        }
        config.setToBox(this);
        // Text and background are copied after setToBox returns.
        this.text = config.text;
        this.backgroundColor = config.backgroundColor;
    }
}
