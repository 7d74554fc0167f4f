/*
 * Static helpers that feed a PosterRenderer from a PictureItem. fillLayer copies layout, color and
 * gradient data, and loadImages fills the content and edge bitmaps. drawPreview runs fillLayer on
 * a fresh renderer and paints its backdrop. loadBitmap resolves a path either to a bundled asset
 * or to the network image cache.
 */
package app.wallpaper;

import app.bitmap.PosterRenderer;

import app.AppContext;

import app.image.FilterImageCache;

import task.CancelFlag;

import app.util.BitmapUtils;
import app.util.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9PosConfig;

public final class WallpaperLoader {

    public static void loadImages(Activity activity, PosterRenderer renderer, PictureItem item, ImageLoader loader, CancelFlag cancel) {
        // A null item resets the renderer instead of loading anything.
        if (item == null) {
            renderer.reset();
            return;
        }

        // The cancel flag is checked before each load, so a cancelled request stops between the
        // two images and leaves the later bitmap unset.
        if (cancel.get()) return;
        // The lambda decodes the path with loadBitmap and stores the result in the loader's memory
        // cache under that path.
        renderer.contentBitmap = loader.loadWithFallback(item.getSrc(), src -> loadSrcBitmap(loader, src));
        if (cancel.get()) return;
        renderer.edgeBitmap = loader.loadWithFallback(item.wallSrc, wall -> loadWallBitmap(loader, wall));
    }

    /**
     * Decodes the path and caches the bitmap in memory under that same path; loadWallBitmap does
     * exactly the same.
     */
    public static Bitmap loadSrcBitmap(ImageLoader loader, String src) {
        Bitmap srcBitmap = loadBitmap(src);
        loader.putMemory(src, srcBitmap);
        return srcBitmap;
    }

    public static Bitmap loadWallBitmap(ImageLoader loader, String wall) {
        Bitmap wallBitmap = loadBitmap(wall);
        loader.putMemory(wall, wallBitmap);
        return wallBitmap;
    }

    public static void drawPreview(Canvas canvas, PictureItem item) {
        // The new renderer gets only the item's fields and no loaded bitmaps before drawBackdrop
        // covers the whole canvas.
        PosterRenderer renderer = new PosterRenderer();
        fillLayer(renderer, item, false, 0);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        renderer.drawBackdrop(canvas, new RectF(0, 0, width, height));
    }

    public static Bitmap loadBitmap(String path) {
        if (StringUtils.isEmpty(path))
            return null;

        // Any path starting with "http", https included, goes to FilterImageCache. Other paths are
        // asset names under walls/, so "a.jpg" is read from walls/a.jpg.
        if (!path.startsWith("http"))
            return BitmapUtils.decodeAsset(getContext(), "walls/" + path);
        else
            return FilterImageCache.getCachedBitmap(path);
    }

    private static Context getContext() {
        // Prefers the top activity and falls back to the application context when there is none.
        Context resumedActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        return resumedActivity == null ? AppContext.getApplication() : resumedActivity;
    }

    public static void fillLayer(PosterRenderer renderer, PictureItem item, boolean rounded, int orientation) {
        if (renderer == null || item == null)
            return;

        renderer.mode = item.getType();
        renderer.sourceSize = new Point(item.getWidth(), item.getHeight());
        // The renderer gets a new D9PosConfig built from the item's, rather than the item's own
        // instance.
        renderer.posConfig = new D9PosConfig(item.getPosConfig());
        renderer.shadowEnabled = rounded;
        renderer.orientation = orientation;
        renderer.backgroundColor = item.getColor();
        renderer.gradientCoords = item.getDirConfig();
        renderer.gradientColors = item.getColors();
        renderer.gradientOffsets = item.getPositions();
        renderer.wallConfig = item.relyOnWallConfig;
    }
}
