/*
 * Applies a foreground color chosen in the picker opened by BgColorConfigView.
 */
package com.seldalia.cloudbrush3.camera.view.BgColorConfigView;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class FgColorPickListener implements ColorPickerDialogListener {
    private final BgColorConfigView owner;

    public FgColorPickListener(final BgColorConfigView owner) {
        this.owner = owner;
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // A color equal to the effective one is ignored; otherwise the custom color replaces the
        // list choice, marked by position -1.
        if (color == owner.getCurrentFgColor()) return;
        owner.setCustomerFgColor(color);
        BgColorConfigView.getFgColorSelectView(owner).setSelectedPosition(-1);
        BgColorConfigView.getFgColorSelectView(owner).setVipBadgeVisible(true);
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }
}
