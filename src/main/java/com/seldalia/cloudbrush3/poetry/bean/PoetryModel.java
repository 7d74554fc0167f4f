/*
 * Holds one poem with its texts, author and collection state, loaded from the server and passed
 * between components as a Parcelable. After loading, run handleData or handleDataList to fill the
 * derived display fields cont, authorName and dAuthor; only those methods and their setters fill
 * them. The nested author is a PAuthorModel carried inside the parcel. The derived fields are
 * parcelled too, so a copy rebuilt from a parcel keeps them without rerunning handleData.
 */
package com.seldalia.cloudbrush3.poetry.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.blankj.utilcode.util.StringUtils;

import java.util.List;

public class PoetryModel implements Parcelable {

    private int id;
    private int poetryId;
    private String name;
    private String dynasty;
    private String content;
    private String fanyi;
    private String shangxi;
    private String about;
    /**
     * May be null, in which case handleData falls back to a placeholder name.
     */
    private PAuthorModel author;
    // 是否已收藏
    private int has_collect;
    private String fanti_content;
    /**
     * Defaults to 2 for an instance made with the no-argument constructor unless JSON or a setter
     * changes it; the Parcel constructor overwrites it with the parcelled value.
     */
    private int type = 2;
    private int collection_id;

    /**
     * Derived fields, filled from the others by handleData.
     */
    private String cont;
    private String authorName;
    private String dAuthor;

    /**
     * Fills the derived fields cont, authorName and dAuthor from the loaded ones. A null model is
     * ignored. For example, dynasty "唐" and author name "李白" give dAuthor "唐 · 李白". With no
     * author, or when StringUtils.isEmpty accepts the name, "佚名" is used instead.
     */
    public static void handleData(PoetryModel model) {
        if (model == null) {
            return;
        }

        String content = model.getContent();
        // cont is a plain copy of content, also when content is null.
        model.setCont(content);

        PAuthorModel authorModel = model.getAuthor();
        String author = "佚名";
        if (authorModel != null && !StringUtils.isEmpty(authorModel.getName())) {
            author = authorModel.getName();
        }
        model.setAuthorName(author);
        // Uses the poem's own dynasty, not the dynasty in the author model.
        model.setdAuthor(model.getDynasty() + " · " + author);
    }

    /**
     * A null list is ignored, and null elements are passed to handleData, which skips them; models
     * are updated in place and the list itself is not changed.
     */
    public static void handleDataList(List<PoetryModel> data) {
        if (data == null) {
            return;
        }

        for (PoetryModel poetry : data) {
            handleData(poetry);
        }
    }

    /**
     * Reads in the same order writeToParcel writes, so the two must change together. The author is
     * read with PAuthorModel's class loader so its CREATOR can be found.
     */
    public PoetryModel(Parcel in) {
        id = in.readInt();
        poetryId = in.readInt();
        name = in.readString();
        dynasty = in.readString();
        content = in.readString();
        fanyi = in.readString();
        shangxi = in.readString();
        about = in.readString();
        author = in.readParcelable(PAuthorModel.class.getClassLoader());
        has_collect = in.readInt();
        fanti_content = in.readString();
        type = in.readInt();
        collection_id = in.readInt();
        cont = in.readString();
        authorName = in.readString();
        dAuthor = in.readString();
    }

    public static final Creator<PoetryModel> CREATOR = new Creator<PoetryModel>() {
        @Override
        public PoetryModel createFromParcel(Parcel in) {
            return new PoetryModel(in);
        }

        @Override
        public PoetryModel[] newArray(int size) {
            return new PoetryModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAbout() {
        return about;
    }

    public PAuthorModel getAuthor() {
        return author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getCollection_id() {
        return collection_id;
    }

    public String getCont() {
        return cont;
    }

    public String getContent() {
        return content;
    }

    public String getDynasty() {
        return dynasty;
    }

    public String getFanti_content() {
        return fanti_content;
    }

    public String getFanyi() {
        return fanyi;
    }

    public int getHas_collect() {
        return has_collect;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPoetryId() {
        return poetryId;
    }

    public String getShangxi() {
        return shangxi;
    }

    public int getType() {
        return type;
    }

    public String getdAuthor() {
        return dAuthor;
    }

    /**
     * True only when has_collect equals 1; 0, 2 or any other value counts as not collected.
     */
    public boolean isHasCollect() {
        return has_collect == 1;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCollection_id(int collection_id) {
        this.collection_id = collection_id;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public void setFanti_content(String fanti_content) {
        this.fanti_content = fanti_content;
    }

    public void setFanyi(String fanyi) {
        this.fanyi = fanyi;
    }

    public void setHas_collect(int has_collect) {
        this.has_collect = has_collect;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoetryId(int poetryId) {
        this.poetryId = poetryId;
    }

    public void setShangxi(String shangxi) {
        this.shangxi = shangxi;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setdAuthor(String dAuthor) {
        this.dAuthor = dAuthor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.poetryId);
        dest.writeString(this.name);
        dest.writeString(this.dynasty);
        dest.writeString(this.content);
        dest.writeString(this.fanyi);
        dest.writeString(this.shangxi);
        dest.writeString(this.about);
        // writeParcelable records the author's class name before its fields, which readParcelable
        // uses to find PAuthorModel.CREATOR; a null author is written as null and read back as
        // null.
        dest.writeParcelable(this.author, flags);
        dest.writeInt(this.has_collect);
        dest.writeString(this.fanti_content);
        dest.writeInt(this.type);
        dest.writeInt(this.collection_id);
        dest.writeString(this.cont);
        dest.writeString(this.authorName);
        dest.writeString(this.dAuthor);
    }

    public void setAuthor(PAuthorModel author) {
        this.author = author;
    }

    /**
     * Needed by JSON binding, which creates an empty instance and then fills it through the
     * setters.
     */
    public PoetryModel(){}

}
