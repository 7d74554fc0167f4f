/*
 * Holds a folder of collected characters: an id, its character text, an update-time string and a
 * list of FontColBean entries. inflateWithSystemFont fills in images for entries that have none.
 * getItems lazily replaces a null list with an empty one, since setItems(null) or a parcel can
 * leave it null. The Parcelable members write the scalar fields first and the typed list of
 * entries last.
 */
package com.seldalia.cloudbrush3.dict.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;

public class FontFolderBean implements Parcelable {
    private int id;
    private String cn_char;
    private String updated_at;
    private ArrayList<FontColBean> items = new ArrayList<>();

    /**
     * Only items whose image URL fails the StringUtils.isEmpty check get a rendered system-font image; the rest
     * keep theirs.
     */
    public void inflateWithSystemFont(Context context) {
        // Checks the raw field rather than calling getItems, so a null list stays null here.
        if (items == null) {
            return;
        }
        for (FontColBean fontColBean : items) {
            // getImgUrl needs a non-null evlaBex while localPath is unset. Inflation sets
            // localPath, so a second call skips this entry.
            if (StringUtils.isEmpty(fontColBean.getImgUrl())) {
                fontColBean.inflateWithSystemFont(context);
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCn_char() {
        return cn_char;
    }

    public void setCn_char(String cn_char) {
        this.cn_char = cn_char;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public ArrayList<FontColBean> getItems() {
        // Because of the lazy replacement, items a caller adds to the returned list stay in the
        // bean.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(ArrayList<FontColBean> items) {
        this.items = items;
    }

    public FontFolderBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.cn_char);
        dest.writeString(this.updated_at);
        // writeTypedList writes each FontColBean through its own writeToParcel.
        // createTypedArrayList rebuilds them through FontColBean.CREATOR in the same order.
        dest.writeTypedList(this.items);
    }

    public FontFolderBean(Parcel in) {
        this.id = in.readInt();
        this.cn_char = in.readString();
        this.updated_at = in.readString();
        this.items = in.createTypedArrayList(FontColBean.CREATOR);
    }

    public static final Parcelable.Creator<FontFolderBean> CREATOR = new Parcelable.Creator<FontFolderBean>() {
        @Override
        public FontFolderBean createFromParcel(Parcel source) {
            return new FontFolderBean(source);
        }

        @Override
        public FontFolderBean[] newArray(int size) {
            return new FontFolderBean[size];
        }
    };
}
