/*
 * Provides the color strip for transparent stickers: preset colors in a horizontal list plus a
 * button that opens a color picker dialog. currentColor holds a color picked in the dialog, with 0
 * meaning the preset selection applies. Both sources end in dispatchColor, which notifies the
 * OnColorChangeListener. The adapter is only created by setOnColorChangeListener, so
 * getCurrentColor, resetScroll and the picker need that call first.
 */
package com.seldalia.cloudbrush3.camera.view.StickerView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.choudbrush.native_lib.opencv.FlgOpcvLibs;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;

public class TStickerColorView extends FrameLayout {

    public RecyclerView recyclerView;
    public TStickerColorAdapter adapter;
    public OnColorChangeListener colorChangeListener;
    /**
     * 0 means no custom color is active.
     */
    public int currentColor = 0;

    public TStickerColorView(@NonNull Context context) {
        this(context, null);
    }

    public TStickerColorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context)
                .inflate(R.layout.layout_sticker_colors, this, false);
        addView(root);

        recyclerView = root.findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lm);

        bindPickerButton(root.findViewById(R.id.btn_color_picker));
    }

    public void bindPickerButton(View btn) {
        btn.setOnClickListener(this::openColorPicker);
    }

    public RecyclerView getRv_list() {
        return recyclerView;
    }

    /**
     * The top activity is cast to FragmentActivity to host the dialog. The dialog opens on the
     * current color, or on white when that resolves to 0.
     */
    public void openColorPicker(View v) {
        FragmentActivity activity = (FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        com.jaredrummler.android.colorpicker.ColorPickerDialog picker = com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder()
                .setDialogId(1)
                .setShowAlphaSlider(false)
                .setAllowPresets(false)
                .setDialogType(0)
                .setColor(getCurrentColor() == 0 ? Color.WHITE : getCurrentColor())
                .create();
        picker.setColorPickerDialogListener(new ColorPickerListener(this));
        picker.show(activity.getSupportFragmentManager(), "color-picker-dialog");
    }

    public TStickerColorAdapter getAdapter() {
        return adapter;
    }

    /**
     * Resolution order: the custom color first, then the selected preset. No selection, or a
     * preset that uses its own color, gives the origin color.
     */
    public int getCurrentColor() {
        if (currentColor != 0) {
            return currentColor;
        }
        CameraItem selected = adapter.getSelectedItem();
        if (selected == null) {
            return FlgOpcvLibs.getOriginColor();
        }
        if (selected.isUseOwnColor()) {
            return FlgOpcvLibs.getOriginColor();
        }
        return selected.color;
    }

    /**
     * Picking a preset discards the custom color and dispatches the item's color as it is stored.
     */
    public void onAdapterColorSelected(CameraItem item, int index) {
        currentColor = 0;
        dispatchColor(item.color);
    }

    public void dispatchColor(int color) {
        if (colorChangeListener == null) {
            return;
        }
        colorChangeListener.onColorChanged(color);
    }

    /**
     * Scrolls the list to the start and marks the first preset, without clearing currentColor.
     */
    public void resetScroll() {
        getRv_list().scrollToPosition(0);
        getAdapter().setSelectedIndex(0);
    }

    /**
     * Only the first call creates the adapter; later calls to setOnColorChangeListener only
     * replace the listener.
     */
    public void initAdapter() {
        if (adapter != null) {
            return;
        }
        adapter = new TStickerColorAdapter();
        adapter.setOnColorSelectedListener(this::onAdapterColorSelected);
        recyclerView.setAdapter(adapter);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.colorChangeListener = listener;
        initAdapter();
    }

    public interface OnColorChangeListener {
        void onColorChanged(int color);
    }
}
