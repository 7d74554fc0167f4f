/*
 * Sizes grid cells to an equal share of the RecyclerView's height, loads each item's thumbnail
 * with Glide and passes the adapter-wide selectedType to the cell's MiGeView. Calling
 * setSelectedType rebinds every cell, so all cells switch type together.
 */
package com.seldalia.cloudbrush3.gtie.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.component.MiGeView;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

public class GoodTieCFontAdapter extends BaseQuickAdapter<SingleEvlaBex, BaseViewHolder> {

    public int selectedType = 0;
    /**
     * Number of rows that share the RecyclerView's height; it must be at least 1, since convert
     * divides by it.
     */
    public int rows = 1;

    public GoodTieCFontAdapter() {
        super(R.layout.item_cwf, null);
    }

    public int getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(int type) {

        this.selectedType = type;
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseViewHolder holder, SingleEvlaBex d) {

        // Each cell takes a rows-th of the grid's height (rounded up, so no edge of a further row shows).
        holder.itemView.getLayoutParams().height = (getRecyclerView().getHeight() + rows - 1) / rows;
        Glide.with(getContext()).load(d.getBreviaryUrl()).into((ImageView) holder.getView(R.id.wf_image_view));

        MiGeView mige = holder.getView(R.id.cwf_migeview);

        mige.setCurrentType(selectedType);
    }
}
