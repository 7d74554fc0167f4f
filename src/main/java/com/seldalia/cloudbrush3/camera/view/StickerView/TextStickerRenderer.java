/*
 * Draws a TextStickerItem's text onto a canvas, using StickerTextView's text size and padding
 * constants. The lines are measured and padded into a block placed at the item's x and y. The
 * canvas is then scaled and rotated about the block's centre, and each line is drawn at x, one
 * text height below the previous line.
 */
package com.seldalia.cloudbrush3.camera.view.StickerView;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

import sticker.GeometryUtils;

final public class TextStickerRenderer {
    public static class TextStickerItem {
        public String inputText;
        public int color;
        public int x;
        public int y;
        public float scale;
        public float rotate;
        public Point wh;
        public Matrix bitmapMatrix;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (!(obj instanceof TextStickerItem)) {
                return false;
            }
            TextStickerItem mItem = (TextStickerItem) obj;
            // Every field is compared exactly, floats included, and the result decides whether two
            // TextStickerTransformation instances are equal for Glide's memory cache.
            return mItem.inputText.equals(inputText)
                    && mItem.x == x
                    && mItem.y == y
                    && mItem.color == color
                    && mItem.scale == scale
                    && mItem.rotate == rotate
                    && mItem.wh.equals(wh)
                    && mItem.bitmapMatrix.equals(bitmapMatrix);
        }
    }

    public static void drawTextSticker(final Canvas canvas, final TextStickerItem sticker) {
        String inputText = sticker.inputText;
        int color = sticker.color;
        int cX = sticker.x;
        int cY = sticker.y;
        float cScale = sticker.scale;
        float cRotate = sticker.rotate;
        List<String> strs = Arrays.asList(inputText.split("\n"));
        // split drops trailing empty strings, so text made only of newlines, such as "\n\n",
        // yields no lines; an empty string still yields one empty line.
        if (strs.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(StickerTextView.TEXT_SIZE);
        paint.setTextAlign(Paint.Align.LEFT);
        Rect outRect = new Rect();
        Rect itemRect = new Rect();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // top is negative and bottom positive; for example, top -40 and bottom 10 give a line
        // height of 50.
        int textHeight = fontMetricsInt.bottom - fontMetricsInt.top;
        for (int i = 0; i < strs.size(); i++) {
            String s = strs.get(i);
            paint.getTextBounds(s, 0, s.length(), itemRect);
            if (itemRect.height() <= 0) {
                // Blank lines measure zero height; giving them a full line height keeps them in
                // the block's total height.
                itemRect.set(0, 0, 0, (int) textHeight);
            }
            GeometryUtils.appendLine(outRect, itemRect, 0, textHeight);
        }
        outRect.offset(cX, cY);
        RectF outRectF = new RectF();
        outRectF.set(outRect.left - StickerTextView.PADDING_H, outRect.top - StickerTextView.PADDING_V, outRect.right + StickerTextView.PADDING_H, outRect.bottom + StickerTextView.PADDING_V);
        GeometryUtils.scaleRect(outRectF, cScale);
        canvas.save();
        // The canvas is scaled and then rotated, both about the padded block's centre, so the text
        // grows and turns in place.
        canvas.scale(cScale, cScale, outRectF.centerX(), outRectF.centerY());
        canvas.rotate(cRotate, outRectF.centerX(), outRectF.centerY());
        // The first baseline is y plus the vertical padding and half a line height, minus the
        // descent, plus the vertical centre of the last measured line's bounds.
        int startY = cY + StickerTextView.PADDING_V + (textHeight >> 1) - fontMetricsInt.bottom + itemRect.centerY();
        for (int i = 0; i < strs.size(); i++) {
            canvas.drawText(strs.get(i), cX, startY, paint);
            startY += textHeight;
        }
        canvas.restore();
    }
}
