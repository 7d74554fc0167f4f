/*
 * Inflates view_self_color_button into this frame and keeps its fill layer and its border layer;
 * the border shows only while the view is selected.
 */
package com.seldalia.cloudbrush3.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldalia.cloudbrush3.R;

public class SelfColorButton extends FrameLayout {
    public SelfColorButton(@NonNull Context context) {
        this(context, null);
    }

    public SelfColorButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_self_color_button, this, false);

        addView(view);
        selectedIndicator = view.findViewById(R.id.layer_border);
        colorFill = view.findViewById(R.id.layer_fill);
    }

    public final View selectedIndicator;
    public final View colorFill;

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // GONE rather than INVISIBLE, so the unselected border takes no space in its parent's
        // layout.
        selectedIndicator.setVisibility(selected ? VISIBLE : View.GONE);
    }
}
