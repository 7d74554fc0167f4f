/*
 * Holds the state of one placed image sticker and draws it. drawSticker paints the sticker's
 * bitmap through the sticker's own matrix and alpha, on top of whatever canvas transform the
 * caller has already set.
 */
package com.seldalia.cloudbrush3.camera.view.StickerView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import androidx.annotation.Nullable;

final public class StickerBitmapDraw {
    public static class BitmapStickerItem {
        public Bitmap bitmap;
        public Matrix matrix;
        public Point wh;
        public Matrix bitmapMatrix;
        public int alpha;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (!(obj instanceof BitmapStickerItem)) {
                return false;
            }
            BitmapStickerItem mItem = (BitmapStickerItem) obj;
            // Bitmaps are compared by reference, while matrices and size are compared by value.
            // This decides whether two BitmapStickerTransformation instances count as equal for
            // Glide caching.
            return mItem.bitmap == bitmap
                    && mItem.alpha == alpha
                    && mItem.matrix.equals(matrix)
                    && mItem.wh.equals(wh)
                    && mItem.bitmapMatrix.equals(bitmapMatrix);
        }
    }

    public static void drawSticker(final Canvas canvas, final BitmapStickerItem sticker) {
        // A new anti-aliased paint is made on each call, so the alpha set here does not carry over
        // between stickers.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(sticker.alpha);
        canvas.drawBitmap(sticker.bitmap, sticker.matrix, paint);
    }
}
