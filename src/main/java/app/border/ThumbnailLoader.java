package app.border;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;

import app.bitmap.InsetRenderer;
import app.bitmap.NineSliceBitmap;
import app.image.FilterImageCache;
import app.util.BitmapUtils;
import app.util.ImageLoader;
import task.CancelFlag;

/**
 * Loads frame pictures (http URLs through FilterImageCache, other names from assets/frames/) and
 * puts a BorderItem into an InsetRenderer.
 */
public final class ThumbnailLoader {

    private ThumbnailLoader() {
    }

    /**
     * Loads the frame and its overlay into the renderer's slices. A null item removes the frame.
     */
    public static void loadBorder(Activity activity, InsetRenderer renderer, @Nullable BorderItem item,
                                  ImageLoader imageLoader, CancelFlag cancelFlag) {
        if (renderer == null) return;
        if (item == null || StringUtils.isEmpty(item.fileUrl)) {
            renderer.reset();
            return;
        }
        if (cancelFlag != null && cancelFlag.get()) return;
        Bitmap main = load(imageLoader, item.fileUrl, item.type);
        if (cancelFlag != null && cancelFlag.get()) return;
        renderer.mainSlice = main == null ? null : new NineSliceBitmap(main);
        Bitmap overlay = StringUtils.isEmpty(item.overlayUrl) ? null : load(imageLoader, item.overlayUrl, item.type);
        renderer.overlaySlice = overlay == null ? null : new NineSliceBitmap(overlay);
    }

    /**
     * Copies the frame geometry into the renderer. A null item leaves the renderer as it is (its
     * slices were cleared by loadBorder).
     */
    public static void applyBorder(InsetRenderer renderer, @Nullable BorderItem item) {
        if (renderer == null || item == null) return;
        renderer.innerInsets = item.innerInsets;
        renderer.outerInsets = item.outerInsets;
        renderer.scaleX = item.forSizeRate;
        renderer.scaleY = item.forSizeRate;
        renderer.direction = item.direction;
        renderer.easing = item.easing;
    }

    /**
     * Loads a frame picture (a thumbnail or the full frame) without caching in memory.
     */
    @Nullable
    public static Bitmap loadBitmap(String url, int type) {
        if (StringUtils.isEmpty(url)) return null;
        if (url.startsWith("http")) {
            return FilterImageCache.getCachedBitmap(url);
        }
        return BitmapUtils.decodeAsset(com.blankj.utilcode.util.Utils.getApp(), "frames/" + url);
    }

    @Nullable
    private static Bitmap load(@Nullable ImageLoader imageLoader, String url, int type) {
        if (imageLoader == null) return loadBitmap(url, type);
        return imageLoader.loadWithFallback(url, path -> loadBitmap(path, type));
    }
}
