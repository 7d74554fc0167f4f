/*
 * Holds a box layout setting: a count along the main axis, the spacing, the arrangement and a yin
 * flag. Spacing is kept as a scaled integer, so values compare exactly and cross JSON and Parcel
 * without float drift. The class converts to and from BoxLayoutUtils.BoxLayoutConfig using a scale
 * of 100000. yin is not carried in either direction.
 */
package com.seldalia.cloudbrush3.dict.bean;

import app.brush.BoxLayoutUtils;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Objects;

public class FontColLayoutModel implements Parcelable {
    /**
     * Fixed-point scale for spacing: 100000 stored units equal 1.0.
     */
    private static final float FloatScale = 100000.f;

    public int numOfMainAxis;   // 主轴方向上的个数
    public int gapRate;         // 间距 * 100000
    public int layoutType;      // 布局属性
    public boolean yin;         // 是否阴文

    /**
     * Kept out of JSON so that only the integer gapRate is written. Example: gapRate 5000 gives
     * 0.05.
     */
    @JSONField(serialize = false)
    public float getTrueGapRate() {
        return gapRate / FloatScale;
    }

    public void setConfigToDataHub(BoxLayoutUtils.BoxLayoutConfig config) {
        // A null config is left alone. Otherwise spacing, arrangement and columnsPerRow are
        // overwritten.
        if (config == null) {
            return;
        }

        config.spacing = getTrueGapRate();
        config.arrangement = layoutType;
        config.columnsPerRow = (int) numOfMainAxis;
    }

    public FontColLayoutModel(BoxLayoutUtils.BoxLayoutConfig config) {
        this.numOfMainAxis = config.columnsPerRow;
        // Adding 0.5 before the cast rounds to the nearest unit for non-negative spacing. Example:
        // 0.123456 × 100000 = 12345.6, plus 0.5 gives 12346.1, cast to 12346.
        this.gapRate = (int) (config.spacing * FloatScale + 0.5f);
        this.layoutType = config.arrangement;
    }

    public FontColLayoutModel() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FontColLayoutModel)) return false;
        FontColLayoutModel that = (FontColLayoutModel) o;
        // Compares the stored integers, so two spacings that round to the same gapRate are equal.
        // hashCode uses the same four fields, which keeps it consistent with equals.
        return numOfMainAxis == that.numOfMainAxis &&
                gapRate == that.gapRate &&
                layoutType == that.layoutType && yin == that.yin;
    }

    @Override
    public int hashCode() {
        return Objects.hash(numOfMainAxis, gapRate, layoutType, yin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.numOfMainAxis);
        dest.writeInt(this.gapRate);
        dest.writeInt(this.layoutType);
        // yin is written as one byte, 1 or 0, and the constructor below reads any non-zero byte as
        // true. The field order here and in that constructor must match.
        dest.writeByte(this.yin ? (byte) 1 : (byte) 0);
    }

    public FontColLayoutModel(Parcel in) {
        this.numOfMainAxis = in.readInt();
        this.gapRate = in.readInt();
        this.layoutType = in.readInt();
        this.yin = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FontColLayoutModel> CREATOR = new Parcelable.Creator<FontColLayoutModel>() {
        @Override
        public FontColLayoutModel createFromParcel(Parcel source) {
            return new FontColLayoutModel(source);
        }

        @Override
        public FontColLayoutModel[] newArray(int size) {
            return new FontColLayoutModel[size];
        }
    };
}
