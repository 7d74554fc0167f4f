/*
 * Inflates a badge cell with a title, a count and a rounded shape behind them, and recolors all
 * three when its selected state changes. This lets the adapter show selection through setSelected
 * alone. The horizontal padding is computed once at construction, and setNoPadding switches it on
 * or off.
 */
package com.seldalia.cloudbrush3.dict.view.DictCategory;

import app.util.ResourceUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.coorchice.library.SuperTextView;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 单元格 个tag view
 * 
 */
public class DictCategoryBadgeView extends FrameLayout {
    public final AppCompatTextView countView;
    public final AppCompatTextView titleView;
    public final SuperTextView shapeView;
    public final View contentView;
    public final int horizontalPadding;

    public DictCategoryBadgeView(@NonNull Context context) {
        this(context, null);
    }

    public DictCategoryBadgeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_cast_badge, this, false);
        addView(view);

        titleView = view.findViewById(R.id.tv_name);
        countView = view.findViewById(R.id.tv_count);
        // Looked up from this FrameLayout rather than from the inflated child; the search still
        // finds it because the child was added just above.
        shapeView = findViewById(R.id.tv2);
        contentView = findViewById(R.id.content_wrapper);


        // Converts 12dp to pixels and adds 0.5 before truncating, which rounds to the nearest
        // pixel: at density 2.625, 31.5 + 0.5 gives 32.
        horizontalPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0F, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 设置是否无内边距
     *
     * @param noPadding 是否无内边距
     */
    public void setNoPadding(boolean noPadding) {
        // Only left and right change; top and bottom stay zero in both cases.
        int padding = noPadding ? 0 : horizontalPadding;
        contentView.setPadding(padding, 0, padding, 0);
    }

    /**
     * 设置选中状态
     *
     * @param selected 是否选中
     */
    @Override
    public void setSelected(boolean selected) {
        // Calling super first keeps the View's own selected flag, and any drawables driven by that
        // state, in step with the colors set below.
        super.setSelected(selected);

        int textColor = selected ? ResourceUtils.getColor2(R.color.cargo_orange_important) : Color.WHITE;
        int strokeColor = selected ? ResourceUtils.getColor2(R.color.cargo_orange_important) : Color.TRANSPARENT;
        // Both fill colors share the 0x20 alpha byte, so only the hue differs between the selected
        // and unselected states.
        int fillColor = selected ? 0x20DCB66B : 0x20666666;

        titleView.setTextColor(textColor);
        countView.setTextColor(textColor);
        shapeView.setStrokeColor(strokeColor);
        shapeView.setSolid(fillColor);
    }
}
