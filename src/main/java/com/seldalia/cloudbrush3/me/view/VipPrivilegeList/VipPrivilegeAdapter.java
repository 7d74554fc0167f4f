/*
 * Binds VipPrivilegeItem entries into rows that show each item's icon through Glide and its title.
 * A row click passes the item's link, together with the adapter's context, to Dispatcher.
 */
package com.seldalia.cloudbrush3.me.view.VipPrivilegeList;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;

import app.dispatch.Dispatcher;
import app.vip.VipPrivilegeItem;

public class VipPrivilegeAdapter extends BaseQuickAdapter<VipPrivilegeItem, BaseViewHolder> {

    public VipPrivilegeAdapter() {
        super(R.layout.widget_vip_privilege_item_layout);
        this.setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(BaseQuickAdapter adapter, View clickedView, int position) {
        VipPrivilegeItem item = (VipPrivilegeItem) adapter.getItem(position);
        // Does nothing when no item is found at the clicked position.
        if (item == null) {
            return;
        }
        Dispatcher.dispatchWithContext(item.link, this.getContext());
    }

    @Override
    public void convert(BaseViewHolder helper, VipPrivilegeItem item) {
        // The row layout must contain image_view as an ImageView and title_text_view for these
        // bindings.
        Glide.with(getContext()).load(item.icon).into((ImageView) helper.getView(R.id.image_view));
        helper.setText(R.id.title_text_view, item.title);
    }
}
