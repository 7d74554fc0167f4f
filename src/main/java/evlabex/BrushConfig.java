/*
 * Holds the full setup of one brush work (text, per-character box configs, background box area,
 * colors, font, seal, filter and overlay) and turns it into JSON with fastjson for upload. Static
 * helpers convert rectangles between pixels and rpx units, where a span of gridSize pixels maps to
 * 100000 rpx, rewriting box config rects in place. equals compares colors, fonts and seal images
 * by id or color value, and hashCode draws only on layout and bgBoxArea, both also compared by
 * equals. getUploadString gives null until isValid holds.
 */
package evlabex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.dalvevel.cloudbrushcore.components.move_panel.WMRect;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;
import com.seldalia.cloudbrush3.camera.bean.FontBean;
import com.seldalia.cloudbrush3.dict.bean.FontCnLayout;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;
import com.seldalia.cloudbrush3.dict.bean.FontColLayoutModel;

import androidx.annotation.Nullable;

import app.font.FontItemConfig;
import gallery.PictureItem;
import app.prefab.model.FgBgConfig;
import app.prefab.model.FilterConfig;
import app.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Brush完整配置类
 */
public class BrushConfig {
    /**
     * Rpx width of one whole gridSize; px2rpx maps a coordinate equal to gridSize to this value.
     */
    private static final int RpxFullWidth = 100000;
    //单例书法文字图片盒子配置
    public List<FontItemConfig> boxConfigs;
    /**
     * Kept out of JSON output, and neither equals nor newCopyForUpload reads it.
     */
    @JSONField(serialize = false)
    public FontCnLayout cnLayout;

    public String inputText;
    public String splitText;
    //背景色盒子
    public WMRect bgBoxArea;
    public int contentScaleOffset = 0;
    public int fontWeightScale = 0;

    public FontColLayoutModel layout;

    public CameraItem fgColor;
    public CameraItem bgColor;
    public FontBean font;
    public PictureItem sealBg;
    public String sealYhName;
    public FilterConfig filterConfig;
    //前景背景叠印
    public FgBgConfig fgBgConfig;


    /**
     * Multiplies by 100000/gridSize and adds 0.5 before the int cast to round: on a 1080 grid, 540
     * px gives 50000 rpx and 1 px gives 92.59 + 0.5, so 93.
     */
    public static int px2rpx(float x, float gridSize) {
        return (int) (BrushConfig.RpxFullWidth / gridSize * x + 0.5f);
    }

    /**
     * 像素坐标系的矩形转换成rpx坐标系的矩形
     */
    public static WMRect pxRect2rpxRect(WMRect wmRect, float gridSize) {
        if (wmRect == null) return null;
        return new WMRect(px2rpx(wmRect.x, gridSize), px2rpx(wmRect.y, gridSize),
                px2rpx(wmRect.width, gridSize), px2rpx(wmRect.height, gridSize));
    }

    /**
     * Inverse of px2rpx with the same rounding: 93 rpx on a 1080 grid is 1.004 + 0.5, truncated to
     * 1 px, so the earlier example round-trips.
     */
    public static int rpx2px(float x, float gridSize) {
        return (int) (gridSize / BrushConfig.RpxFullWidth * x + 0.5f);
    }

    /**
     * rpx坐标系的矩形转换成像素坐标系的矩形
     */
    public static WMRect rpxRect2pxRect(WMRect wmRect, float gridSize) {
        if (wmRect == null) return null;
        return new WMRect(rpx2px(wmRect.x, gridSize), rpx2px(wmRect.y, gridSize),
                rpx2px(wmRect.width, gridSize), rpx2px(wmRect.height, gridSize));
    }

    /**
     * Replaces each config's rect with a converted one, so running it twice scales twice; call it
     * once per direction. A null list or null rect is left as is.
     */
    public static void transListFromPxRect2RpxRect(List<FontItemConfig> list, float gridSize) {
        if (list == null) return;
        for (FontItemConfig fontItemConfig : list) {
            fontItemConfig.rect = pxRect2rpxRect(fontItemConfig.rect, gridSize);
        }
    }

    public static void transListFromRpxRect2PxRect(List<FontItemConfig> list, float gridSize) {
        if (list == null) return;
        for (FontItemConfig fontItemConfig : list) {
            fontItemConfig.rect = rpxRect2pxRect(fontItemConfig.rect, gridSize);
        }
    }

    public static boolean configListEqual(List<FontItemConfig> list1, List<FontItemConfig> list2) {
        return ListUtils.isEqual(list1, list2);
    }

    /**
     * When the first item's type is 2, only color values decide; otherwise two zero ids fall back
     * to comparing colors, and any other pair matches only on a shared nonzero id, whatever its
     * color. Example: ids 5 and 5 match, ids 0 and 5 don't.
     */
    public static boolean colorModelIsEqual(CameraItem color1, CameraItem color2) {
        if (color1 == color2) return true;
        else if (color1 == null || color2 == null) return false;
        if (color1.type == 2) {
            return color1.color == color2.color;
        } else {
            if (color1.id == 0 && color2.id == 0) {
                return color1.color == color2.color;
            }
            return color1.id != 0 && color1.id == color2.id;
        }
    }

    /**
     * Equal only as the same reference or with a shared nonzero id, so two distinct fonts with id
     * 0 compare unequal.
     */
    public static boolean fontIsEqual(FontBean font1, FontBean font2) {
        if (font1 == font2) return true;
        else if (font1 == null || font2 == null) return false;
        return font1.id != 0 && font1.id == font2.id;
    }

    /**
     * Same rule as fontIsEqual: distinct pictures with id 0 never match.
     */
    public static boolean sealBgIsEqual(PictureItem pic1, PictureItem pic2) {
        if (pic1 == pic2) return true;
        else if (pic1 == null || pic2 == null) return false;
        return pic1.id != 0 && pic1.id == pic2.id;
    }


    /**
     * Uses only fields that equals also compares with Objects.equals, so equal configs get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(layout, bgBoxArea);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BrushConfig)) return false;
        BrushConfig that = (BrushConfig) o;
        return Objects.equals(layout, that.layout) &&
                configListEqual(boxConfigs, that.boxConfigs) &&
                Objects.equals(bgBoxArea, that.bgBoxArea) &&
                contentScaleOffset == that.contentScaleOffset &&
                //字颜色
                colorModelIsEqual(fgColor, that.fgColor) &&
                colorModelIsEqual(bgColor, that.bgColor) &&
                //滤镜配置
                Objects.equals(filterConfig, that.filterConfig) &&
                //前景背景叠印
                Objects.equals(fgBgConfig, that.fgBgConfig) &&
                //字族
                fontIsEqual(font, that.font) &&
                //印章图
                sealBgIsEqual(sealBg, that.sealBg) &&
                Objects.equals(sealYhName, that.sealYhName) &&
                Objects.equals(inputText, that.inputText) &&
                Objects.equals(splitText, that.splitText) &&
                fontWeightScale == that.fontWeightScale;
    }

    @Nullable
    @JSONField(serialize = false)
    public ArrayList<FontColBean> getFonts() {
        // One entry per box config in list order, null fontCol values included; null when
        // boxConfigs is null.
        if (boxConfigs == null) return null;
        ArrayList<FontColBean> fonts = new ArrayList<>(boxConfigs.size());
        for (FontItemConfig config : boxConfigs) {
            fonts.add(config.fontCol);
        }
        return fonts;
    }

    @Nullable
    @JSONField(serialize = false)
    public String getUploadCnChar() {
        // Each box config needs a non-null fontCol here; an empty list gives an empty string.
        List<FontColBean> fonts = this.getFonts();
        if (fonts == null) return null;
        StringBuilder sb = new StringBuilder();
        for (FontColBean font : fonts) {
            sb.append(font.getEvlaBex().getCnChar());
        }
        return sb.toString();
    }

    /**
     * 判断是否合法
     */
    @JSONField(serialize = false)
    public boolean isValid() {
        // An empty boxConfigs list still counts as valid; only a missing part or a non-positive
        // background size fails.
        return layout != null &&
                boxConfigs != null &&
                bgBoxArea != null &&
                bgBoxArea.width > 0 && bgBoxArea.height > 0;
    }

    @JSONField(serialize = false)
    @Nullable
    public String getFontsUploadString() {
        // Builds a JSON array from each font's toUploadJson value; null when there are no box
        // configs.
        List<FontColBean> fonts = getFonts();
        if (fonts == null) return null;
        List<Object> list = new ArrayList<>(fonts.size());
        for (FontColBean font : fonts) {
            list.add(font.toUploadJson());
        }
        return JSON.toJSONString(list);
    }

    /**
     * fastjson writes public getters as properties too, so the serialize=false marks keep derived
     * values such as getFonts and isValid out of the output; without the mark on this method,
     * serializing would call it again.
     */
    @Nullable
    @JSONField(serialize = false)
    public String getUploadString() {
        if (!isValid()) return null;
        return JSON.toJSONString(this);
    }

    @JSONField(serialize = false)
    public BrushConfig newCopyForUpload() {
        // cnLayout is left out and most fields share the same objects, but bgBoxArea and each box
        // config are new objects, so the list helpers can rewrite the copy's rects without
        // touching this config's.
        final BrushConfig config = new BrushConfig();
        config.layout = this.layout;
        config.bgBoxArea = this.bgBoxArea == null ? null : new WMRect(this.bgBoxArea);
        config.fgColor = this.fgColor;
        config.bgColor = this.bgColor;
        config.filterConfig = this.filterConfig;
        config.fgBgConfig = this.fgBgConfig;
        config.font = this.font;
        config.sealBg = this.sealBg;
        config.sealYhName = this.sealYhName;
        config.inputText = this.inputText;
        config.splitText = this.splitText;
        config.fontWeightScale = this.fontWeightScale;
        config.contentScaleOffset = this.contentScaleOffset;
        if (this.boxConfigs != null) {
            final List<FontItemConfig> boxConfigs = new ArrayList<>(this.boxConfigs.size());
            for (FontItemConfig itemConfig : this.boxConfigs) {
                boxConfigs.add(new FontItemConfig(itemConfig));
            }
            config.boxConfigs = boxConfigs;
        }
        return config;
    }
}
