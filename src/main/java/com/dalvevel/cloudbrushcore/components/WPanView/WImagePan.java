/*
 * Shows one bitmap inside a pan-and-zoom view. The nested NotifyingImageView turns every image
 * handed to it, bitmap or drawable, into a size report and then a bitmap report. The constructor
 * wires the size report to a GestureListener built on this view and the bitmap report to
 * setBitmap. setBitmap stores the bitmap and invalidates, and onDrawContent then stretches that
 * bitmap over the visible bounds that PanZoomView supplies. A report made while its listener field
 * is null is dropped, so both fields need to be set before images arrive.
 */
package com.dalvevel.cloudbrushcore.components.WPanView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import panzoom.GestureListener;
import panzoom.PanZoomView;

public class WImagePan extends PanZoomView {
    /**
     * Assigned once in the three-argument constructor, which the other two constructors reach.
     */
    public final AppCompatImageView imageView;
    /**
     * Last bitmap received through setBitmap; while it is null, onDrawContent draws nothing of its
     * own.
     */
    public Bitmap bitmap;

    public static class NotifyingImageView extends androidx.appcompat.widget.AppCompatImageView {
        public OnSizeChangedListener sizeListener;
        public OnBitmapSetListener bitmapListener;

        public NotifyingImageView(@NonNull Context context) {
            super(context);
            setScaleType(ScaleType.FIT_XY);
        }

        public final void notifySizeChanged(int w, int h) {
            if (sizeListener != null) {
                sizeListener.onSizeChanged(w, h);
            }
        }

        /**
         * Reports the size first and the bitmap second, and a null bitmap reports 0 by 0. The
         * bitmap goes only to the listeners; WImagePan.onDrawContent is what draws it.
         */
        @Override
        public void setImageBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                notifySizeChanged(bitmap.getWidth(), bitmap.getHeight());
            } else {
                notifySizeChanged(0, 0);
            }
            if (bitmapListener != null) {
                bitmapListener.onBitmapSet(bitmap);
            }
        }

        /**
         * Every drawable is drawn into a bitmap at its intrinsic size (at least one pixel per side),
         * so both listeners see one bitmap type.
         */
        @Override
        public void setImageDrawable(@Nullable Drawable drawable) {
            super.setImageDrawable(drawable);
            if (drawable == null) {
                // 清除bitmap
                setImageBitmap(null);
            } else {
                // Drawables without an intrinsic size report -1 here, and Bitmap.createBitmap
                // throws IllegalArgumentException when either side is zero or less, so each side is
                // kept at one pixel or more.
                int w = Math.max(1, drawable.getIntrinsicWidth());
                int h = Math.max(1, drawable.getIntrinsicHeight());

                // 渲染Drawable到Canvas
                drawable.setBounds(0, 0, w, h);
                // Translucent or transparent drawables get 4-byte ARGB_8888 pixels so alpha
                // survives, and opaque ones get 2-byte RGB_565. For example, a 100 by 50 opaque
                // drawable takes 10,000 bytes instead of 20,000.
                Bitmap result = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(result);
                // The drawable is drawn once here, so later changes to it do not reach the bitmap
                // passed on below.
                drawable.draw(canvas);
                setImageBitmap(result);
            }
        }

        public interface OnSizeChangedListener {
            void onSizeChanged(int width, int height);
        }

        public interface OnBitmapSetListener {
            void onBitmapSet(Bitmap bitmap);
        }
    }

    public WImagePan(@NonNull Context context) {
        this(context, null);
    }

    public WImagePan(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WImagePan(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        NotifyingImageView view = new NotifyingImageView(context);
        // The GestureListener built on this view receives each image size, including 0 by 0 when
        // the image is cleared.
        view.sizeListener = new GestureListener(this);
        imageView = view;
        // Each bitmap the image view reports lands in setBitmap and triggers a redraw.
        view.bitmapListener = this::setBitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Invalidating schedules a redraw, which reaches onDrawContent with the new bitmap.
        invalidate();
    }

    @Override
    public void onDrawContent(Canvas canvas, WPV_Rect visibleBounds) {
        super.onDrawContent(canvas, visibleBounds);
        // Read once into a local so the null check and the draw use the same reference.
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            // A null source rectangle takes the whole bitmap, which is scaled to fill
            // visibleBounds, so its aspect ratio follows the bounds.
            canvas.drawBitmap(bitmap, null, visibleBounds.toRectF(), null);
        }
    }
}
