/*
 * Stacks a zoomable ImageViewTouch under a StickerLayerView on the sticker background and forwards
 * the image's pan and pinch events to the layer, so placed stickers follow the image.
 */
package com.seldalia.cloudbrush3.camera.view.StickerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;
import com.seldalia.cloudbrush3.R;

/**
 * 印章编辑专用
 */
public class BitmapStickerIV extends FrameLayout {

    public final ImageViewTouch imageView;
    public final StickerLayerView bitmapSticker;

    public BitmapStickerIV(@NonNull Context context) {
        this(context, null);
    }

    public BitmapStickerIV(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.bg_sticker);
        imageView = new ImageViewTouch(context);
        addView(imageView);
        // Added second, so it draws above the image and is offered touches first.
        bitmapSticker = new StickerLayerView(context);
        addView(bitmapSticker);
        imageView.setOnPostTranslateListener(bitmapSticker::moveItems);
        imageView.setOnPostScaleListener(this::onScaled);
    }

    /**
     * Only the pivot and the incremental factor are passed on; the absolute scale is not used.
     */
    public void onScaled(float scale, float x, float y, float scaleFactor) {
        bitmapSticker.transformItems(x, y, scaleFactor);
    }

    public ImageViewTouch getImageView() {
        return imageView;
    }

    public StickerLayerView getBitmapStickerView() {
        return bitmapSticker;
    }
}
