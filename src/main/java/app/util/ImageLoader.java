/*
 * A two-level bitmap cache keyed by image path or URL: an in-memory BitmapCache and a disk
 * directory in which each entry is named by the md5 hex of the path plus its extension. loadBitmap
 * checks memory and then the disk cache; loadAndCache adds downloading for http paths (optionally
 * saving to disk) or decoding the local file, and then optionally stores the result in memory.
 * Disk lookups only find files written by saveBitmapToDisk or saveBytesToDisk, and loadBitmap
 * never writes to either level itself. getInstance lazily builds a shared instance with capacity 0
 * and the default cache directory.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;

import androidx.annotation.Nullable;

import app.AppContext;

import java.io.File;

/**
 * 图片加载工具，通过 URL、路径来加载图片
 */
public class ImageLoader {

    /**
     * Set lazily by getInstance; being public, callers can also assign their own instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static ImageLoader instance;
    public final BitmapCache memoryCache;
    public final Context context;

    // 图片缓存地址：默认为应用缓存目录下的 WImageLoader 子目录
    public final String cacheDir;


    public ImageLoader(Context context, int capacity) {
        this(context, capacity, null);
    }

    public ImageLoader(Context context, int capacity, @Nullable String cacheDir) {
        this.context = context;
        this.memoryCache = new BitmapCache(capacity);
        // The default is the "WImageLoader" folder under the external or internal cache, created
        // by FileHelper.
        this.cacheDir = cacheDir==null? FileHelper.getCacheSubdirectory(context, "/WImageLoader"):cacheDir;
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    // Uses the application context from AppContext, not any caller's context.
                    instance = new ImageLoader(AppContext.get(), 0);
                }
            }
        }
        return instance;
    }

    /**
     * 优先从内存/本地文件读取图片
     */
    public @Nullable Bitmap loadBitmap(String filePath){
        if( StringUtils.isEmpty(filePath) )
            return null;
        // 1.从内存读取
        Bitmap bmp = getFromMemory(filePath);
        if( bmp != null )
            return bmp;
        // 2.从文件读取
        return loadFromFile(filePath);
    }

    /**
     * 从文件缓存加载图片，不存在返回 null
     */
    public @Nullable Bitmap loadFromFile(String filePath) {
        if( StringUtils.isEmpty(filePath) )
            return null;
        // A path never saved to the disk cache returns null here even if the original file exists.
        if( !isCached(filePath) )
            return null;
        String cachePath = getCacheFilePath(filePath);
        // Decodes the cached copy, not the file at filePath.
        return BitmapUtils.decodeFile(context, cachePath, null);
    }

    /**
     * 从内存加载图片，不存在返回 null
     */
    public @Nullable Bitmap getFromMemory(String filePath) {
        if( StringUtils.isEmpty(filePath) )
            return null;
        // The memory key equals the disk file name, so "a/b.png" maps to md5hex("a/b.png") +
        // ".png" at both levels.
        String key = getCacheFileName(filePath);
        return getMemoryCache().get(key);
    }

    /**
     * 清空内存缓存
     */
    public void clearMemory() {
        getMemoryCache().clear();
    }

    /**
     * 判断指定文件路径是否已缓存
     */
    public boolean isCached(String filePath) {
        if( StringUtils.isEmpty(filePath) )
            return false;
        String cachePath = getCacheFilePath(filePath);
        return FileUtils.isFileExists(cachePath);
    }

    /**
     * 从内存、文件中读取图片，不存在则调用回调处理
     * @param filePath 文件路径
     * @param loader 读取失败回调
     */
    public @Nullable Bitmap loadWithFallback(String filePath, @Nullable FallbackLoader loader) {
        if( StringUtils.isEmpty(filePath) )
            return null;
        Bitmap b = loadBitmap(filePath);
        if( b==null && loader!=null ){
            // The fallback's bitmap is returned but not stored in either cache.
            b = loader.loadFallback(filePath);
        }
        return b;
    }

    /**
     * 加载指定路径图片，支持网络地址
     * @param filePath 文件路径
     * @param saveToDisk 网络下载图片是否保存到本地
     * @param saveToMemory 是否保存到内存
     * @return Bitmap
     */
    public @Nullable Bitmap loadAndCache(String filePath, boolean saveToDisk, boolean saveToMemory) {
        if( StringUtils.isEmpty(filePath) )
            return null;
        Bitmap bitmap = loadBitmap(filePath);
        if ( bitmap == null ) {
            // The "http" prefix matches both http and https; a failed download returns null before
            // anything is cached.
            if (filePath.startsWith("http")) {
                bitmap = BitmapUtils.downloadBitmap(filePath);
                if( bitmap==null )
                    return null;
                if ( saveToDisk ) {
                    // Saved at quality 100, with PNG or JPEG chosen by saveBitmapToFile from the
                    // extension.
                    saveBitmapToDisk(filePath, bitmap, 100);
                }
            } else {
                // Local paths are decoded from the original file and not copied into the disk
                // cache.
                bitmap = BitmapUtils.decodeFile(context, filePath, null);
            }
        }
        if( saveToMemory && bitmap!=null ){
            // Bitmaps found in memory are put again under the same key; disk hits are added to
            // memory here.
            putMemory(filePath, bitmap);
        }
        return bitmap;
    }

    public BitmapCache getMemoryCache() {
        return memoryCache;
    }

    /**
     * 指定 Url 获取本地缓存路径
     */
    public final String getCacheFilePath(String filePath) {
        if( filePath==null )
            return null;
        File file = new File(cacheDir, getCacheFileName(filePath));
        return file.getAbsolutePath();
    }

    /**
     * 指定 Url 获取本地缓存文件名（保证每次获取的文件名一致）
     */
    public final String getCacheFileName(String filePath) {
        String ext = FileUtils.getFileExtension(filePath);
        // The same string always gives the same name, but two different strings for one file, such
        // as a relative and an absolute path, give different names.
        return Encoding.md5Hex(filePath) + "." + ext;
    }

    /**
     * 将数据保存到磁盘文件，以图片文件的路径/url的 md5+后缀名 为名称
     * @param filePath 图片路径/url
     */
    public void saveBitmapToDisk(String filePath, Bitmap bv, int quality) {
        if( StringUtils.isEmpty(filePath) || bv==null )
            return;
        String cachePath = getCacheFilePath(filePath);
        // The save result is ignored, so a failed write only shows up as a later cache miss.
        FileHelper.saveBitmapToFile(bv, cachePath, quality);
    }

    /**
     * 将数据保存到磁盘文件，以图片文件的路径/url的 md5+后缀名 为名称
     * @param filePath 图片路径/url
     */
    public void saveBytesToDisk(String filePath, byte[] bytes) {
        if( StringUtils.isEmpty(filePath) || bytes ==null )
            return;
        String cachePath = getCacheFilePath(filePath);
        // The bytes are written as is, so they should already be encoded image data for
        // loadFromFile to decode them.
        FileHelper.saveBytesToFile(bytes, cachePath);
    }

    /**
     * 将图片保存到内存，以图片文件的路径/url的 md5+后缀名 为名称
     * @param filePath 图片路径/url
     */
    public void putMemory(String filePath, Bitmap bitmap) {
        if( StringUtils.isEmpty(filePath) || bitmap==null )
            return;
        String key = getCacheFileName(filePath);
        // Stored under the same md5-plus-extension key that getFromMemory reads.
        getMemoryCache().put(key, bitmap);
    }

    public interface FallbackLoader {
        /**
         * Called by loadWithFallback with the original path after both cache levels miss.
         */
        Bitmap loadFallback(String filePath);
    }

    // ---- Other names of the methods above, as callers use them ----

    public void release() {
        // Clears only memory; files in cacheDir stay on disk.
        clearMemory();
    }

    public void clearCache() {
        // Same as clearMemory; the disk cache is not touched.
        clearMemory();
    }

    public void trimToEntrySizeLimit() {
        // Clears all memory entries instead of trimming to a size.
        clearMemory();
    }

    public @Nullable Bitmap getOrLoad(String filePath, @Nullable FallbackLoader loader) {
        // Same as loadWithFallback.
        return loadWithFallback(filePath, loader);
    }

    public @Nullable Bitmap loadBitmapSync(String filePath, boolean saveToDisk, boolean saveToMemory) {
        // Same as loadAndCache.
        return loadAndCache(filePath, saveToDisk, saveToMemory);
    }
}
