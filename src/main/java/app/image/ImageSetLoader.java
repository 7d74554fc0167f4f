/*
 * Loads the images of a nine-slice image set through a caller-supplied fallback loader. A set that
 * names one whole image is loaded as a single bitmap. Otherwise each piece is loaded in turn with
 * the set's prefix, and the cancel flag is checked between pieces.
 */
package app.image;

import app.util.ImageLoader;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.StringUtils;

import app.prefab.model.NinePatchImages;
import app.bitmap.NineSliceBitmap;
import task.CancelFlag;

/**
 * 图集加载工具类
 */
public final class ImageSetLoader {

    /**
     * 拼接图片路径
     *
     * @param imageSets 图集
     * @param name      图片名
     * @return 返回拼接完整的图片名
     */
    public static String prefixedName(NinePatchImages imageSets, String name) {
        // Example: prefix "btn_" and name "lt.png" give "btn_lt.png".
        return imageSets.prefix + name;
    }

    public static Bitmap loadImage(String name, ImageLoader.FallbackLoader fallbackLoader) {
        // A null or empty name gives null without calling the loader.
        return StringUtils.isEmpty(name) ? null : fallbackLoader.loadFallback(name);
    }

    /**
     * 加载图集，取消时返回null
     */
    public static NineSliceBitmap loadImageSet(NinePatchImages ninePatchImages, CancelFlag cancelFlag, ImageLoader.FallbackLoader fallbackLoader) {
        if (ninePatchImages == null) {
            return null;
        }
        // A non-empty single image takes precedence, and the piece fields and size are then
        // ignored.
        if (!StringUtils.isEmpty(ninePatchImages.image)) {
            Bitmap bitmap = loadImage(prefixedName(ninePatchImages, ninePatchImages.image), fallbackLoader);
            return new NineSliceBitmap(bitmap);
        }

        NineSliceBitmap imageSet = new NineSliceBitmap();

        imageSet.setWidth(ninePatchImages.width);
        imageSet.setHeight(ninePatchImages.height);

        // The size is validated before any image is loaded, so an invalid size costs no loads.
        if (!imageSet.isValid()) {
            return null;
        }

        imageSet.topLeft = loadImage(prefixedName(ninePatchImages, ninePatchImages.ltImage), fallbackLoader);
        // Cancellation returns null and discards the pieces loaded so far; each later piece has
        // the same check.
        if (cancelFlag.get()) {
            return null;
        }
        imageSet.topCenter = loadImage(prefixedName(ninePatchImages, ninePatchImages.tImage), fallbackLoader);
        if (cancelFlag.get()) {
            return null;
        }
        imageSet.topRight = loadImage(prefixedName(ninePatchImages, ninePatchImages.rtImage), fallbackLoader);
        if (cancelFlag.get()) {
            return null;
        }

        imageSet.middleLeft = loadImage(prefixedName(ninePatchImages, ninePatchImages.lImage), fallbackLoader);
        if (cancelFlag.get()) {
            return null;
        }
        imageSet.center = loadImage(prefixedName(ninePatchImages, ninePatchImages.rImage), fallbackLoader);
        if (cancelFlag.get()) {
            return null;
        }

        imageSet.bottomLeft = loadImage(prefixedName(ninePatchImages, ninePatchImages.lbImage), fallbackLoader);
        if (cancelFlag.get()) {
            return null;
        }
        imageSet.bottomCenter = loadImage(prefixedName(ninePatchImages, ninePatchImages.bImage), fallbackLoader);
        if (cancelFlag.get()) {
            return null;
        }
        imageSet.bottomRight = loadImage(prefixedName(ninePatchImages, ninePatchImages.rbImage), fallbackLoader);

        return imageSet;
    }


}
