/*
 * Describes one editing tool entry: a title, a drawable resource id and an index, which is one of
 * the INDEX constants. The values from 0 to 8 name individual tools, -1 means none, and 20 is the
 * filter entry used by the tool bar adapter.
 */
package com.seldalia.cloudbrush3.camera.bean;

import androidx.annotation.DrawableRes;

public class ToolItem {

    public final static int INDEX_NONE = -1;
    public final static int INDEX_FRAME = 0;
    public final static int INDEX_INSET = 1;
    public final static int INDEX_FILTER = 2;
    public final static int INDEX_CROP = 3;
    public final static int INDEX_BG = 4;
    public final static int INDEX_BITMAP_STICKER = 5;
    public final static int INDEX_BG_WALL = 6;
    public final static int INDEX_TEXT_STICKER = 7;
    public final static int INDEX_PREFAB = 8;
    /**
     * Kept outside the 0 to 8 range, so it cannot be confused with INDEX_FILTER or any other tool
     * index.
     */
    public final static int INDEX_FILTER_SUM = 20;

    private String title;

    @DrawableRes
    private int icon;

    private int index;

    public ToolItem(String title, int icon, int index) {
        this.title = title;
        this.icon = icon;
        this.index = index;
    }

    public int getIcon() {
        return icon;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
