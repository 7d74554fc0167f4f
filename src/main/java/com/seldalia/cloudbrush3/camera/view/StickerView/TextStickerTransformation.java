/*
 * Glide bitmap transformation that bakes one text watermark into a copy of the incoming bitmap. It
 * inverts the stored image view matrix, pre-scaled from bitmap pixels to drawable units.
 * TextStickerRenderer.drawTextSticker can then draw in view coordinates and land on the right
 * pixels. equals, hashCode and updateDiskCacheKey identify the transformation to Glide's caches.
 */
package com.seldalia.cloudbrush3.camera.view.StickerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import imagefilter.ImageFilter;

import java.security.MessageDigest;

public class TextStickerTransformation extends ImageFilter {
    public TextStickerRenderer.TextStickerItem sticker;
    public static final String ID = "com.dalvevel.transformation.TextStickerTransformation.1";
    public static final int CACHE_VERSION = 1;

    public TextStickerTransformation(TextStickerRenderer.TextStickerItem sticker) {
        this.sticker = sticker;
    }

    @Override
    public Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = toTransform.copy(toTransform.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);
        // Map view coordinates back onto the bitmap
        Matrix matrix = new Matrix();
        matrix.set(sticker.bitmapMatrix);
        // This is the same factor as on the image-sticker path. A 2000x1500 drawable over a
        // 1000x750 bitmap gives 2, so each bitmap pixel spans two drawable units before the view
        // matrix applies.
        float scale = Math.max(sticker.wh.x / (float) width, sticker.wh.y / (float) height);
        matrix.preScale(scale, scale);
        Matrix deverseMatrix = new Matrix();
        matrix.invert(deverseMatrix);
        canvas.save();
        canvas.setMatrix(deverseMatrix);
        TextStickerRenderer.drawTextSticker(canvas, sticker);
        canvas.restore();
        return bitmap;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TextStickerTransformation) {
            TextStickerTransformation mObj = (TextStickerTransformation) obj;
            // Equality rests only on the item's field-by-field equals.
            return mObj.sticker.equals(sticker);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant hash makes every instance hash alike, so equals alone tells them apart.
        return 1415128018;
    }

    @NonNull
    @Override
    public String toString() {
        return "TextStickerTransformation()";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk cache key joins the ID with the item's hashCode.
        messageDigest.update((ID + sticker.hashCode()).getBytes(Key.CHARSET));
    }
}
