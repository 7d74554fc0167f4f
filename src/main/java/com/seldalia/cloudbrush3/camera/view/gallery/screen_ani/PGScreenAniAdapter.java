/*
 * Binds each ScreenAniModel to a row showing its name and a color swatch. The row at
 * selectedPosition also shows a selected icon and is shifted upward. setSelectedPosition rebinds
 * every row, so the old and new selected rows both redraw.
 */
package com.seldalia.cloudbrush3.camera.view.gallery.screen_ani;

import app.gallery.ScreenAniModel;
import app.util.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.seldalia.cloudbrush3.R;

public class PGScreenAniAdapter extends BaseQuickAdapter<ScreenAniModel, BaseViewHolder> {
    public int selectedPosition = 0;
    /**
     * 4dp in pixels, negated so the selected row moves up.
     */
    public final int offsetY = -ScreenUtils.dpToPx(4.0F);


    public PGScreenAniAdapter() {
        super(R.layout.item_gallery_popup_screen_ani);
    }

    @Override
    public void convert(BaseViewHolder holder, ScreenAniModel item) {
        // Selection is matched by adapter position, not by item, so inserting or removing items
        // changes which model looks selected.
        boolean isSelected = holder.getAbsoluteAdapterPosition() == selectedPosition;
        holder.setText(R.id.tvName, item.name);
        ((SuperTextView) holder.getView(R.id.iconColor)).setSolid(item.color);
        holder.setVisible(R.id.iconSelected, isSelected);
        // Recycled holders keep their old translation, so unselected rows must be reset to 0
        // explicitly.
        holder.itemView.setTranslationY(isSelected ? offsetY : 0.0F);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Both the old and the new position change, so the whole list is rebound.
        notifyDataSetChanged();
    }
}
