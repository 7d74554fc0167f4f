/*
 * Lists the transparent brush colors from BrushPresets. A tap selects an item unless it is
 * VIP-locked, notifies the listener and redraws, so only the row at selectedIndex shows its mark.
 */
package com.seldalia.cloudbrush3.camera.view.StickerView;

import app.brush.presets.BrushPresets;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obdadex.choudbrush.native_lib.opencv.FlgOpcvLibs;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;
import com.seldalia.cloudbrush3.util.UserHelper;

/**
 * 透明画笔颜色选择Adapter
 *
 */
public class TStickerColorAdapter extends BaseQuickAdapter<CameraItem, TStickerColorAdapter.ColorViewHolder> {

    public OnColorSelectedListener colorListener;
    /**
     * Starts at the first preset. A value of -1 means no preset is marked, which is set when a
     * custom color is picked.
     */
    public int selectedIndex = 0;

    public TStickerColorAdapter() {
        super(R.layout.item_view_brush_color);
        setOnItemClickListener(this::onItemClick);
        loadColors();
    }

    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        CameraItem item = getItem(position);
        if (item == null) {
            return;
        }
        // A VIP item without an active VIP shows the upgrade dialog and leaves the selection
        // unchanged.
        if (checkVipAccess(item)) {
            return;
        }
        this.selectedIndex = position;
        if (colorListener != null) {
            colorListener.onColorSelected(item, position);
        }
        // Full refresh because the previously marked row must also lose its mark.
        notifyDataSetChanged();
    }

    public boolean checkVipAccess(CameraItem item) {
        if (item.vip && !UserHelper.isVipActive()) {
            UserHelper.showVipDialogForTopActivity();
            return true;
        }
        return false;
    }

    @Override
    public void convert(@NonNull ColorViewHolder helper, CameraItem item) {
        helper.bind(item);
        if (helper.getLayoutPosition() == selectedIndex) {
            helper.setSelectedMark(true);
        } else {
            helper.setSelectedMark(false);
        }
    }

    public CameraItem getSelectedItem() {
        return getItem(selectedIndex);
    }

    public static class ColorViewHolder extends BaseViewHolder {

        public AppCompatImageView colorSwatch;
        public AppCompatImageView selectedBadge;
        public AppCompatImageView vipBadge;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setClickable(true);
            colorSwatch = itemView.findViewById(R.id.icon_image);
            selectedBadge = itemView.findViewById(R.id.selected_mark);
            vipBadge = itemView.findViewById(R.id.check_vip);
        }

        public void bind(CameraItem item) {
            // An item whose color equals the origin color gets a transparent background instead of
            // that color.
            colorSwatch.setBackgroundColor(item.color == FlgOpcvLibs.getOriginColor() ? 0 : item.color);
            vipBadge.setVisibility(item.vip ? View.VISIBLE : View.GONE);
        }

        public void setSelectedMark(boolean selected) {
            selectedBadge.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorListener = listener;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(CameraItem item, int index);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public void loadColors() {
        setNewData(BrushPresets.loadTransparentColors());
    }
}
