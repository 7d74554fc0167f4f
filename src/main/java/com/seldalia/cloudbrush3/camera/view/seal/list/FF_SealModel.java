/*
 * Plain data record for one seal entry, made Parcelable so it can travel in an Intent or Bundle.
 * writeToParcel and the Parcel constructor must handle the four ints and three strings in the same
 * order.
 */
package com.seldalia.cloudbrush3.camera.view.seal.list;

import android.os.Parcel;
import android.os.Parcelable;

public class FF_SealModel implements Parcelable {

    public int id, user_id, width, height;
    public String url, updated_at, created_at;
    public FF_SealModel() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format. Reordering, adding or removing a field must be
        // mirrored in FF_SealModel(Parcel), or values shift into the wrong fields.
        dest.writeInt(this.id);
        dest.writeInt(this.user_id);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.url);
        dest.writeString(this.updated_at);
        dest.writeString(this.created_at);
    }

    public FF_SealModel(Parcel in) {
        this.id = in.readInt();
        this.user_id = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.url = in.readString();
        this.updated_at = in.readString();
        this.created_at = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<FF_SealModel> CREATOR = new Creator<FF_SealModel>() {
        @Override
        public FF_SealModel createFromParcel(Parcel source) {
            return new FF_SealModel(source);
        }

        @Override
        public FF_SealModel[] newArray(int size) {
            return new FF_SealModel[size];
        }
    };
}
