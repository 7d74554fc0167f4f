/*
 * Stacks an ImageViewTouch with a StickerTextView over a background drawable, and exposes both
 * views so TextStickerCtrView.bind can wire them up. Children are drawn in the order they are
 * added, so the text sticker is drawn above the image.
 */
package com.seldalia.cloudbrush3.camera.view.StickerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;
import com.seldalia.cloudbrush3.R;

public class TextStickerIV extends FrameLayout {
    public ImageViewTouch imageView;
    public StickerTextView textStickerView;

    public TextStickerIV(@NonNull Context context) {
        this(context, null);
    }

    public ImageViewTouch getImageView() {
        return imageView;
    }

    public StickerTextView getTextStickerView() {
        return textStickerView;
    }

    public TextStickerIV(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundResource(R.drawable.wb_alpha_grid_bg);
        imageView = new ImageViewTouch(context);
        this.addView(imageView);
        textStickerView = new StickerTextView(context);
        this.addView(textStickerView);
    }
}
