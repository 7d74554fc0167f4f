package com.dalvevel.cloudbrushcore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ScreenUtils;

/**
 * FrameLayout sized in the design unit rpx (750 rpx = screen width): a height set with
 * setRpxHeight is turned into px as rpx × screenWidth / 750 and used when measuring.
 */
public class RpxFrameLayout extends FrameLayout {

    /** Height in rpx; not set while negative (the layout params decide then). */
    private float rpxHeight = -1f;

    public RpxFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public RpxFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RpxFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getRpxHeight() {
        return this.rpxHeight;
    }

    public void setRpxHeight(float rpx) {
        this.rpxHeight = rpx;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.rpxHeight >= 0f) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(ScreenUtils.designWidthToPx(this.rpxHeight), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
