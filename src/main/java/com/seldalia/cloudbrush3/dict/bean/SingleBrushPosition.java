/*
 * A rectangle of four ints in the same fixed-point page fractions as SingleBrushPoint, with toRect
 * scaling it to pixels for a given page size. It is Parcelable; the Parcel constructor must read
 * the fields in the order writeToParcel writes them, x, y, w, h.
 */
package com.seldalia.cloudbrush3.dict.bean;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字在帖页中的位置: x, y, w, h are fixed-point fractions of the page size scaled by
 * {@link SingleBrushPoint#RATIO}, like {@link SingleBrushPoint}.
 */
public class SingleBrushPosition implements Parcelable {
    public int x;
    public int y;
    public int w;
    public int h;

    public SingleBrushPosition() {
    }

    /**
     * Example: x = 10000, w = 50000 on a 200 wide page gives left 20 and right 120.
     */
    public RectF toRect(float width, float height) {
        float left = x / SingleBrushPoint.RATIO * width;
        float top = y / SingleBrushPoint.RATIO * height;
        // Right and bottom come from x + w and y + h, so a negative w or h yields an inverted
        // rectangle.
        float right = (x + w) / SingleBrushPoint.RATIO * width;
        float bottom = (y + h) / SingleBrushPoint.RATIO * height;
        return new RectF(left, top, right, bottom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.x);
        dest.writeInt(this.y);
        dest.writeInt(this.w);
        dest.writeInt(this.h);
    }

    /**
     * Reads in write order; changing either side alone misaligns the fields.
     */
    public SingleBrushPosition(Parcel in) {
        this.x = in.readInt();
        this.y = in.readInt();
        this.w = in.readInt();
        this.h = in.readInt();
    }

    public static final Creator<SingleBrushPosition> CREATOR = new Creator<SingleBrushPosition>() {
        @Override
        public SingleBrushPosition createFromParcel(Parcel source) {
            return new SingleBrushPosition(source);
        }

        @Override
        public SingleBrushPosition[] newArray(int size) {
            return new SingleBrushPosition[size];
        }
    };
}
