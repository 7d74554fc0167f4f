/*
 * Holds one page of an article, its picture data and the word entries (fonts) found on it, and
 * carries them between Android components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them. Any field added, removed or moved must change both
 * methods the same way, or every later field is read from the wrong position.
 */
package com.seldalia.cloudbrush3.gtie.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.blankj.utilcode.util.StringUtils;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import java.util.ArrayList;

public class GoodTiePageModel implements Parcelable {
    private int id;
    private String pic_name;
    /**
     * width and height are public fields without accessors, unlike the other scalars, but they are
     * still written to and read from the parcel.
     */
    public int width;
    public int height;
    private int news_id;
    private String url;
    private String content;
    private int order_id;
    /**
     * Word entries on this page; they are written with writeTypedList and rebuilt with
     * SingleEvlaBex.CREATOR, so a null list comes back as null.
     */
    public ArrayList<SingleEvlaBex> fonts;

    private int pic_style;

    public GoodTiePageModel(Parcel in) {
        id = in.readInt();
        pic_name = in.readString();
        width = in.readInt();
        height = in.readInt();
        news_id = in.readInt();
        url = in.readString();
        content = in.readString();
        order_id = in.readInt();
        // Must stay between order_id and pic_style to match the writeTypedList call in
        // writeToParcel.
        fonts = in.createTypedArrayList(SingleEvlaBex.CREATOR);
        pic_style = in.readInt();
    }

    public GoodTiePageModel() {}

    public static final Creator<GoodTiePageModel> CREATOR = new Creator<GoodTiePageModel>() {
        @Override
        public GoodTiePageModel createFromParcel(Parcel in) {

            return new GoodTiePageModel(in);
        }

        @Override
        public GoodTiePageModel[] newArray(int size) {
            return new GoodTiePageModel[size];
        }
    };

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Display text: the content, or a fixed fallback text when content is null, empty, or the
     * literal four-letter string "null".
     */
    public String getCont() {
        return StringUtils.isEmpty(content) || "null".equals(content) ? "暂无对应释文" : content;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public int getNews_id() {
        return news_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getPic_name() {
        return pic_name;
    }

    public int getPic_style() {
        return pic_style;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNews_id(int news_id) {
        this.news_id = news_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public void setPic_name(String pic_name) {
        this.pic_name = pic_name;
    }

    public void setPic_style(int pic_style) {
        this.pic_style = pic_style;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(id);
        parcel.writeString(pic_name);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(news_id);
        parcel.writeString(url);
        parcel.writeString(content);
        parcel.writeInt(order_id);
        parcel.writeTypedList(fonts);
        parcel.writeInt(pic_style);
    }
}
