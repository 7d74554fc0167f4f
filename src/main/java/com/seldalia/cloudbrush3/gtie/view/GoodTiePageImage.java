/*
 * Displays a zoomable page image, a PhotoView, with a BrushOverlayRenderer drawn over it in image
 * coordinates. Taps on the image open FullShowWordGalleryActivity at the tapped word. onDraw maps
 * the overlay through the same display matrix as the picture, so it follows zoom and pan. The
 * renderer calls notifyChanged to request a redraw, and taps are ignored unless the renderer
 * reports drawing enabled.
 */
package com.seldalia.cloudbrush3.gtie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.luck.picture.lib.photoview.PhotoView;
import com.seldalia.cloudbrush3.dict.FullShowWordGalleryActivity;
import com.seldalia.cloudbrush3.gtie.bean.GoodTiePageModel;

public class GoodTiePageImage extends PhotoView implements BrushOverlayRenderer.OnChangeListener {

    public BrushOverlayRenderer renderer;
    public final RectF imageBounds = new RectF();
    public final Matrix displayMatrix = new Matrix();

    public GoodTiePageImage(Context context) {
        this(context, null);
    }

    public GoodTiePageImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodTiePageImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        renderer = new BrushOverlayRenderer(context);
        renderer.listener = this;

        setOnViewTapListener(this::onViewTap);
    }

    @Override
    public void notifyChanged() {
        invalidate();
    }

    public final void onViewTap(View view, float x, float y) {

        if (!renderer.isDrawEnabled()) {
            return;
        }

        Drawable imageDrawable = getDrawable();

        if (imageDrawable != null) {

            // 左上角到点击位置的矩形区域
            RectF rect = new RectF(0, 0, x - getPaddingLeft(), y - getPaddingTop());

            getDisplayMatrix(displayMatrix);
            // Inverting the matrix in place maps view coordinates back to drawable coordinates, so
            // the rectangle's bottom-right corner becomes the tap point in image space for
            // hitTestFont. onDraw refills displayMatrix before using it, so this inversion does
            // not affect drawing.
            displayMatrix.invert(displayMatrix);
            displayMatrix.mapRect(rect);

            int selectedFontIndex = renderer.hitTestFont(rect.right, rect.bottom);

            if (selectedFontIndex == -1) {
                return;
            }

            GoodTiePageModel pageModel = renderer.getPage();

            if (pageModel == null) {
                return;
            }

            FullShowWordGalleryActivity.launchWithOptions(pageModel.fonts, selectedFontIndex, true, true, pageModel.getPic_style());
        }
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable d = getDrawable();

        if (d == null) {
            return;
        }

        imageBounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        float sx = 1;
        float viewWidth = (float) getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = (float) getHeight() - getPaddingTop() - getPaddingBottom();

        if (viewWidth != 0 && viewHeight != 0) {

            // scale is the factor that fits the whole image inside the view, and sx is the fitted
            // width as a fraction of the view width. For example, a 1000×2000 image in a 500×500
            // view gives scale 4 and sx = 1000 / 4 / 500 = 0.5. scaleY takes PhotoView's current
            // zoom instead.
            float scale = Math.max(imageBounds.width() / viewWidth, imageBounds.height() / viewHeight);

            sx = imageBounds.width() / scale / viewWidth;
        }

        renderer.scaleX = sx;
        renderer.scaleY = getScale();

        getDisplayMatrix(displayMatrix);

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(displayMatrix);
        renderer.draw(canvas, imageBounds);
        canvas.restore();
    }
}
