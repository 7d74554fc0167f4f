/*
 * Backs the horizontal wallpaper picker. Each cell shows either the blurred copy of the supplied
 * bitmap (items of type -1) or the item's own poster, with a selection mark on the item whose id
 * equals selectedId and a VIP badge unless badges are hidden. Selection is tracked by id, not
 * position. A click or setSelectedId updates selectedId, rebinds the rows only when the id
 * changed, and then always reports the item found by that id to the SelectListener. loadBackground
 * should run before type -1 cells are bound, since it creates the bitmap they show and installs
 * the listener.
 */
package com.seldalia.cloudbrush3.camera.view.BgWall;

import app.util.BitmapUtils;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.Nullable;

import app.wallpaper.PictureItem;

import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class BgWallAdapter extends BaseQuickAdapter<PictureItem, BaseViewHolder> {

    /**
     * Shared by every type -1 cell; null until loadBackground runs.
     */
    public Bitmap blurredBackground;
    /**
     * Starts at 0. Matching is by id, so items with the same id would all show the selection mark.
     */
    public int selectedId = 0;

    /**
     * Rebinds every row so each cell re-evaluates its VIP badge.
     */
    public void setHideVipBadge(boolean hideVipBase) {
        this.hideVipBadge = hideVipBase;
        notifyDataSetChanged();
    }

    public boolean isHideVipBadge() {
        return hideVipBadge;
    }

    public BgWallAdapter() {
        super(R.layout.bg_wall_panel_cell);
        setOnItemClickListener(this::onItemClick);
    }

    public void loadBackground(final Bitmap bitmap, @Nullable SelectListener selectListener) {
        // The target is 100 dp wide and twice as tall; at density 3 that is 300 x 600 px.
        int size = ScreenUtils.dpToPx(100.0F);
        this.blurredBackground = BitmapUtils.resize(bitmap, new Point(size, size * 2), true, true);
        setSelectListener(selectListener);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PictureItem item = getItem(position);
        if (item == null) {
            return;
        }
        // A repeat click on the selected item skips the rebind but still reaches notifySelect, so
        // the listener also sees repeat clicks.
        if (item.id != selectedId) {
            selectedId = item.id;
            notifyDataSetChanged();
        }
        notifySelect(true);
    }

    /**
     * Looks the item up by id at call time, so the listener gets null when no current item has
     * selectedId.
     */
    public void notifySelect(boolean fromUser) {
        if (selectListener != null) {
            selectListener.onSelect(getItemById(selectedId), fromUser);
        }
    }

    @Override
    public void convert(BaseViewHolder holder, PictureItem item) {
        // The config view's scroll listener reads this position tag from the leftmost child to
        // find which item sits at the edge.
        holder.itemView.setTag(holder.getAbsoluteAdapterPosition());
        BgWallCell view = holder.getView(R.id.bg_wall_cell);
        if (item.getType() == -1) {
            // Clearing the model first lets the later Glide request for the blurred bitmap replace
            // the one setModel starts on the same view.
            view.setModel(null);
            Glide.with(getContext()).load(blurredBackground).into(view);
        } else {
            // Dropping the old bitmap keeps a recycled cell from showing a previous row's blurred
            // image while the poster loads.
            view.setImageBitmap(null);
            view.setModel(item);
        }
        holder.setVisible(R.id.bg_wall_cell_selected, item.id == selectedId);
        holder.setVisible(R.id.bg_wall_cell_vip, !hideVipBadge && item.isVip());
    }

    @Nullable
    public PictureItem getItemById(int id) {
        int pos = indexOfId(id);
        return pos < 0 ? null : getItem(pos);
    }

    /**
     * Linear scan that returns the first match, or -1 when none matches.
     */
    public int indexOfId(int id) {
        List<PictureItem> data = getData();
        for (int i = 0, len = data.size(); i < len; i++) {
            if (data.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Gives the first item of a sub tab, which is where a sub tab click scrolls to.
     */
    public int indexOfSubTabType(int subType) {
        for (int i = 0, len = getData().size(); i < len; i++) {
            if (getData().get(i).subTabType == subType) return i;
        }
        return -1;
    }

    public interface SelectListener {
        void onSelect(PictureItem model, boolean fromUser);
    }

    public boolean hideVipBadge;
    public SelectListener selectListener;

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Works like a click, but the listener gets fromUser false; it is called even when the id is
     * unchanged.
     */
    public void setSelectedId(int selectedId) {
        if (selectedId != this.selectedId) {
            this.selectedId = selectedId;
            notifyDataSetChanged();
        }
        notifySelect(false);
    }
}
