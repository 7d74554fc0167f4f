/*
 * Draws one wallpaper cell. setModel stores the item and starts a Glide center-crop load of its
 * poster, or a load of null when the model is cleared. onDraw paints the item's preview first, so
 * any bitmap the image view then draws sits on top of it.
 */
package com.seldalia.cloudbrush3.camera.view.BgWall;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.wallpaper.PictureItem;
import app.wallpaper.WallpaperLoader;

public class BgWallCell extends AppCompatImageView {

    public final Context context;
    public PictureItem model;

    public BgWallCell(@NonNull Context context) {
        this(context, null);
    }

    public BgWallCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PictureItem getModel() {
        return model;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no model only the image view's own bitmap is drawn, such as the blurred background
        // the adapter loads.
        if (model != null) {
            WallpaperLoader.drawPreview(canvas, model);
        }
        super.onDraw(canvas);
    }

    public void setModel(@Nullable PictureItem model) {
        this.model = model;
        String src = null;
        if (model != null) {
            src = model.getPoster();
        }
        // A null source still goes through Glide, so an earlier request aimed at this view is
        // replaced rather than left running.
        Glide.with(context).load(src).centerCrop().into(this);
        // Forces onDraw to paint the preview of the new model.
        invalidate();
    }
}
