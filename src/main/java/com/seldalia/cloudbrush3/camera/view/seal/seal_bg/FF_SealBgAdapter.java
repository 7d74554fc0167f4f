/*
 * Lists background pictures and tracks a single selected position. A click on a VIP item by a user
 * without active VIP opens the VIP dialog and stops there. Any other click makes that position the
 * selection, redraws the list so only that row shows its selected overlay, and tells the listener
 * with isRefresh true. setSelectedPosition does the same from code but reports isRefresh false.
 */
package com.seldalia.cloudbrush3.camera.view.seal.seal_bg;

import gallery.PictureItem;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;

public class FF_SealBgAdapter extends BaseQuickAdapter<PictureItem, BaseViewHolder> {

    /**
     * -1 means nothing is selected, so convert shows no selected overlay on any row.
     */
    public int selectedPosition = -1;
    public FF_SealBgAdapter.SelectListener listener;

    public FF_SealBgAdapter() {
        super(R.layout.item_ff_margin_model);
        setOnItemClickListener(this::onItemClicked);
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        PictureItem modelBean = (PictureItem) adapter.getItem(position);
        if (modelBean == null)
            return;
        if (modelBean.vip && !UserHelper.isVipActive()) {
            UserHelper.showVipDialogForTopActivity();
            return;
        }
        // Clicking the row that is already selected skips the redraw but still notifies the
        // listener.
        if (position != selectedPosition) {
            this.selectedPosition = position;
            this.notifyDataSetChanged();
        }
        this.notifyListener(true);
    }

    @Override
    public void convert(BaseViewHolder holder, PictureItem item) {
        holder.setVisible(R.id.tvVip, item.vip);
        // Compares the holder's current adapter position, so the overlay follows the selection
        // once notifyDataSetChanged rebinds every row.
        holder.setVisible(R.id.flSelected, holder.getAbsoluteAdapterPosition() == this.selectedPosition);
        ImageView imageView = (ImageView) holder.getView(R.id.imageView);
        Glide.with(getContext()).load(item.icon).into(imageView);
    }

    public void setListener(FF_SealBgAdapter.SelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
        this.notifyListener(false);
    }

    public void notifyListener(boolean isRefresh) {
        // Does nothing until a listener is set. A position outside the list, such as -1, reports a
        // null item.
        if (this.listener != null) {
            this.listener.onSelected(getItemOrNull(this.selectedPosition), this.selectedPosition, isRefresh);
        }
    }

    public interface SelectListener {
        void onSelected(PictureItem modelItem, int position, boolean isRefresh);
    }
}
