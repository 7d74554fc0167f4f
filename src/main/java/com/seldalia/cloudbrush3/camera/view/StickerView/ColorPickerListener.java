/*
 * Receives the color chosen in the picker dialog for a TStickerColorView; a color that differs
 * from the current one becomes the custom color, clears the preset selection and is dispatched.
 */
package com.seldalia.cloudbrush3.camera.view.StickerView;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class ColorPickerListener implements ColorPickerDialogListener {
    public final TStickerColorView owner;

    public ColorPickerListener(TStickerColorView owner) {
        this.owner = owner;
    }

    @Override
    public void onDialogDismissed(int dialogId) {
        // no-op
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Choosing the color already in effect changes nothing.
        if (color == owner.getCurrentColor()) {
            return;
        }
        owner.currentColor = color;
        owner.adapter.setSelectedIndex(-1); // 更改为自定义颜色
        owner.dispatchColor(owner.currentColor);
    }
}
