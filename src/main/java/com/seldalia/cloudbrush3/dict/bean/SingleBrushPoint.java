/*
 * Stores a point and a radius as integers scaled by RATIO, so positions are relative to the
 * drawing size and parcel exactly. toPoint and getRadius turn them into pixels for a given width
 * and height.
 */
package com.seldalia.cloudbrush3.dict.bean;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 点的模型
 */
public class SingleBrushPoint implements Parcelable {
    /**
     * 100000 units equal the full width or height.
     */
    public static final float RATIO = 100000.f;
    public int x;
    public int y;
    public int r;

    public SingleBrushPoint() {

    }

    public PointF toPoint(float width, float height) {
        // Example: x 25000 on a width of 400 gives 25000 / 100000 × 400 = 100.
        float x = this.x / RATIO * width;
        float y = this.y / RATIO * height;
        return new PointF(x, y);
    }

    public float getRadius(float width) {
        // Scaled by width only, so the radius does not stretch with the height. Example: r 5000 on
        // a width of 400 gives 20.
        return r / RATIO * width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.x);
        dest.writeInt(this.y);
        dest.writeInt(this.r);
    }

    public SingleBrushPoint(Parcel in) {
        this.x = in.readInt();
        this.y = in.readInt();
        this.r = in.readInt();
    }

    public static final Creator<SingleBrushPoint> CREATOR = new Creator<SingleBrushPoint>() {
        @Override
        public SingleBrushPoint createFromParcel(Parcel source) {
            return new SingleBrushPoint(source);
        }

        @Override
        public SingleBrushPoint[] newArray(int size) {
            return new SingleBrushPoint[size];
        }
    };
}
