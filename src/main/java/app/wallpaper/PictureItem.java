/*
 * Holds one picture entry as read from JSON with fastjson annotations. It carries image sources,
 * pixel size, a vip flag, a type, a position config, and plain color or gradient data. Getters
 * fall back to the main src when the poster or small picture is absent. WallpaperLoader.fillLayer
 * copies these values into a PosterRenderer. indicatorType and subTabType are left out of
 * serialization.
 */
package app.wallpaper;

import androidx.annotation.ColorInt;

import com.alibaba.fastjson.annotation.JSONField;
import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9PosConfig;
import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9RelyOnWallConfig;

public class PictureItem {
    public int id;
    private String title;
    private String src;
    /**
     * Second image, which WallpaperLoader.loadImages loads into the renderer's edgeBitmap.
     */
    public String wallSrc;
    public D9RelyOnWallConfig relyOnWallConfig;
    private int width;
    private int height;

    private String poster;

    private String smallPicSrc;
    private int vip;
    /**
     * Stays -1 when the data carries no type; fillLayer copies it to the renderer's mode.
     */
    private int type = -1;
    /**
     * Starts as a new config, so it is non-null unless setPosConfig is given null.
     */
    private D9PosConfig posConfig = new D9PosConfig();

    @ColorInt
    private int color;

    /**
     * dirConfig, colors and positions feed the renderer's gradient coordinates, colors and
     * offsets. The getters return these same arrays, so writing through them changes this item.
     */
    private float[] dirConfig;
    @ColorInt
    private int[] colors;
    private float[] positions;
    @JSONField(serialize = false)
    public int indicatorType;
    @JSONField(serialize = false)
    public int subTabType;

    /**
     * Falls back to src when poster is null or empty.
     */
    public String getPoster() {
        if (StringUtils.isEmpty(poster))
            return getSrc();
        else return poster;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Falls back only on null, unlike getPoster, so an empty string is returned as is.
     */
    public String getSmallPicSrc() {
        return smallPicSrc == null ? src : smallPicSrc;
    }

    public String getSrc() {
        return src;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Any non-zero value counts as vip.
     */
    public boolean isVip() {
        return vip != 0;
    }

    public int getVip() {
        return vip;
    }

    public int getType() {
        return type;
    }

    public float[] getDirConfig() {
        return dirConfig;
    }

    public int getColor() {
        return color;
    }

    public int[] getColors() {
        return colors;
    }

    public float[] getPositions() {
        return positions;
    }

    public D9PosConfig getPosConfig() {
        return posConfig;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSmallPicSrc(String smallPicSrc) {
        this.smallPicSrc = smallPicSrc;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setDirConfig(float[] dirConfig) {
        this.dirConfig = dirConfig;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
    }

    public void setPosConfig(D9PosConfig posConfig) {
        this.posConfig = posConfig;
    }
}
