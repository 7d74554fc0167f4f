/*
 * Selector panel that hosts a WordSizeSelector from layout_mige_size_selector and forwards each
 * GridConfig.SizeSpec it reports to the one listener set through setOnChangeListener. bindSubViews
 * connects the child widget to notifySizeChanged. A later setOnChangeListener call replaces the
 * earlier listener.
 */
package com.seldalia.cloudbrush3.gtie.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callback.Callback;

import grid.GridConfig;

import widget.SelectorView;

public class MigeSizeSelector extends SelectorView {

    public Callback<GridConfig.SizeSpec> sizeListener;

    public MigeSizeSelector(Context context) {
        super(context);
    }

    public MigeSizeSelector(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MigeSizeSelector(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Object getLayout() {
        return R.layout.layout_mige_size_selector;
    }

    @Override
    public int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void bindSubViews(View root) {

        WordSizeSelector sizeSelector = root.findViewById(R.id.wsl);

        sizeSelector.setOnChangeListener(this::notifySizeChanged);
    }

    public final void notifySizeChanged(GridConfig.SizeSpec size) {

        // Read into a local once, so the null check and the call use the same listener; with no
        // listener set, size changes are dropped.
        Callback<GridConfig.SizeSpec> listener = sizeListener;

        if (listener != null) {
            listener.invoke(size);
        }
    }

    public void setOnChangeListener(Callback<GridConfig.SizeSpec> listener) {

        this.sizeListener = listener;
    }

}
