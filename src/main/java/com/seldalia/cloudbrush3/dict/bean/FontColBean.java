/*
 * Wraps one SingleEvlaBex as a collection entry and can point at a local image that takes the
 * place of the item's preview URL. inflateWithSystemFont renders the character to a PNG in the
 * app's collection folder and stores the path as localPath. It caches that file under a name built
 * from the render settings. toUploadJson flattens chosen item fields into a JSON string map, and
 * the Parcelable members carry the item and the path between components.
 */
package com.seldalia.cloudbrush3.dict.bean;

import app.util.FileHelper;

import app.brush.BrushUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FontColBean implements Parcelable {
    /**
     * Most methods use this without a null check; only isImageEmpty copes with null.
     */
    private SingleEvlaBex evlaBex;
    /**
     * When set, getImgUrl returns it in place of the item's preview URL; isImageEmpty ignores it.
     */
    private String localPath;

    /**
     * Needs evlaBex when localPath is null.
     */
    public String getImgUrl() {
        if (localPath != null) {
            return localPath;
        }
        return evlaBex.getBreviaryUrl();
    }

    /**
     * 生成系统字体字来显示
     */
    public void inflateWithSystemFont(Context context) {
        // Renders at size 300 and alpha 80, not bold, with a null typeface and no flag.
        inflateWithSystemFont(context, 300, null, null, false, 80);
    }

    /**
     * 生成系统字体字来显示
     */
    public void inflateWithSystemFont(Context context, int size, @Nullable Typeface typeface, @Nullable String flag, boolean isBold, int alpha) {
        // Switching the item to TYPE_COMPLEXOR also changes getItemType, so a FontListAdapter row
        // for it uses the item_font_200 layout.
        evlaBex.setType(SingleEvlaBex.TYPE_COMPLEXOR);

        String cnChar = evlaBex.getCnChar();
        // The name holds the character, size, alpha, bold and flag, but not the typeface. Renders
        // that differ only in typeface therefore share one file unless flag tells them apart.
        // Example: cnChar A, size 300, alpha 80, not bold, no flag gives A_300_80.png.
        String fileName = cnChar + "_" + size + "_" + alpha + (isBold ? "_bold" : "");
        if (flag != null) {
            fileName += "_" + flag;
        }
        fileName += ".png";

        File dir = new File(FileHelper.getDir(context, "/collection"), fileName);
        // An existing file is reused without rendering again, so a setting left out of the name
        // never refreshes it.
        if (!FileUtils.isFileExists(dir)) {
            Bitmap bitmap = BrushUtils.drawTextBitmap(cnChar, size, Color.BLACK, 0, false, 0, typeface, isBold, alpha);
            FileHelper.saveBitmap(bitmap, dir, 100);
        }
        // The path is stored even when the file already existed, so from now on getImgUrl returns
        // the local file.
        setLocalPath(dir.getPath());
    }

    public SingleEvlaBex getEvlaBex() {
        return evlaBex;
    }

    public void setEvlaBex(SingleEvlaBex evlaBex) {
        this.evlaBex = evlaBex;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public FontColBean() {
    }

    public FontColBean(SingleEvlaBex evlaBex) {
        this.evlaBex = evlaBex;
    }

    public boolean isImageEmpty() {
        // True when there is no item or its preview URL fails the isEmpty check. localPath is not
        // consulted, so a rendered local image still counts as empty.
        return evlaBex == null || StringUtils.isEmpty(evlaBex.getBreviaryUrl());
    }

    public String toUploadJson() {
        Map<String, String> map = new HashMap<>();
        // Numbers become strings by concatenation. The src key carries the item type, and rawUrl
        // goes out under url in place of the preview URL.
        map.put("srcId", "" + evlaBex.getSrcId());
        map.put("src", "" + evlaBex.getType());
        map.put("fontId", "" + evlaBex.getFontType());
        map.put("cnChar", evlaBex.getCnChar());
        map.put("url", evlaBex.getRawUrl());
        map.put("author", evlaBex.getAuthor());
        map.put("dirS", evlaBex.dirS);

        return JSON.toJSONString(map);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order; evlaBex may be null.
        dest.writeParcelable(this.evlaBex, flags);
        dest.writeString(this.localPath);
    }

    public FontColBean(Parcel in) {
        this.evlaBex = in.readParcelable(SingleEvlaBex.class.getClassLoader());
        this.localPath = in.readString();
    }

    public static final Parcelable.Creator<FontColBean> CREATOR = new Parcelable.Creator<FontColBean>() {
        @Override
        public FontColBean createFromParcel(Parcel source) {
            return new FontColBean(source);
        }

        @Override
        public FontColBean[] newArray(int size) {
            return new FontColBean[size];
        }
    };
}
