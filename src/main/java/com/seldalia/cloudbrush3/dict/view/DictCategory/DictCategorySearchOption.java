/*
 * Parcelable holder for the search keyword that DictCategoryList sends with its queries. isEmpty,
 * equals and hashCode all depend on the keyword alone, and the comparisons accept null through
 * StringUtils.
 */
package com.seldalia.cloudbrush3.dict.view.DictCategory;

import android.os.Parcel;
import android.os.Parcelable;

import com.blankj.utilcode.util.StringUtils;

import java.util.Objects;

public class DictCategorySearchOption implements Parcelable {
    public String keyword;

    public DictCategorySearchOption() {
    }

    /**
     * A null source leaves keyword null, so the copy reports isEmpty according to StringUtils.isEmpty on null.
     */
    public DictCategorySearchOption(DictCategorySearchOption source) {
        if (source == null) return;
        keyword = source.keyword;
    }

    public boolean isEmpty() {
        // A null keyword counts as empty, so loadGroups makes no request for a newly created
        // option.
        return StringUtils.isEmpty(keyword);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DictCategorySearchOption)) return false;
        DictCategorySearchOption that = (DictCategorySearchOption) o;
        // StringUtils.equals treats two nulls as equal, so two new options are equal and also have
        // the same hash.
        return StringUtils.equals(keyword, that.keyword);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyword);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a single string, and the Parcel constructor reads exactly one back.
        dest.writeString(this.keyword);
    }

    public DictCategorySearchOption(Parcel in) {
        this.keyword = in.readString();
    }

    public static final Creator<DictCategorySearchOption> CREATOR = new Creator<DictCategorySearchOption>() {
        @Override
        public DictCategorySearchOption createFromParcel(Parcel source) {
            return new DictCategorySearchOption(source);
        }

        @Override
        public DictCategorySearchOption[] newArray(int size) {
            return new DictCategorySearchOption[size];
        }
    };
}
