/*
 * Parcelable value holding the chosen primary and secondary category values and their indices,
 * passed between DictCategoryController and its panel. isEmpty tests for the default values,
 * sameContent compares every field except secondaryIndex, and equals adds that last field. The
 * copy constructor and the Parcel constructor both fill all four fields.
 */
package com.seldalia.cloudbrush3.dict.view.DictCategory;

import android.os.Parcel;
import android.os.Parcelable;

import com.blankj.utilcode.util.StringUtils;

import androidx.annotation.Nullable;

import java.util.Objects;

public class DictCategoryOption implements Parcelable {
    @Nullable
    public String primaryValue;
    @Nullable
    public String secondaryValue;

    /**
     * isEmpty treats 0 and -1 as the unset values of these indices.
     */
    public int primaryIndex = 0;
    public int secondaryIndex = -1;

    public DictCategoryOption() {
    }

    /**
     * 复制一份
     *
     * @param source 源
     */
    public DictCategoryOption(DictCategoryOption source) {
        // A null source leaves the defaults: null values, 0 and -1.
        if (source == null) return;

        primaryValue = source.primaryValue;
        secondaryValue = source.secondaryValue;
        primaryIndex = source.primaryIndex;
        secondaryIndex = source.secondaryIndex;
    }

    /**
     * Ignores secondaryIndex, so two options that differ only there have the same content but are
     * not equal.
     */
    public boolean sameContent(Object o) {
        if (this == o) return true;
        if (!(o instanceof DictCategoryOption)) return false;
        DictCategoryOption that = (DictCategoryOption) o;
        return StringUtils.equals(primaryValue, that.primaryValue)
                && StringUtils.equals(secondaryValue, that.secondaryValue)
                && primaryIndex == that.primaryIndex;
    }

    public boolean isEmpty() {
        // Empty only when both indices hold their defaults and both values pass StringUtils.isEmpty.
        return primaryIndex == 0 && secondaryIndex == -1
                && StringUtils.isEmpty(primaryValue)
                && StringUtils.isEmpty(secondaryValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Builds on sameContent and then also requires the same secondaryIndex, so all four fields
        // must match; these are the same four fields that hashCode combines.
        if (!sameContent(o)) return false;
        if (!(o instanceof DictCategoryOption)) return false;
        DictCategoryOption that = (DictCategoryOption) o;
        return secondaryIndex == that.secondaryIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(primaryIndex, secondaryIndex, primaryValue, secondaryValue);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: the two strings,
        // then primaryIndex, then secondaryIndex.
        dest.writeString(this.primaryValue);
        dest.writeString(this.secondaryValue);
        dest.writeInt(this.primaryIndex);
        dest.writeInt(this.secondaryIndex);
    }

    public DictCategoryOption(Parcel in) {
        this.primaryValue = in.readString();
        this.secondaryValue = in.readString();
        this.primaryIndex = in.readInt();
        this.secondaryIndex = in.readInt();
    }

    public static final Creator<DictCategoryOption> CREATOR = new Creator<DictCategoryOption>() {
        @Override
        public DictCategoryOption createFromParcel(Parcel source) {
            return new DictCategoryOption(source);
        }

        @Override
        public DictCategoryOption[] newArray(int size) {
            return new DictCategoryOption[size];
        }
    };
}
