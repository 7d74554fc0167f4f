/*
 * Wraps an LruCache of bitmaps keyed by string, sized by total byte count, and hides recycled
 * bitmaps from callers.
 */
package app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.Nullable;

/**
 * Description: （LRU缓存图片）
 */
public class BitmapCache {
    public final LruCache<String, Bitmap> cache;

    public BitmapCache() {
        this(0);
    }

    public void clear() {
        // A target size of -1 evicts every entry, because any cache size is at least 0.
        cache.trimToSize(-1);
    }

    /**
     * @param size 传 0 使用默认大小（{@code Runtime.getRuntime().maxMemory() / 8}），负数使用{@code Runtime.getRuntime().maxMemory()}
     */
    public BitmapCache(int size) {
        if (size == 0) {
            // With a 256 MB heap limit, passing 0 gives a 32 MB byte budget.
            size = (int) (Runtime.getRuntime().maxMemory() / 8);
        }else if (size < 0) {
            size = (int) Runtime.getRuntime().maxMemory();
        }

        cache = new LruCache<String, Bitmap>(size) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number of items.
                return bitmap.getByteCount();
            }
        };
    }

    public @Nullable
    Bitmap get(String hash) {
        Bitmap bitmap = cache.get(hash);
        // A recycled bitmap is reported as missing but stays stored until it is evicted or
        // removed.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return bitmap;
    }

    public void put(String hash, Bitmap value) {
        // Putting null or a recycled bitmap removes the key instead of storing it.
        if (value == null || value.isRecycled()) {
            remove(hash);
            return;
        }
        cache.put(hash, value);
    }

    public void remove(String hash) {
        cache.remove(hash);
    }
}
