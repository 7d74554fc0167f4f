/*
 * Holds one author as parsed from server JSON and passed between components as a Parcelable. Its
 * isFirst flag, set by the list parser, picks the row layout through getItemType; the other fields
 * are plain data with getters and setters.
 */
package com.seldalia.cloudbrush3.poetry.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PAuthorModel implements Parcelable, MultiItemEntity {

    private int id;
    private int poetId;
    private String objectId;
    private int star;
    private String name;
    private String image;
    private String dynasty;
    private String desc;
    private String content;
    private String initials;

    /**
     * Public and set directly by PoetryCategoryAuthorAdapter.parseAuthors on the first author of
     * each group.
     */
    public boolean isFirst = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them; any added, removed or reordered
     * field must change in both places, or later values are read from the wrong slots.
     */
    public PAuthorModel(Parcel in) {
        id = in.readInt();
        poetId = in.readInt();
        objectId = in.readString();
        star = in.readInt();
        name = in.readString();
        image = in.readString();
        dynasty = in.readString();
        desc = in.readString();
        content = in.readString();
        initials = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<PAuthorModel> CREATOR = new Creator<PAuthorModel>() {
        @Override
        public PAuthorModel createFromParcel(Parcel in) {
            return new PAuthorModel(in);
        }

        @Override
        public PAuthorModel[] newArray(int size) {
            return new PAuthorModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public String getDesc() {
        return desc;
    }

    public String getDynasty() {
        return dynasty;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getInitials() {
        return initials;
    }

    @Override
    public int getItemType() {
        // Maps to the layouts PoetryCategoryAuthorAdapter registers: 1 selects the group-heading
        // layout and 0 the plain row.
        return isFirst ? 1 : 0;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public int getPoetId() {
        return poetId;
    }

    public int getStar() {
        return star;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPoetId(int poetId) {
        this.poetId = poetId;
    }

    public void setStar(int star) {
        this.star = star;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.poetId);
        dest.writeString(this.objectId);
        dest.writeInt(this.star);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.dynasty);
        dest.writeString(this.desc);
        dest.writeString(this.content);
        dest.writeString(this.initials);
    }

    /**
     * The no-argument constructor lets JSON binding such as fastjson's toJavaList create instances
     * before filling fields through the setters.
     */
    public PAuthorModel(){}

}
