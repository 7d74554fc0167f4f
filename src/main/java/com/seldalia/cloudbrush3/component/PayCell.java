/*
 * Builds a selectable payment row: it inflates a layout holding an icon, a label and a check mark,
 * fills them from XML attributes and swaps the check mark image to show whether the row is
 * checked.
 */
package com.seldalia.cloudbrush3.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PayCell extends FrameLayout {
    public View cellView;
    public ImageView icon;
    public ImageView checkMark;
    public TextView label;

    public int iconResId;
    public String text;
    public Boolean checked;

    public PayCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 允许控件获取点击事件
        setClickable(true);
        // Inflated without attaching so the children can be looked up first; it is added to this
        // frame as the last step.
        cellView = LayoutInflater.from(context).inflate(R.layout.view_pay_cell, this, false);
        icon = cellView.findViewById(R.id.icon);
        checkMark = cellView.findViewById(R.id.checkMark);
        label = cellView.findViewById(R.id.label);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PayCell);
        // Without attributes, the icon defaults to icon_coin, the text to null and the state to
        // unchecked.
        iconResId = array.getResourceId(R.styleable.PayCell_icon, R.drawable.icon_coin);
        text = array.getString(R.styleable.PayCell_text);
        checked = array.getBoolean(R.styleable.PayCell_checked, false);
        array.recycle();
        icon.setImageResource(iconResId);
        label.setText(text);
        setChecked(checked);
        addView(cellView);
    }

    public Boolean getChecked() {
        return checked;
    }

    /**
     * checked must not be null, because the conditional unboxes it to pick the selected or
     * unselected image.
     */
    public void setChecked(Boolean checked) {
        this.checked = checked;
        checkMark.setImageResource(checked ? R.drawable.icon_select_20 : R.drawable.icon_unselect_20);
    }
}
