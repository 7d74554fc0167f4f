/*
 * Adds a still-image layer to a transition scene graph. addBitmapLayer appends a shader-masked
 * transition and then a bitmap tile, and refreshes the graph. The tile is a centered square sized
 * from the shorter surface side. initOverlay wraps a copy of the bitmap in a texture holder,
 * uploads it only when autoUpload is set, then calls prepare. renderTitledBitmap is a separate
 * helper that draws a captioned square bitmap.
 */
package app.gl.transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import filter.GlslFilter;
import render.BitmapTexture;
import render.GlCanvas;
import movie.SceneGraph;
import util.ScaleType;

public class BitmapTile extends BaseTransitionNode {
    public final Bitmap bitmap;

    /**
     * Returns null for a null graph. Otherwise the mask transition goes into the drawable list
     * before the tile, with a window from 0 to 0.28. The string becomes the GlslFilter argument
     * and the int becomes the tile's layer.
     */
    public static SceneGraph<GlCanvas> addBitmapLayer(SceneGraph<GlCanvas> sceneGraph, Bitmap bitmap, String str, int i) {
        if (sceneGraph == null) {
            return null;
        }
        MaskedTransition maskedTransition = new MaskedTransition(0.0f, 0.28f);
        maskedTransition.setMask(new GlslFilter(str));
        sceneGraph.getDrawables().add(maskedTransition);
        sceneGraph.getDrawables().add(new BitmapTile(i, bitmap));
        sceneGraph.refresh();
        return sceneGraph;
    }

    public BitmapTile(int i, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.layer = i;
        // Starts disabled, with FIT_CENTER and a black background until the texture holder is
        // built.
        this.enabled = false;
        setScaleType(ScaleType.FIT_CENTER);
        setBackgroundColor(-16777216);
    }

    @Override
    public int getTotalCount() {
        return 0;
    }

    // Draws the bitmap on a black square of the given size with the text centered below it
    public static Bitmap renderTitledBitmap(Bitmap bitmap, String str, int i) {
        float f = i;
        // Text size is 12.8% of the side, rounded, and the image square is the side minus that and
        // a further 13.2%. For side 500 this gives text 64, margin 66 and image 370, drawn at x
        // offset 65.
        int i2 = (int) ((0.128f * f) + 0.5d);
        int i3 = (i - i2) - ((int) ((0.132f * f) + 0.5d));
        Bitmap createBitmap = Bitmap.createBitmap(i, i, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawColor(-16777216);
        int i4 = (int) (((i - i3) / 2.0f) + 0.5d);
        canvas.drawBitmap(bitmap, null, new Rect(i4, 0, i4 + i3, i3), null);
        Paint paint = new Paint(1);
        paint.setColor(-1);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(i2);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The baseline sits bottom plus descent above the lower edge, keeping descenders inside
        // the bitmap.
        canvas.drawText(str, f / 2.0f, ((i - fontMetrics.bottom) - fontMetrics.descent) / 1.0f, paint);
        return createBitmap;
    }

    @Override
    public void updateBounds() {
        float width = surfaceRect.width();
        float height = surfaceRect.height();
        // For a 1080x1920 surface the side is about 415.4, placed at about (332.3, 752.3).
        float min = Math.min(width, height) / 2.6f;
        float f = (width - min) / 2.0f;
        float f2 = (height - min) / 2.0f;
        viewRect.set(f, f2, min + f, min + f2);
    }

    @Override
    public void copyTo(Drawable2<GlCanvas> drawable2) {
        super.copyTo(drawable2);
    }

    @Override
    public BitmapTile copy() {
        BitmapTile bitmapTile = new BitmapTile(this.layer, this.bitmap);
        copyTo(bitmapTile);
        return bitmapTile;
    }

    @Override
    public void initOverlay() {
        Bitmap bitmap = this.bitmap;
        // The texture gets its own mutable copy, and bounds come from that copy's size.
        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        BitmapTexture texture = new BitmapTexture(copy);
        this.textureHolder = new TextureHolder();
        this.textureHolder.scaleType = getScaleType();
        this.textureHolder.texture = texture;
        this.textureHolder.bounds.set(0, 0, copy.getWidth(), copy.getHeight());
        this.textureHolder.updateBounds(this.surfaceRect);
        if (this.autoUpload) {
            uploadTexture();
        }
        prepare();
    }
}
