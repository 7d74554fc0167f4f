/*
 * Collects the fields of a font collection upload: its id, the character text, the font data and
 * the layout. setupData takes each of these strings from a BrushConfig. setupData does not fill
 * cn_layout, which keeps whatever a caller set. The Parcelable members write all five fields in a
 * fixed order that the Parcel constructor reads back.
 */
package com.seldalia.cloudbrush3.dict.bean;

import evlabex.BrushConfig;

import android.os.Parcel;
import android.os.Parcelable;

public class FontColUploadData implements Parcelable {
    public int id;
    public String cn_char;
    public String data;
    public String layout;
    public String cn_layout;

    public FontColUploadData() {

    }

    /**
     * Overwrites id, cn_char, data and layout from the config. A fresh instance holds id 0 and
     * null strings until this runs.
     */
    public void setupData(int colId, BrushConfig model) {
        this.id = colId;
        this.cn_char = model.getUploadCnChar();
        this.data = model.getFontsUploadString();
        this.layout = model.getUploadString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.cn_char);
        dest.writeString(this.data);
        dest.writeString(this.layout);
        dest.writeString(this.cn_layout);
    }

    public FontColUploadData(Parcel in) {
        this.id = in.readInt();
        this.cn_char = in.readString();
        this.data = in.readString();
        this.layout = in.readString();
        this.cn_layout = in.readString();
    }

    public static final Parcelable.Creator<FontColUploadData> CREATOR = new Parcelable.Creator<FontColUploadData>() {
        @Override
        public FontColUploadData createFromParcel(Parcel source) {
            return new FontColUploadData(source);
        }

        @Override
        public FontColUploadData[] newArray(int size) {
            return new FontColUploadData[size];
        }
    };
}
