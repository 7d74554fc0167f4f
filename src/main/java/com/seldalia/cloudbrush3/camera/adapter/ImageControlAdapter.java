/*
 * Supplies the fixed row of editing tools (template, frame, inset paper, filter, crop, seal and
 * scene), each shown as an icon with a title. The selected index starts at -1, which is none, and
 * any change to it rebinds every row.
 */
package com.seldalia.cloudbrush3.camera.adapter;

import android.annotation.SuppressLint;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.bean.ToolItem;

import java.util.ArrayList;
import java.util.List;

public class ImageControlAdapter extends BaseQuickAdapter<ToolItem, BaseViewHolder> {

    public int selectedIndex = -1;

    public ImageControlAdapter() {
        super(R.layout.list_item_camera_control);
        List<ToolItem> toolItems = new ArrayList<>();

        // The order of adding sets the on-screen order. The filter entry uses INDEX_FILTER_SUM,
        // not INDEX_FILTER.
        toolItems.add(new ToolItem("模板", R.drawable.icon_prefab, ToolItem.INDEX_PREFAB));
        toolItems.add(new ToolItem("边框", R.drawable.icon_gou, ToolItem.INDEX_FRAME));
        toolItems.add(new ToolItem("衬纸", R.drawable.icon_paper, ToolItem.INDEX_INSET));
        toolItems.add(new ToolItem("滤镜", R.drawable.icon_filter_sel, ToolItem.INDEX_FILTER_SUM));
        toolItems.add(new ToolItem("裁剪", R.drawable.icon_crop, ToolItem.INDEX_CROP));
        toolItems.add(new ToolItem("印章", R.drawable.icon_seal, ToolItem.INDEX_BITMAP_STICKER));
        toolItems.add(new ToolItem("场景", R.drawable.icon_wall, ToolItem.INDEX_BG_WALL));


        setNewData(toolItems);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, ToolItem item) {
        AppCompatImageView icon = baseViewHolder.getView(R.id.image_icon);
        AppCompatTextView title = baseViewHolder.getView(R.id.text_description);

        icon.setImageResource(item.getIcon());
        title.setText(item.getTitle());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedIndex(int selectedIndex) {
        // Setting the same index again returns early and skips a full rebind.
        if (selectedIndex == this.selectedIndex) {
            return;
        }

        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }
}
