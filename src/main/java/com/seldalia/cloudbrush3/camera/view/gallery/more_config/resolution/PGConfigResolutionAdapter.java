/*
 * Lists sizes as width x height text, colouring the entry at selectedPosition with the pressed
 * colour and the rest white. setSelectedPosition redraws every row, so the old highlight clears.
 */
package com.seldalia.cloudbrush3.camera.view.gallery.more_config.resolution;

import app.model.Size2;
import app.util.ResourceUtils;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;

public class PGConfigResolutionAdapter extends BaseQuickAdapter<Size2, BaseViewHolder> {

    /**
     * Index of the highlighted size. It starts at 0, the first size that PGConfigResolutionView
     * loads.
     */
    public int selectedPosition = 0;

    public PGConfigResolutionAdapter() {
        super(2131427558);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void convert(BaseViewHolder helper, Size2 item) {
        // A size of width 720 and height 1280, for example, shows as 720x1280.
        helper.setText(R.id.mName, String.format("%dx%d", item.width, item.height));
        helper.setTextColor(R.id.mName, helper.getAbsoluteAdapterPosition() == selectedPosition ? ResourceUtils.getColor2(R.color.base_pressed) : Color.WHITE);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
