/*
 * Shows a list of CameraItem sub-options in a RecyclerView and tracks the selection by item id
 * rather than position, so the check mark follows an item when the list is replaced or reordered.
 * A click passes a VIP check, moves the check mark from the previously selected holder to the
 * clicked one, stores the item's id and notifies the listener with isFromUser true. setSelectedId
 * changes the selection without a click and notifies with isFromUser false. Each cover is drawn as
 * a solid color, a local bitmap or a Glide-loaded URL, with an own-color placeholder and a switch
 * that hides VIP badges.
 */
package com.seldalia.cloudbrush3.camera.view.borderInset;

import app.brush.presets.BrushPresets;

import app.util.BitmapUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;
import com.seldalia.cloudbrush3.util.UserHelper;

import app.AppContext;

import java.util.ArrayList;
import java.util.List;

public class BorderInsetSubAdapter extends RecyclerView.Adapter<BorderInsetSubAdapter.SubItemViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private List<CameraItem> data = new ArrayList<>();
    private SubItemViewHolder selectedHolder;
    /**
     * Id, not index, of the selected item; 0 selects whichever item has id 0, and an id absent
     * from data leaves no row checked and getSelectedItem null.
     */
    private int selectedId = 0;
    public boolean checkVip = true;
    public boolean autoSelect = true;
    private OnSubItemClickListener listener;
    /**
     * Decoded once in the constructor and reused for every item whose isUseOwnColor() is true.
     */
    private final Bitmap placeholderBitmap;
    private boolean ownColorEnabled;

    public BorderInsetSubAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        placeholderBitmap = BitmapUtils.decodeResource(AppContext.getContext(), R.drawable.icon_camera_border_enable);
    }

    /**
     * Returns true, after showing the VIP dialog, only when checking is on, the item is VIP and
     * the user's VIP is not active; the click is then dropped.
     */
    private boolean checkVipLocked(CameraItem item) {
        if (checkVip && item.vip && !UserHelper.isVipActive()) {
            UserHelper.showVipDialogForTopActivity();
            return true;
        }
        return false;
    }

    public List<CameraItem> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // Returns 0 when setData was given null.
        return data == null ? 0 : data.size();
    }

    @Nullable
    public CameraItem getSelectedItem() {
        return getItemById(selectedId);
    }

    /**
     * Returns null for a negative index or one at or past the end, e.g. -1 or 5 on a 5-item list.
     */
    @Nullable
    public CameraItem getItemAt(int position) {
        if (data == null) return null;
        if (position >= 0 && position <= data.size() - 1) {
            return data.get(position);
        }
        return null;
    }

    /**
     * Resolves the id to an index first; a -1 from indexOfId fails getItemAt's range check and
     * yields null.
     */
    @Nullable
    public CameraItem getItemById(int id) {
        int position = indexOfId(id);
        return getItemAt(position);
    }

    /**
     * Linear scan returning the first index whose id matches, or -1; with duplicate ids the
     * earliest row wins.
     */
    public int indexOfId(int id) {
        List<CameraItem> data = getData();
        int size = data.size();
        for (int i = 0; i < size; i++) {
            if (data.get(i).id == id) return i;
        }
        return -1;
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Returns the first index whose subTabType equals type, or -1 if none does.
     */
    public int indexOfSubTab(int type) {
        int size = getData().size();
        for (int i = 0; i < size; i++) {
            if (getData().get(i).subTabType == type) {
                return i;
            }
        }
        return -1;
    }

    public boolean isOwnColorEnabled() {
        return ownColorEnabled;
    }

    /**
     * Stores the clicked item's id rather than its position, so the selection stays with that item
     * after data changes.
     */
    private void onItemClick(CameraItem item, SubItemViewHolder holder, View view) {
        if (checkVipLocked(item)) return;
        if (selectedHolder != null) {
            selectedHolder.setSelected(false);
        }
        holder.setSelected(true);
        selectedHolder = holder;
        selectedId = item.id;
        notifySelection(true);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull SubItemViewHolder holder, int position) {
        // Uses the holder's own adapter position instead of the parameter to look up the item.
        position = holder.getAbsoluteAdapterPosition();
        CameraItem item = data.get(position);
        // Matching by id means that after setData the check mark lands on whichever row now holds
        // the selected id.
        if (item.id == selectedId) {
            selectedHolder = holder;
            holder.setSelected(true);
        } else {
            holder.setSelected(false);
        }
        holder.bind(item);
        holder.itemView.setOnClickListener(v -> onItemClick(item, holder, v));
    }

    @NonNull
    @Override
    public SubItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = R.layout.layout_camera_item;
        View view = inflater.inflate(layout, parent, false);
        return new SubItemViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<CameraItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setOwnColorEnabled(boolean enable) {
        ownColorEnabled = enable;
        notifyDataSetChanged();
    }

    public void setOnSubItemClickListener(OnSubItemClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedId(int id) {
        // Only a changed id rebinds the list, but the listener is notified in every case, even
        // when the id is unchanged.
        if (id != selectedId) {
            selectedId = id;
            notifyDataSetChanged();
        }
        // 通知选中变化(不是用户点击的)
        notifySelection(false);
    }

    public void notifySelection(boolean isFromUser) {
        // Passes the item resolved from selectedId, which is null if no item in data has that id.
        if (listener != null)
            listener.onSubItemSelected(getSelectedItem(), isFromUser);
    }

    public interface OnSubItemClickListener {

        void onSubItemSelected(CameraItem item, boolean isFromUser);
    }

    public class SubItemViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView checkView;
        AppCompatImageView coverView;
        private AppCompatImageView vipView;


        public SubItemViewHolder(@NonNull View view) {
            super(view);
            view.setClickable(true);
            coverView = view.findViewById(R.id.cover_view);
            checkView = view.findViewById(R.id.check_view);
            vipView = view.findViewById(R.id.vip_iv);
        }

        public void bind(CameraItem item) {
            // Tags the row view with the adapter position it had when bound.
            itemView.setTag(getAbsoluteAdapterPosition());
            // Cancels any pending Glide load and drops the old bitmap, so a recycled row whose new
            // item has an empty smallFileUrl shows no leftover image.
            Glide.with(context).clear(coverView);
            coverView.setImageBitmap(null);
            // Type 0 items are plain colors painted as the background; color 0 shows the
            // original-border icon instead.
            if (item.type == 0) {
                coverView.setBackgroundColor(item.color);
                coverView.setImageBitmap(null);
                if (item.color == 0) {
                    coverView.setImageResource(R.drawable.icon_camera_original_border);
                }
            } else {
                coverView.setBackgroundColor(0);
                if (!StringUtils.isEmpty(item.smallFileUrl)) {
                    // Values not starting with "http" are read through BrushPresets as local
                    // insets; others are fetched by Glide.
                    if (!item.smallFileUrl.startsWith("http")) {
                        Bitmap bitmap = BrushPresets.loadInsetBitmap(item.smallFileUrl);
                        coverView.setImageBitmap(bitmap);
                    } else {
                        Glide.with(context).load(item.smallFileUrl)
                                .into(coverView);
                    }
                }
            }
            // Own-color items override whatever was set above with the placeholder on a cleared
            // background.
            if (item.isUseOwnColor()) {
                coverView.setBackgroundColor(0);
                coverView.setImageBitmap(placeholderBitmap);
            }
            // With own color enabled the VIP badge is hidden on every row; otherwise it follows
            // item.vip.
            int vipIconVisibility = isOwnColorEnabled() ? View.GONE : (item.vip ? View.VISIBLE : View.GONE);
            vipView.setVisibility(vipIconVisibility);
        }

        public void setSelected(boolean selected) {
            checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
