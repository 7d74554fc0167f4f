/*
 * A clickable, focusable button with an icon and a label, inflated from kit_frame_btn and filled
 * from XML attributes; its selected state is passed on to the icon and to the label colour.
 */
package com.seldalia.cloudbrush3.camera.view.frameView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FrameViewBtn extends FrameLayout {

    public AppCompatImageView icon;
    public AppCompatTextView label;

    public FrameViewBtn(@NonNull Context context) {
        this(context, null);
    }

    public FrameViewBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameViewBtn(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        // inflateView must run before applyAttributes, because applyAttributes writes into the
        // icon and label views that inflateView looks up.
        inflateView(context);
        applyAttributes(attrs);
    }

    public final void applyAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FrameViewBtn);
        // Indices 0 and 1 are positions in the FrameViewBtn styleable array. Here 0 gives the icon
        // resource id, falling back to 0, and 1 gives the label text.
        int iconRes = ta.getResourceId(0, 0);
        String label = ta.getString(1);
        // Recycled right away, since only plain values were copied out.
        ta.recycle();

        icon.setImageResource(iconRes);
        this.label.setText(label);
    }

    public final void inflateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.kit_frame_btn, this, false);
        icon = view.findViewById(R.id.icon);
        label = view.findViewById(R.id.label);
        addView(view);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The icon's selected state lets a state-list drawable switch images; the label turns
        // white when selected and grey 0xFF999999 otherwise.
        icon.setSelected(selected);
        label.setTextColor(selected ? Color.WHITE : 0xFF999999);
    }
}
