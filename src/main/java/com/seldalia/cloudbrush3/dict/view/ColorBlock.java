/*
 * A bordered colour swatch. Each constructor passes through to the three-argument one, which sets
 * a border drawable as the background. setColor then lays a solid colour over it as the
 * foreground.
 */
package com.seldalia.cloudbrush3.dict.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.dalvevel.cloudbrushcore.ui.RpxFrameLayout;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ColorBlock extends RpxFrameLayout {
    public ColorBlock(@NonNull Context context) {
        this(context, null);
    }

    public ColorBlock(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorBlock(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.border);
    }

    /**
     * Using the foreground rather than the background leaves the border drawable from the
     * constructor in place. Each call allocates a new ColorDrawable.
     */
    public void setColor(@ColorInt int c) {
        this.setForeground(new ColorDrawable(c));
    }
}
