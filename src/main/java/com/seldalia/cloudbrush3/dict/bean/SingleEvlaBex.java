/*
 * Models one glyph image item: its character, author and source, preview and full-size URLs, type,
 * font id, favourite flag, several ids, and an optional position and point. As a MultiItemEntity,
 * its type is also the item type that picks the row layout in a multi-type adapter, and TYPE_AD
 * marks ad rows. The Parcelable members copy most fields in a fixed order. localPath and bm are
 * not written, so a copy made through a Parcel has them null.
 */
package com.seldalia.cloudbrush3.dict.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SingleEvlaBex implements Parcelable, MultiItemEntity {

    private String localPath; //本地路径
    /**
     * author, breviaryUrl, url and rawUrl start as empty strings, while cnChar, source, localPath
     * and dirS start as null.
     */
    private String author = ""; //作者
    private String breviaryUrl = ""; //预览图
    private String url = ""; //原图
    private String rawUrl = ""; //原图
    private String cnChar;
    private String source;

    /**
     * Stored as a short but written to the parcel as an int; the constructor casts it back, so any
     * value that fit in a short survives.
     */
    private short type = SingleEvlaBex.TYPE_HIGH; //类型
    private int fontType; //字体id
    /**
     * FontListAdapter flips this on favourite events whose type and srcId match.
     */
    private boolean star;
    private int srcId; //收藏id
    private int orderId;
    /**
     * Raw bytes kept only in memory; they are not parcelled.
     */
    private byte[] bm;

    public int picId; //图片id
    public String dirS;
    private int newsId;
    /**
     * position and point may both be null; writeParcelable records a null, and readParcelable
     * returns null for it.
     */
    @Nullable
    public SingleBrushPosition position;
    @Nullable
    public SingleBrushPoint point;
    private int pic_style;

    /**
     * Type values. getItemType returns the same number, so these also serve as adapter item types.
     */
    public static final short TYPE_COMPLEXOR = 1; //复杂字
    public static final short TYPE_HIGH = 2; //高清大字
    public static final short TYPE_AD = 101; //广告

    public int getPic_style() {
        return pic_style;
    }

    public void setPic_style(int pic_style) {
        this.pic_style = pic_style;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getSrcId() {
        return srcId;
    }

    public void setSrcId(int srcId) {
        this.srcId = srcId;
    }

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBreviaryUrl() {
        return breviaryUrl;
    }

    public void setBreviaryUrl(String breviaryUrl) {
        this.breviaryUrl = breviaryUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public String getRawUrl() {
        return rawUrl;
    }

    public void setRawUrl(String rawUrl) {
        this.rawUrl = rawUrl;
    }

    public String getCnChar() {
        return cnChar;
    }

    public void setCnChar(String cnChar) {
        this.cnChar = cnChar;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setBm(byte[] bm) {
        this.bm = bm;
    }

    public byte[] getBm() {
        return this.bm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel has no field names, so the order here must match the Parcel constructor exactly. A
     * new field has to go in at the same spot in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.author);
        dest.writeString(this.breviaryUrl);
        dest.writeString(this.url);
        dest.writeString(this.rawUrl);
        dest.writeString(this.cnChar);
        dest.writeInt(this.type);
        dest.writeInt(this.fontType);
        dest.writeByte(this.star ? (byte) 1 : (byte) 0);
        dest.writeInt(this.srcId);
        dest.writeInt(this.orderId);
        dest.writeString(this.source);
        dest.writeString(this.dirS);
        dest.writeInt(this.newsId);
        dest.writeInt(picId);
        dest.writeParcelable(this.position, flags);
        dest.writeParcelable(this.point, flags);
        dest.writeInt(this.pic_style);
    }

    public SingleEvlaBex() {
    }

    public SingleEvlaBex(Parcel in) {
        this.author = in.readString();
        this.breviaryUrl = in.readString();
        this.url = in.readString();
        this.rawUrl = in.readString();
        this.cnChar = in.readString();
        this.type = (short) in.readInt();
        this.fontType = in.readInt();
        this.star = in.readByte() != 0;
        this.srcId = in.readInt();
        this.orderId = in.readInt();
        this.source = in.readString();
        this.dirS = in.readString();
        this.newsId = in.readInt();
        this.picId = in.readInt();
        // The nested types' class loaders are passed so that their CREATOR fields can be found
        // while reading.
        this.position = in.readParcelable(SingleBrushPosition.class.getClassLoader());
        this.point = in.readParcelable(SingleBrushPoint.class.getClassLoader());
        this.pic_style = in.readInt();
    }

    public static final Parcelable.Creator<SingleEvlaBex> CREATOR = new Parcelable.Creator<SingleEvlaBex>() {
        @Override
        public SingleEvlaBex createFromParcel(Parcel source) {
            return new SingleEvlaBex(source);
        }

        @Override
        public SingleEvlaBex[] newArray(int size) {
            return new SingleEvlaBex[size];
        }
    };

    /**
     * Returns type widened to int, so changing type through setType changes which layout a
     * multi-type adapter uses for this item.
     */
    @Override
    public int getItemType() {
        return type;
    }
}
