/*
 * Binds FontBean items to FontItemView rows for a RecyclerView, giving each row the shared
 * download listener and the VIP badge flag at bind time.
 */
package com.seldalia.cloudbrush3.camera.view.seal.font;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.camera.bean.FontBean;

public class FontAdapter extends BaseQuickAdapter<FontBean, BaseViewHolder> {

    public boolean hideVipBadge;


    public FontItemView.DownloadCompleteListener downloadListener;

    public FontAdapter(FontItemView.DownloadCompleteListener listener) {
        // A layout id of -1 makes getItemView build a FontItemView in code instead of inflating a
        // layout, which convert relies on when it casts holder.itemView.
        super(-1);
        setDownloadCompleteListener(listener);
    }



    @Override



    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {



        return createBaseViewHolder(getItemView(layoutResId, parent));



    }




    public View getItemView(int layoutResId, ViewGroup parent) {
        if (layoutResId != -1) {
            return android.view.LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        return new FontItemView(parent.getContext());
    }

    @Override
    public void convert(BaseViewHolder holder, FontBean bean) {
        FontItemView itemView = (FontItemView) holder.itemView;
        itemView.setDownloadCompleteListener(downloadListener);
        // The flag is set before setModel because setModel reads it to decide the VIP badge's
        // visibility.
        itemView.hideVipBadge = hideVipBadge;
        itemView.setModel(bean);
    }

    public boolean isHideVipBadge() {
        return hideVipBadge;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setHideVipBadge(boolean hideVipBadge) {
        this.hideVipBadge = hideVipBadge;
        // Rebinding every row runs convert again, so each visible item picks up the new flag.
        notifyDataSetChanged();
    }

    public void setDownloadCompleteListener(FontItemView.DownloadCompleteListener downloadCompleteListener) {
        this.downloadListener = downloadCompleteListener;
    }
}
