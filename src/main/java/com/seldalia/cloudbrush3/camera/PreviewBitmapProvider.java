/*
 * Supplies the framed image to the scene renderer when the final image is built: provideBitmap
 * runs the host's inset renderer over the filtered bitmap, and onBitmapReady recycles whatever
 * bitmap it receives.
 */
package com.seldalia.cloudbrush3.camera;

import app.bitmap.PosterRenderer;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * 生成最终大图时为场景提供加了边框的图片
 */
class PreviewBitmapProvider implements PosterRenderer.BitmapProvider {
    private final FilterAndFrameActivity host;
    private final Bitmap bitmap;

    PreviewBitmapProvider(final FilterAndFrameActivity host, final Bitmap bitmap) {
        this.host = host;
        this.bitmap = bitmap;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        bitmap.recycle();
    }

    @Override
    public Bitmap provideBitmap(Point screenSize) {
        // In tile renderer mode 3 the size grows by 1.3 with rounding: 1000 x 800 becomes 1300 x
        // 1040.
        if (FilterAndFrameActivity.getTileRenderer(host).mode == 3) {
            screenSize = new Point((int) (screenSize.x * 1.3f + 0.5f), (int) (screenSize.y * 1.3f + 0.5f));
        }
        return FilterAndFrameActivity.getImageRenderer(host).transform(bitmap,
                screenSize, false, false);
    }
}
