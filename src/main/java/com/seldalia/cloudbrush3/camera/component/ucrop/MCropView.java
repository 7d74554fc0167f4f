package com.seldalia.cloudbrush3.camera.component.ucrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * The crop screen area: the picture (MGestureCropImageView) with the crop frame (MOverlayView)
 * over it.
 */
public class MCropView extends FrameLayout {

    private final MGestureCropImageView cropImageView;
    private final MOverlayView overlayView;

    public MCropView(Context context) {
        this(context, null);
    }

    public MCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new MGestureCropImageView(context);
        overlayView = new MOverlayView(context);
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayView.setCropRectListener(cropImageView::setCropRect);
        cropImageView.setAspectRatioListener(overlayView::setTargetAspectRatio);
    }

    public MGestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public MOverlayView getOverlayView() {
        return overlayView;
    }

    /** Called when the user starts to move the picture (before it changes). */
    public void setOnPicWillChangeListener(@Nullable Runnable listener) {
        cropImageView.setTouchStartListener(listener);
    }

    /** Back to the picture's own ratio, frame laid out anew, picture fitted. */
    public void reset() {
        cropImageView.setTargetAspectRatio(0);
        // Setting the picture again turns it back to 0° and fits it to the new frame.
        cropImageView.setImageBitmap(cropImageView.getViewBitmap());
    }
}
