/*
 * Holds one filter's data, read from JSON. type decides which of the fields below are used, and tf
 * holds the ImageFilter built from them by FilterHelper.prepareFilter or passed in directly.
 */
package app.filter;

import imagefilter.ImageFilter;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 一个滤镜的参数
 */
public class FilterItem {
    public static final int FILTER_TYPE_LUT = 1;
    public static final int FILTER_TYPE_STATIC = 2;
    public static final int FILTER_TYPE_FG_BG = 3;

    @JSONField(name = "title")
    public String title;

    /**
     * Holds one of the three FILTER_TYPE constants. The two-argument constructor leaves it at 0.
     */
    public int type;

    /** FILTER_TYPE_LUT **/
    public String lutImage;

    /** FILTER_TYPE_STATIC **/
    public int id;

    public String vertexShader;

    public String fragmentShader;

    /** FILTER_TYPE_FG_BG **/
    public int fgColor;

    /** FILTER_TYPE_FG_BG **/
    public int bgColor;

    public boolean vip;

    /**
     * Left out of JSON output, so an item written and read back has no filter until prepared
     * again.
     */
    @JSONField(serialize = false)
    public ImageFilter tf;

    public FilterItem() {}

    public FilterItem(String title, ImageFilter transformation) {
        this.title = title;
        this.tf = transformation;
    }

    public ImageFilter getTf() {
        return this.tf;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean hasPrepared() {
        return this.tf != null;
    }
}
