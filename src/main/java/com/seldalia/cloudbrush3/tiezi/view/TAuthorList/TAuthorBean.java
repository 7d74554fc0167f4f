/*
 * Holds one author name and makes it Parcelable: writeToParcel writes the single string and the
 * Parcel constructor reads it back, so the two change together. name may be null, and writeString
 * and readString carry a null through.
 */
package com.seldalia.cloudbrush3.tiezi.view.TAuthorList;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An author name (/news/getAuthorList). Parcelable so that FAuthorSelectActivity can return it.
 */
public class TAuthorBean implements Parcelable {
    public String name;

    public TAuthorBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }

    public TAuthorBean(Parcel in) {
        this.name = in.readString();
    }

    public static final Parcelable.Creator<TAuthorBean> CREATOR = new Parcelable.Creator<TAuthorBean>() {
        @Override
        public TAuthorBean createFromParcel(Parcel source) {
            return new TAuthorBean(source);
        }

        @Override
        public TAuthorBean[] newArray(int size) {
            return new TAuthorBean[size];
        }
    };
}
