package panzoom;

import com.dalvevel.cloudbrushcore.components.WPanView.WImagePan;

/**
 * Passes the size of each bitmap set on a WImagePan's image view on to the pan view as its image
 * size, so the fit matrix follows the picture.
 */
public class GestureListener implements WImagePan.NotifyingImageView.OnSizeChangedListener {
    private final PanZoomView panView;

    public GestureListener(PanZoomView panView) {
        this.panView = panView;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        panView.setImageSize(width, height);
    }
}
