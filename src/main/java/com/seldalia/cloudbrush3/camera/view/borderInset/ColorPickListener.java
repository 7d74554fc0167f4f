/*
 * Receives the color picker's result and makes a newly picked color the custom color, clearing the
 * list selection; picking the current color changes nothing.
 */
package com.seldalia.cloudbrush3.camera.view.borderInset;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class ColorPickListener implements ColorPickerDialogListener {

    public final BorderInsetConfigView view;

    public ColorPickListener(BorderInsetConfigView view) {
        this.view = view;
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        if (color == view.getCurrentColor()) {
            return;
        }
        view.setCustomerColor(color);

        // The id -1 clears the list selection, and the notification lets the adapter refresh.
        BorderInsetConfigView.getAdapter(view).setSelectedId(-1);
        BorderInsetConfigView.getAdapter(view).notifySelection(true);
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

}
