/*
 * Renders each config tile as a name and an icon. The name is drawn in the pressed colour when its
 * row matches selectedPosition and in white otherwise, and the owning view changes the selection
 * through setSelectedPosition.
 */
package com.seldalia.cloudbrush3.camera.view.gallery.more_config;

import app.util.ResourceUtils;
import config.PGConfigItem;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;

public class PGMoreConfigAdapter extends BaseQuickAdapter<PGConfigItem, BaseViewHolder> {

    /**
     * Index of the highlighted row. 0 highlights the first tile, and a value that matches no row,
     * such as -1, leaves every name white.
     */
    public int selectedPosition = 0;

    public PGMoreConfigAdapter() {
        super(R.layout.pg_item_more_config);
    }

    @Override
    public void convert(BaseViewHolder helper, PGConfigItem item) {
        helper.setText(R.id.mName, item.name);
        helper.setImageResource(R.id.mIcon, item.icon);
        helper.setTextColor(R.id.mName, helper.getAbsoluteAdapterPosition() == selectedPosition ? ResourceUtils.getColor2(R.color.base_pressed) : Color.WHITE);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Redraws every row, so the old highlight is cleared as well as the new one set.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
