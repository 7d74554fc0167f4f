/*
 * Holds a list of strings and carries it through an Android Parcel. writeToParcel and the Parcel
 * constructor must stay in step. A null list is written as null and read back as null, while an
 * empty one comes back as a new empty ArrayList.
 */
package com.seldalia.cloudbrush3.dict.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FontCnLayout implements Parcelable {
    public List<String> input;

    public FontCnLayout() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.input);
    }

    public FontCnLayout(Parcel in) {
        this.input = in.createStringArrayList();
    }

    public static final Parcelable.Creator<FontCnLayout> CREATOR = new Parcelable.Creator<FontCnLayout>() {
        @Override
        public FontCnLayout createFromParcel(Parcel source) {
            return new FontCnLayout(source);
        }

        @Override
        public FontCnLayout[] newArray(int size) {
            return new FontCnLayout[size];
        }
    };
}
