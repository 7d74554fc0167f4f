/*
 * Holds one style option for the camera editor, with its type, colour, file URLs, size rate and
 * pivot edge, mapped by fastjson. getInsetBean turns these values into an InsetFill, and the copy
 * constructor copies the serialized fields.
 */
package com.seldalia.cloudbrush3.camera.bean;

import app.bitmap.InsetFill;

import com.alibaba.fastjson.annotation.JSONField;
import com.obdadex.choudbrush.native_lib.opencv.FlgOpcvLibs;

import androidx.annotation.Nullable;

public final class CameraItem {

    public int id;
    public int type = 0;
    @Nullable
    public String title;
    public int color;

    @Nullable
    public String fileUrl;
    @Nullable
    public String smallFileUrl;

    public float forSizeRate = 1.0F;
    public int pivotEdge;

    public boolean vip;
    /**
     * Read from the native library when the class loads; isUseOwnColor compares color against it.
     */
    public static int ORIGIN_COLOR = FlgOpcvLibs.getOriginColor();

    @JSONField(serialize = false)
    public int subTabType;

    @JSONField(serialize = false)
    @Nullable
    private InsetFill d9InsetBean;

    @JSONField(serialize = false)
    public int indicatorType;

    public CameraItem() {

    }

    /**
     * Returns one cached InsetFill per item. Its four fields are refreshed from the current values
     * on every call, so earlier callers see the same updated object.
     */
    @JSONField(serialize = false)
    public InsetFill getInsetBean() {
        if (d9InsetBean == null) {
            d9InsetBean = new InsetFill();
        }

        d9InsetBean.setType(type);
        d9InsetBean.setColor(color);
        d9InsetBean.setForSizeRate(forSizeRate);
        d9InsetBean.setPivotEdge(pivotEdge);

        return d9InsetBean;
    }

    @JSONField(serialize = false)
    public boolean isUseOwnColor() {
        return color == ORIGIN_COLOR;
    }

    public CameraItem(int color) {
        this.type = 0;
        this.color = color;
    }

    /**
     * A null source leaves the defaults, type 0 and forSizeRate 1.0. The subTabType, indicatorType
     * and cached InsetFill fields are not copied.
     */
    public CameraItem(CameraItem item) {
        if (item == null) {
            return;
        }
        this.id = item.id;
        this.type = item.type;
        this.title = item.title;
        this.color = item.color;
        this.fileUrl = item.fileUrl;
        this.smallFileUrl = item.smallFileUrl;
        this.forSizeRate = item.forSizeRate;
        this.pivotEdge = item.pivotEdge;
        this.vip = item.vip;
    }
}
