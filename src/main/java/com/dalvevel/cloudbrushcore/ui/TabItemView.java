/*
 * A tab label that changes its text colour and size between a normal and a selected value whenever
 * setSelected is called. Each setter stores its value and, unless the value is unchanged, calls
 * setSelected again with the current state so the change shows right away.
 */
package com.dalvevel.cloudbrushcore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalvevel.cloudbrushcore.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;

public class TabItemView extends FrameLayout {

    private final AppCompatTextView titleView;

    private @ColorInt int normalColor = 0xFFBBBBBB;

    private @ColorInt int selectedColor = 0xFFFFFFFF;

    private float normalTextSize = 14f;

    private float selectedTextSize = 14f;

    public TabItemView(@NonNull Context context) {
        this(context, null);
    }

    public TabItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view, and the lookup runs on the returned root, which
        // is this view. Until setSelected or a setter runs, the text keeps the colour and size
        // from the layout.
        titleView = LayoutInflater.from(context)
                .inflate(R.layout.view_w_tab_layout_tab, this)
                .findViewById(R.id.tv_title);
    }

    public void setColor(int normalColor) {
        if (normalColor == this.normalColor) {
            return;
        }
        this.normalColor = normalColor;
        setSelected(isSelected());
    }

    public void setSelectedColor(int selectedColor) {
        if (selectedColor == this.selectedColor) {
            return;
        }
        this.selectedColor = selectedColor;
        setSelected(isSelected());
    }

    /**
     * The int argument is widened to float and compared with the stored size.
     */
    public void setTextSize(int normalTextSize) {
        if (normalTextSize == this.normalTextSize) {
            return;
        }
        this.normalTextSize = normalTextSize;
        setSelected(isSelected());
    }

    public void setSelectedTextSize(float selectedTextSize) {
        if (selectedTextSize == this.selectedTextSize) {
            return;
        }
        this.selectedTextSize = selectedTextSize;
        setSelected(isSelected());
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * TextView.setTextSize(float) reads the value in scaled pixels, so 14 means 14sp.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        titleView.setTextColor(selected ? selectedColor : normalColor);
        titleView.setTextSize(selected ? selectedTextSize : normalTextSize);
    }
}
