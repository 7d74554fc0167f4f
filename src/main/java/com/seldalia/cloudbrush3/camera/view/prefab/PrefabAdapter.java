/*
 * Shows template items with a poster image, a selected mask, a VIP flag and an info bubble.
 * Selection and highlighting are tracked by item id, not by position. Selection changes either
 * from a row tap or from setSelectedId. Both paths report the item looked up by id to the
 * listener, flagged true for taps and false for calls from code. setPlaceholderBitmap supplies the
 * image used for items without a poster and also sets the listener.
 */
package com.seldalia.cloudbrush3.camera.view.prefab;

import app.prefab.model.TemplateItem;
import app.util.BitmapUtils;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;

import java.util.List;

public class PrefabAdapter extends BaseQuickAdapter<TemplateItem, BaseViewHolder> {

    public boolean vipHidden;
    /**
     * -1 means nothing is selected or highlighted; it matches no row unless an item's id is -1.
     */
    public int selectedId = -1;
    public int highlightedId = -1;
    public PrefabSelectListener selectListener;
    public Bitmap placeholderBitmap;

    @SuppressLint("NotifyDataSetChanged")
    public PrefabAdapter() {
        super(R.layout.layout_camera_prefab_item);
        // Registers the bubble view so that taps on it are routed to the child-click listener.
        addChildClickViewIds(R.id.tvInfoBubble);
        setOnItemClickListener((adapter, view, i) -> {
            onItemClicked(adapter, view, i);
        });
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int i) {
        // Any row tap hides the bubble first, even if the tapped position has no item.
        setHighlightedId(-1);
        var item = getItem(i);
        if (item == null)
            return;

        if (item.id != selectedId) {
            selectedId = item.id;
            notifyDataSetChanged();
        }

        // The listener fires on every tap, including a tap on the already selected item.
        notifySelectListener(true);
    }

    @Override
    public void convert(BaseViewHolder holder, TemplateItem item) {
        // Tags the row view with its current absolute position; the tag goes stale if rows shift
        // without a rebind.
        holder.itemView.setTag(holder.getAbsoluteAdapterPosition());

        var imageView = (AppCompatImageView) holder.getView(R.id.image);
        // An empty or null poster falls back to placeholderBitmap. That field is null until
        // setPlaceholderBitmap has been called.
        if (StringUtils.isEmpty(item.poster))
            Glide.with(getContext()).load(placeholderBitmap).into(imageView);
        else
            Glide.with(getContext()).load(item.poster).into(imageView);

        holder.setVisible(R.id.selectedMask, item.id == selectedId);
        // The VIP flag shows only for VIP items and only while vipHidden is false.
        holder.setVisible(R.id.vipFlag, !vipHidden && item.vip);
        holder.setVisible(R.id.tvInfoBubble, item.id == highlightedId);
        // Bubble taps go to the child-click listener, not onItemClicked (registered in the
        // constructor).
    }

    @Nullable
    public TemplateItem getItemById(int id) {
        var index = indexOfId(id);
        return index < 0 ? null : getItem(index);
    }

    /**
     * Linear scan that returns the first index whose id matches, or -1. With duplicate ids, the
     * earliest item wins.
     */
    public int indexOfId(int id) {
        var list = getData();
        var count = list.size();
        var item = 0;
        while (item < count) {
            if (list.get(item).id == id)
                return item;
            item++;
        }
        return -1;
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Same scan as indexOfId, but it returns the first item of the given type, or -1 if none.
     */
    public int indexOfType(int type) {
        var list = getData();
        var count = list.size();
        var item = 0;
        while (item < count) {
            if (list.get(item).type == type)
                return item;
            item++;
        }
        return -1;
    }

    public boolean isVipHidden() {
        return vipHidden;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setVipHidden(boolean vipHidden) {
        this.vipHidden = vipHidden;
        notifyDataSetChanged();
    }

    public void setSelectListener(PrefabSelectListener listener) {
        this.selectListener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedId(int selectedId) {
        // The rebind is skipped when the id is unchanged, but the listener is still told (with
        // false) either way.
        if (selectedId != this.selectedId) {
            this.selectedId = selectedId;
            notifyDataSetChanged();
        }

        notifySelectListener(false);
    }

    public void setPlaceholderBitmap(Bitmap source, @Nullable PrefabSelectListener listener) {
        // Scales the source to a 120dp square once, so every poster-less row reuses one bitmap.
        final int size = ScreenUtils.dpToPx(120.0F);
        placeholderBitmap = BitmapUtils.scale(source, new Point(size, size), true);
        this.setSelectListener(listener);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setHighlightedId(int highlightedId) {
        // Setting the same id again does nothing and causes no rebind.
        if (highlightedId == this.highlightedId)
            return;

        this.highlightedId = highlightedId;
        notifyDataSetChanged();
    }

    public void notifySelectListener(boolean isUserTriggered) {
        if (selectListener == null)
            return;

        // If selectedId is -1 or not in the current data, getItemById returns null, and the
        // listener receives null.
        selectListener.onSelect(getItemById(selectedId), isUserTriggered);
    }


    public interface PrefabSelectListener {
        void onSelect(TemplateItem template, boolean isUserTriggered);
    }


}
