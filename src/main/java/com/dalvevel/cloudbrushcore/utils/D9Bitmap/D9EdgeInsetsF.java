/*
 * Four float insets (left, top, right, bottom) with public mutable fields, copy helpers and value
 * equality. Empty() and isEmpty() both mean all four are zero.
 */
package com.dalvevel.cloudbrushcore.utils.D9Bitmap;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public class D9EdgeInsetsF {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public D9EdgeInsetsF() {

    }

    /**
     * Returns a new instance on each call, so callers may mutate the result freely.
     */
    public static D9EdgeInsetsF Empty() {
        return new D9EdgeInsetsF(0,0,0,0);
    }

    public D9EdgeInsetsF(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    //四边具有同一值
    public D9EdgeInsetsF(float inset) {
        this.left = inset;
        this.top = inset;
        this.right = inset;
        this.bottom = inset;
    }

    /**
     * A null source leaves all four fields at the float default of zero.
     */
    public D9EdgeInsetsF(D9EdgeInsetsF i) {
        if(i==null)
            return;
        left = i.left;
        top = i.top;
        right = i.right;
        bottom = i.bottom;
    }

    public D9EdgeInsetsF copy(){
        return new D9EdgeInsetsF(left,top,right,bottom);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof D9EdgeInsetsF)) return false;
        D9EdgeInsetsF that = (D9EdgeInsetsF) o;
        // Float.compare makes NaN equal to NaN and 0.0f unequal to -0.0f. isEmpty uses ==, so an
        // inset of -0.0f counts as empty yet is not equal to Empty().
        return Float.compare(that.left, left) == 0 &&
                Float.compare(that.top, top) == 0 &&
                Float.compare(that.right, right) == 0 &&
                Float.compare(that.bottom, bottom) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, top, right, bottom);
    }

    public boolean isEmpty(){

        return left == 0 && top == 0 && right == 0 && bottom == 0;
    }
}
