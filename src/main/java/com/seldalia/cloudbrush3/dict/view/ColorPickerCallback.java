/*
 * Relays a colour chosen in the picker dialog back to the colour row that opened it, and switches
 * that row to a custom colour.
 */
package com.seldalia.cloudbrush3.dict.view;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class ColorPickerCallback implements ColorPickerDialogListener {

    public final FontFgBgColorView owner;

    public ColorPickerCallback(final FontFgBgColorView owner) {
        this.owner = owner;
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Picking the colour already in effect changes nothing, so the list selection is kept.
        if (color == this.owner.getCurrentColor())
            return;
        this.owner.setCustomerColor(color);
        // Passes -1, the same no-position value that selectColorModel uses when nothing in the
        // list matches.
        FontFgBgColorView.adapterOf(this.owner).setSelectedPosition(-1);
        FontFgBgColorView.adapterOf(this.owner).setOwnColorEnabled(true);
    }
}
