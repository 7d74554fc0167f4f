/*
 * Describes a nine-slice image and draws it stretched into any rectangle. The image is held either
 * as one source bitmap cut up by fractional insets or as eight separate piece bitmaps. drawSlices
 * scales the corner and edge thicknesses by a zoom factor, keeps the corners at that size and
 * stretches the edge pieces to fill the target bounds.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9EdgeInsetsF;

import androidx.annotation.Nullable;

public class NineSliceBitmap {
    public Bitmap topLeft;
    public Bitmap topCenter;
    public Bitmap topRight;
    public Bitmap middleLeft;
    public Bitmap center;
    public Bitmap bottomLeft;
    public Bitmap bottomCenter;
    public Bitmap bottomRight;
    /**
     * When this is non-null, drawSlices cuts every piece from it and ignores the separate piece
     * fields.
     */
    public  Bitmap bitmap;
    /**
     * When positive, width and height override the bitmap's own size, and they are the reference
     * dimensions that fractional insets are multiplied by.
     */
    public int width;
    public int height;
    public NineSliceBitmap(){}
    /**
     * Copies references only, so the copy and the original share the same bitmaps.
     */
    public NineSliceBitmap(NineSliceBitmap it) {
        this.bitmap = it.bitmap;
        this.width = it.width;
        this.height = it.height;
        this.topLeft = it.topLeft;
        this.topCenter = it.topCenter;
        this.topRight = it.topRight;
        this.middleLeft = it.middleLeft;
        this.center = it.center;
        this.bottomLeft = it.bottomLeft;
        this.bottomCenter = it.bottomCenter;
        this.bottomRight = it.bottomRight;
    }
    public NineSliceBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public void setWidth(int width){this.width = width;}
    public void setHeight(int height){this.height = height;}
    /**
     * Falls back to the bitmap's width when no positive width is set. Without either, it returns
     * the stored non-positive value, which makes isValid false.
     */
    public int getWidth(){return width > 0 ? width : (bitmap != null ? bitmap.getWidth() : width);}
    public int getHeight(){return height > 0 ? height : (bitmap != null ? bitmap.getHeight() : height);}
    public boolean isValid() {
        return getWidth() > 0 && getHeight() > 0;
    }
    /**
     * Returns without drawing when the slices are null or have no positive size. A null bounds
     * fills the whole canvas, and a null paint is replaced by a new anti-aliased one.
     */
    public static void drawSlices(Canvas canvas, NineSliceBitmap slices, D9EdgeInsetsF inset, float zoom, @Nullable RectF bounds, @Nullable Paint paint) {
        if (slices == null || !slices.isValid()) return;
        RectF bs = bounds == null ? new RectF(0, 0, canvas.getWidth(), canvas.getHeight()) : bounds;
        Paint p = paint == null ? new Paint(Paint.ANTI_ALIAS_FLAG) : paint;
        int imageWidth = slices.getWidth();
        int imageHeight = slices.getHeight();
        int insetLeft = 0, insetTop = 0, insetRight = 0, insetBottom = 0;
        if (inset != null) {
            // Inset fractions become source pixels, rounded. For example, 0.25 of a 40-pixel-wide
            // image is a 10-pixel left inset.
            insetLeft = (int) (inset.left * imageWidth + 0.5F);
            insetTop = (int) (inset.top * imageHeight + 0.5F);
            insetRight = (int) (inset.right * imageWidth + 0.5F);
            insetBottom = (int) (inset.bottom * imageHeight + 0.5F);
        }
        // The destination thickness is the source inset times zoom, rounded, so 10 pixels at zoom
        // 1.5 becomes 15.
        int leftWidth = (int) (insetLeft * zoom + 0.5F);
        int rightWidth = (int) (insetRight * zoom + 0.5F);
        int topHeight = (int) (insetTop * zoom + 0.5F);
        int bottomHeight = (int) (insetBottom * zoom + 0.5F);
        // Rounds the target to whole pixels. Each destination is laid out from 0 and then offset
        // by the rounded bounds origin.
        int targetW = (int) (bs.width() + 0.5F);
        int targetH = (int) (bs.height() + 0.5F);
        int tx = (int) (bs.left + 0.5F);
        int ty = (int) (bs.top + 0.5F);
        // Now draw each slice
        Rect topLeftSRC = new Rect(0, 0, insetLeft, insetTop);
        RectF topLeftDST = new RectF(0, 0, leftWidth, topHeight);
        topLeftDST.offset(tx, ty);
       
        Rect topRightSRC = new Rect(imageWidth - insetRight, 0, imageWidth, insetTop);
        RectF topRightDST = new RectF(targetW - rightWidth, 0, targetW, topHeight);
        topRightDST.offset(tx, ty);
        
        Rect bottomLeftSRC = new Rect(0, imageHeight - insetBottom, insetLeft, imageHeight);
        RectF bottomLeftDST = new RectF(0, targetH - bottomHeight, leftWidth, targetH);
        bottomLeftDST.offset(tx, ty);
        
        Rect bottomRightSRC = new Rect(imageWidth - insetRight, imageHeight - insetBottom, imageWidth, imageHeight);
        RectF bottomRightDST = new RectF(targetW - rightWidth, targetH - bottomHeight, targetW, targetH);
        bottomRightDST.offset(tx, ty);
        // Middle-left slice
        Rect middleLeftSRC = new Rect(0, insetTop, insetLeft, imageHeight - insetBottom);
        RectF middleLeftDST = new RectF(0, topHeight, leftWidth, targetH - bottomHeight);
        middleLeftDST.offset(tx, ty);
        // Top-center slice
        Rect topCenterSRC = new Rect(insetLeft, 0, imageWidth - insetRight, insetTop);
        RectF topCenterDST = new RectF(leftWidth, 0, targetW - rightWidth, topHeight);
        topCenterDST.offset(tx, ty);
        // Middle-right slice
        Rect centerSRC = new Rect(imageWidth - insetRight, insetTop, imageWidth, imageHeight - insetBottom);
        RectF centerDST = new RectF(targetW - rightWidth, topHeight, targetW, targetH - bottomHeight);
        centerDST.offset(tx, ty);

        // Bottom-center slice
        Rect bottomCenterSRC = new Rect(insetLeft, imageHeight - insetBottom, imageWidth - insetRight, imageHeight);
        RectF bottomCenterDST = new RectF(leftWidth, targetH - bottomHeight, targetW - rightWidth, targetH);
        bottomCenterDST.offset(tx, ty);
        // Four corners and four edges are drawn, and the area between the inset edges gets
        // nothing. The edges go first, so the corners cover them where the pieces overlap.
        if (slices.bitmap != null) {
            canvas.drawBitmap(slices.bitmap, middleLeftSRC, middleLeftDST, p);
            canvas.drawBitmap(slices.bitmap, topCenterSRC, topCenterDST, p);
            canvas.drawBitmap(slices.bitmap, centerSRC, centerDST, p);
            canvas.drawBitmap(slices.bitmap, bottomCenterSRC, bottomCenterDST, p);
            canvas.drawBitmap(slices.bitmap, topLeftSRC, topLeftDST, p);
            canvas.drawBitmap(slices.bitmap, topRightSRC, topRightDST, p);
            canvas.drawBitmap(slices.bitmap, bottomLeftSRC, bottomLeftDST, p);
            canvas.drawBitmap(slices.bitmap, bottomRightSRC, bottomRightDST, p);
        } else {
            // Each piece bitmap is stretched whole into its destination, so the insets only decide
            // where the pieces go.
            canvas.drawBitmap(slices.middleLeft, null, middleLeftDST, p);
            canvas.drawBitmap(slices.topCenter, null, topCenterDST, p);
            canvas.drawBitmap(slices.center, null, centerDST, p);
            canvas.drawBitmap(slices.bottomCenter, null, bottomCenterDST, p);
            canvas.drawBitmap(slices.topLeft, null, topLeftDST, p);
            canvas.drawBitmap(slices.topRight, null, topRightDST, p);
            canvas.drawBitmap(slices.bottomLeft, null, bottomLeftDST, p);
            canvas.drawBitmap(slices.bottomRight, null, bottomRightDST, p);
        }
    }
    public void draw(Canvas canvas, D9EdgeInsetsF inset, float zoom, @Nullable RectF bounds, @Nullable Paint paint) {
        drawSlices(canvas, this, inset, zoom, bounds, paint);
    }
}
