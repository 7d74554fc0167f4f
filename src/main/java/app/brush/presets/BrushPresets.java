/*
 * Supplies fixed preset and palette lists, each parsed on every call from an embedded JSON array
 * into CameraItem objects with fastjson, and loads and binds the bitmaps those presets point to.
 * Image binding runs from bindBitmap to ImageLoader.getOrLoad, with loadAndCacheBitmap as the
 * loader, and then to loadInsetBitmap. loadInsetBitmap reads a bundled asset under insets/ or, for
 * paths starting with http, asks FilterImageCache. The loaded bitmap is also put into the loader's
 * memory store. bindBitmap sets only the bitmap on an InsetFill, so type, color and sizing come
 * separately from bindBrushProperties.
 */
package app.brush.presets;

import app.bitmap.InsetFill;

import app.image.FilterImageCache;

import app.util.BitmapUtils;

import app.util.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;

import app.AppContext;

import java.util.List;

import task.CancelFlag;

/**
 * 画笔预设配置
 */
public class BrushPresets {

    /**
     * Type 0 entries carry only a color. Type 1 entries name a full and a small image file plus a
     * forSizeRate, and their color is 0.
     */
    public static List<CameraItem> loadBrushPresets() {
        String presetsJson = "[{\"type\":0,\"color\":0},{\"type\":0,\"color\":-723726},{\"type\":0,\"color\":-2106417},{\"type\":0,\"color\":-2566985},{\"type\":0,\"color\":-4733498},{\"type\":0,\"color\":-2173247},{\"type\":0,\"color\":-3886438},{\"type\":1,\"fileUrl\":\"c1_v1.jpg\",\"smallFileUrl\":\"c1_s_v1.jpg\",\"forSizeRate\":13.333333,\"color\":0},{\"type\":1,\"fileUrl\":\"c2_v1.jpg\",\"smallFileUrl\":\"c2_s_v1.jpg\",\"forSizeRate\":13.333333,\"color\":0},{\"type\":1,\"fileUrl\":\"c3_v1.jpg\",\"smallFileUrl\":\"c3_s_v1.jpg\",\"forSizeRate\":13.333333,\"color\":0},{\"type\":1,\"fileUrl\":\"c4_v1.jpg\",\"smallFileUrl\":\"c4_s_v1.jpg\",\"forSizeRate\":6.666667,\"color\":0},{\"type\":1,\"fileUrl\":\"c5_v1.jpg\",\"smallFileUrl\":\"c5_s_v1.jpg\",\"forSizeRate\":6.333333,\"color\":0},{\"type\":1,\"fileUrl\":\"c6_v1.jpg\",\"smallFileUrl\":\"c6_s_v1.jpg\",\"forSizeRate\":13.333333,\"color\":0},{\"type\":1,\"fileUrl\":\"c122701.jpg\",\"smallFileUrl\":\"c122701.jpg\",\"forSizeRate\":5,\"color\":0},{\"type\":1,\"fileUrl\":\"c122702.jpg\",\"smallFileUrl\":\"c122702.jpg\",\"forSizeRate\":5,\"color\":0},{\"type\":1,\"fileUrl\":\"c122703.jpg\",\"smallFileUrl\":\"c122703.jpg\",\"forSizeRate\":5,\"color\":0},{\"type\":1,\"fileUrl\":\"c122704.jpg\",\"smallFileUrl\":\"c122704.jpg\",\"forSizeRate\":5,\"color\":0}]";

        // parseArray builds a new mutable list on each call, so the insert below works and a
        // caller may change the result without affecting later calls.
        List<CameraItem> presets = JSON.parseArray(presetsJson, CameraItem.class);
        // Prepending shifts every parsed entry up one index. The 17 parsed entries end at indexes
        // 1 to 17, 18 entries in all, with the first JSON entry (color 0) at index 1.
        presets.add(0, new CameraItem(CameraItem.ORIGIN_COLOR));

        return presets;
    }

    public static Bitmap loadInsetBitmap(String filePath) {
        // Returns null without loading when StringUtils.isEmpty(filePath) holds.
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }

        // This is a case-sensitive prefix test, so http and https URLs go to the cache. Anything
        // else, such as c1_v1.jpg, is decoded from the asset insets/c1_v1.jpg with the context
        // from getContext.
        if (!filePath.startsWith("http")) {
            return BitmapUtils.decodeAsset(getContext(), "insets/" + filePath);
        }

        return FilterImageCache.getCachedBitmap(filePath);
    }

    /**
     * 读取颜色板
     */
    public static List<CameraItem> loadColorPalette() {
        // Ten color-only entries come first, then the same ten image entries as loadBrushPresets.
        // Unlike that list, there is no leading color 0 entry, and four colors are added at the
        // end of the color run.
        String json = "[{\"type\":0,\"color\":-723726},{\"type\":0,\"color\":-2106417},{\"type\":0,\"color\":-2566985},{\"type\":0,\"color\":-4733498},{\"type\":0,\"color\":-2173247},{\"type\":0,\"color\":-3886438},{\"type\":0,\"color\":-4345435},{\"type\":0,\"color\":-14540254},{\"type\":0,\"color\":-12303292},{\"type\":0,\"color\":-10066330},{\"type\":1,\"fileUrl\":\"c1_v1.jpg\",\"smallFileUrl\":\"c1_s_v1.jpg\",\"forSizeRate\":13.333333,\"color\":0},{\"type\":1,\"fileUrl\":\"c2_v1.jpg\",\"smallFileUrl\":\"c2_s_v1.jpg\",\"forSizeRate\":13.333333,\"color\":0},{\"type\":1,\"fileUrl\":\"c3_v1.jpg\",\"smallFileUrl\":\"c3_s_v1.jpg\",\"forSizeRate\":13.333333,\"color\":0},{\"type\":1,\"fileUrl\":\"c4_v1.jpg\",\"smallFileUrl\":\"c4_s_v1.jpg\",\"forSizeRate\":6.666667,\"color\":0},{\"type\":1,\"fileUrl\":\"c5_v1.jpg\",\"smallFileUrl\":\"c5_s_v1.jpg\",\"forSizeRate\":6.333333,\"color\":0},{\"type\":1,\"fileUrl\":\"c6_v1.jpg\",\"smallFileUrl\":\"c6_s_v1.jpg\",\"forSizeRate\":13.333333,\"color\":0},{\"type\":1,\"fileUrl\":\"c122701.jpg\",\"smallFileUrl\":\"c122701.jpg\",\"forSizeRate\":5,\"color\":0},{\"type\":1,\"fileUrl\":\"c122702.jpg\",\"smallFileUrl\":\"c122702.jpg\",\"forSizeRate\":5,\"color\":0},{\"type\":1,\"fileUrl\":\"c122703.jpg\",\"smallFileUrl\":\"c122703.jpg\",\"forSizeRate\":5,\"color\":0},{\"type\":1,\"fileUrl\":\"c122704.jpg\",\"smallFileUrl\":\"c122704.jpg\",\"forSizeRate\":5,\"color\":0}]";

        List<CameraItem> list = JSON.parseArray(json, CameraItem.class);
        // After the prepend the list holds 21 entries.
        list.add(0, new CameraItem(CameraItem.ORIGIN_COLOR));

        return list;
    }

    public static List<CameraItem> loadNumberedPalette() {
        // Ids run 1 to 10 in order, so once an item is prepended at index 0, each parsed entry's
        // index equals its id.
        String json = "[{\"type\":0,\"color\":-16777216,\"id\":1},{\"type\":0,\"color\":-1,\"id\":2},{\"type\":0,\"color\":-13218952,\"id\":3},{\"type\":0,\"color\":-16751052,\"id\":4},{\"type\":0,\"color\":-602063,\"id\":5},{\"type\":0,\"color\":-282262,\"id\":6},{\"type\":0,\"color\":-496581,\"id\":7},{\"type\":0,\"color\":-14540254,\"id\":8},{\"type\":0,\"color\":-12303292,\"id\":9},{\"type\":0,\"color\":-10066330,\"id\":10}]";

        List<CameraItem> list = JSON.parseArray(json, CameraItem.class);
        list.add(0, new CameraItem(CameraItem.ORIGIN_COLOR));

        return list;
    }

    public static List<CameraItem> loadSmallPalette() {
        // The five entries list id 5 first and ids 1 to 4 after it, and nothing is prepended, so
        // list position does not follow id.
        String json = "[{\"type\":0,\"color\":-1309665,\"id\":5},{\"type\":0,\"color\":-15724528,\"id\":1},{\"type\":0,\"color\":-16613911,\"id\":2},{\"type\":0,\"color\":-15943166,\"id\":3},{\"type\":0,\"color\":-404477,\"id\":4}]";

        return JSON.parseArray(json, CameraItem.class);
    }

    public static List<CameraItem> loadStickers() {
        // Ids run 1 to 17 in order and nothing is prepended, so an entry's index is its id minus
        // 1. The image entries here have no color field, unlike the other lists.
        String json = "[{\"type\":0,\"color\":-723726,\"id\":1},{\"type\":0,\"color\":-2106417,\"id\":2},{\"type\":0,\"color\":-2566985,\"id\":3},{\"type\":0,\"color\":-4733498,\"id\":4},{\"type\":0,\"color\":-2173247,\"id\":5},{\"type\":0,\"color\":-3886438,\"id\":6},{\"type\":0,\"color\":-4345435,\"id\":7},{\"type\":1,\"fileUrl\":\"c1_v1.jpg\",\"smallFileUrl\":\"c1_s_v1.jpg\",\"forSizeRate\":13.333333,\"id\":8},{\"type\":1,\"fileUrl\":\"c2_v1.jpg\",\"smallFileUrl\":\"c2_s_v1.jpg\",\"forSizeRate\":13.333333,\"id\":9},{\"type\":1,\"fileUrl\":\"c3_v1.jpg\",\"smallFileUrl\":\"c3_s_v1.jpg\",\"forSizeRate\":13.333333,\"id\":10},{\"type\":1,\"fileUrl\":\"c4_v1.jpg\",\"smallFileUrl\":\"c4_s_v1.jpg\",\"forSizeRate\":6.666667,\"id\":11},{\"type\":1,\"fileUrl\":\"c5_v1.jpg\",\"smallFileUrl\":\"c5_s_v1.jpg\",\"forSizeRate\":6.333333,\"id\":12},{\"type\":1,\"fileUrl\":\"c6_v1.jpg\",\"smallFileUrl\":\"c6_s_v1.jpg\",\"forSizeRate\":13.333333,\"id\":13},{\"type\":1,\"fileUrl\":\"c122701.jpg\",\"smallFileUrl\":\"c122701.jpg\",\"forSizeRate\":5,\"id\":14},{\"type\":1,\"fileUrl\":\"c122702.jpg\",\"smallFileUrl\":\"c122702.jpg\",\"forSizeRate\":5,\"id\":15},{\"type\":1,\"fileUrl\":\"c122703.jpg\",\"smallFileUrl\":\"c122703.jpg\",\"forSizeRate\":5,\"id\":16},{\"type\":1,\"fileUrl\":\"c122704.jpg\",\"smallFileUrl\":\"c122704.jpg\",\"forSizeRate\":5,\"id\":17}]";

        return JSON.parseArray(json, CameraItem.class);
    }

    /**
     * 获取上下文
     */
    private static Context getContext() {
        // Uses the foreground activity and falls back to AppContext.get() when getTopActivity
        // returns null.
        Context context = com.blankj.utilcode.util.ActivityUtils.getTopActivity();

        if (context == null) {
            context = AppContext.get();
        }

        return context;
    }

    /**
     * 读取6色板
     */
    public static List<CameraItem> loadSixColorPalette() {
        // Six color entries with ids 1 to 6 in order and nothing prepended, so an entry's index is
        // its id minus 1.
        String json = "[{\"type\":0,\"color\":-2679785,\"id\":1},{\"type\":0,\"color\":-1565673,\"id\":2},{\"type\":0,\"color\":-451561,\"id\":3},{\"type\":0,\"color\":-3793897,\"id\":4},{\"type\":0,\"color\":-4908009,\"id\":5},{\"type\":0,\"color\":-6022121,\"id\":6}]";

        return JSON.parseArray(json, CameraItem.class);
    }

    /**
     * 读取透明色板
     */
    public static List<CameraItem> loadTransparentColors() {
        // Eight color-only entries without ids, and nothing is prepended.
        String json = "[{\"type\":0,\"color\":-1140850689},{\"type\":0,\"color\":-1157627904},{\"type\":0,\"color\":-1155390942},{\"type\":0,\"color\":-1153153980},{\"type\":0,\"color\":-1150917018},{\"type\":0,\"color\":-1150943232},{\"type\":0,\"color\":-1157601792},{\"type\":0,\"color\":-1157627802}]";

        return JSON.parseArray(json, CameraItem.class);
    }

    /**
     * 加载图片并写入缓存
     */
    public static Bitmap loadAndCacheBitmap(ImageLoader loader, String path) {
        Bitmap bitmap = loadInsetBitmap(path);

        // The result is stored under the same path string that was loaded. This happens even when
        // loadInsetBitmap returned null for an empty path.
        loader.putMemory(path, bitmap);
        return bitmap;
    }

    /**
     * 绑定图片
     */
    public static void bindBitmap(Activity activity, InsetFill inset, CameraItem preset, ImageLoader imageLoader, CancelFlag cancelFlag) {
        // A null inset makes the call a no-op, while a null preset clears the inset instead of
        // leaving its old bitmap.
        if (inset == null) return;
        if (preset == null) {
            inset.clean();
            return;
        }

        // The flag is read only after the null checks, so a null preset still clears the inset
        // even when cancelled. A cancelled call leaves the current bitmap in place, and cancelFlag
        // must be non-null whenever a preset is given.
        if (cancelFlag.get()) {
            return;
        }

        // Only fileUrl is used, never smallFileUrl. The lambda sends loading through
        // loadAndCacheBitmap, so anything getOrLoad loads is also stored in imageLoader's memory
        // under that URL.
        inset.setBitmap(imageLoader.getOrLoad(preset.fileUrl,
                path -> BrushPresets.loadAndCacheBitmap(imageLoader, path)
        ));
    }

    /**
     * 绑定画笔属性
     *
     * @param inset  画笔
     * @param preset 预设
     */
    public static void bindBrushProperties(InsetFill inset, CameraItem preset) {
        // Unlike bindBitmap, a null preset here leaves the inset unchanged rather than clearing
        // it.
        if (inset == null || preset == null) return;

        // None of the embedded JSON lists sets pivotEdge, so presets parsed from them pass on
        // whatever value CameraItem starts with.
        inset.setType(preset.type);
        inset.setColor(preset.color);

        inset.setForSizeRate(preset.forSizeRate);
        inset.setPivotEdge(preset.pivotEdge);
    }

}
