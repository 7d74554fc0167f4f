/*
 * Glide bitmap transformation that bakes a list of image stickers into a copy of the incoming
 * bitmap. Each sticker carries the image view's matrix and the displayed drawable size from when
 * it was placed. transform inverts that mapping, so a sticker drawn in view coordinates by
 * StickerBitmapDraw.drawSticker lands on the matching bitmap pixels. equals and updateDiskCacheKey
 * identify the transformation to Glide's memory and disk caches.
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
import java.util.ArrayList;
import java.util.List;

public class BitmapStickerTransformation extends ImageFilter {
    /**
     * Stickers are drawn in list order, so later ones cover earlier ones; the list constructor
     * stores the caller's list itself.
     */
    public List<StickerBitmapDraw.BitmapStickerItem> stickers = new ArrayList<>();
    public static final String ID = "com.dalvevel.transformation.BitmapStickerTransformation.1";
    public static final int CACHE_VERSION = 1;

    public BitmapStickerTransformation(StickerBitmapDraw.BitmapStickerItem sticker) {
        this.stickers.add(sticker);
    }

    public BitmapStickerTransformation(List<StickerBitmapDraw.BitmapStickerItem> stickers) {
        this.stickers = stickers;
    }

    @Override
    public Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Canvas needs a mutable bitmap, so the input is copied with the mutable flag and the
        // original is left as it was.
        Bitmap newBitmap = toTransform.copy(toTransform.getConfig(), true);
        Canvas canvas = new Canvas(newBitmap);
        int bWidth = toTransform.getWidth();
        int bHeight = toTransform.getHeight();
        for (StickerBitmapDraw.BitmapStickerItem sticker : stickers) {
            // Map view coordinates back onto the bitmap
            Matrix matrix = new Matrix();
            matrix.set(sticker.bitmapMatrix);
            // This factor converts bitmap pixels to drawable units. For example, a 1000x800
            // drawable over a 500x400 bitmap gives max(2, 2) = 2; when the aspect ratios differ,
            // the larger ratio wins.
            float scale = Math.max(sticker.wh.x / (float) bWidth, sticker.wh.y / (float) bHeight);
            // preScale puts the pixel-to-drawable step before the view matrix, so the inverse
            // takes view coordinates straight to bitmap pixels.
            matrix.preScale(scale, scale);
            Matrix deverseMatrix = new Matrix();
            matrix.invert(deverseMatrix);
            // save and restore keep one sticker's matrix from carrying over to the next sticker.
            canvas.save();
            canvas.setMatrix(deverseMatrix);
            StickerBitmapDraw.drawSticker(canvas, sticker);
            canvas.restore();
        }
        return newBitmap;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof BitmapStickerTransformation) {
            BitmapStickerTransformation mObj = (BitmapStickerTransformation) obj;
            if (mObj.stickers.size() != stickers.size()) {
                return false;
            }
            for (int i = 0, After = stickers.size(); i < After; i++) {
                if (!(mObj.stickers.get(i).equals(stickers.get(i)))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps the equals contract, because equal transformations always hash
        // alike; equals then compares the stickers one by one.
        return -543819760;
    }

    @NonNull
    @Override
    public String toString() {
        return "BitmapStickerTransformation()";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Key.CHARSET));
        for (StickerBitmapDraw.BitmapStickerItem sticker : stickers) {
            // Each sticker's matrix, size and hash go into the digest with separators, so a change
            // in any of them gives a different disk cache key.
            messageDigest.update((String.valueOf(sticker.bitmapMatrix) + ";" + sticker.wh + ";" + sticker.hashCode() + "|").getBytes(Key.CHARSET));
        }
    }
}
