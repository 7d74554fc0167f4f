/*
 * Shows a list of CameraItem border choices in a RecyclerView and tracks one selection by its
 * adapter position. A click first passes a VIP check, then moves the check mark from the
 * previously selected holder to the clicked one and reports the choice to the listener with
 * isFromUser true. setSelectedPosition changes the selection without a click, rebinds all rows
 * when the position differs, and reports with isFromUser false. Each row's cover is a solid color,
 * a local bitmap or a Glide-loaded URL, and enabling own color hides every VIP badge.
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

public class BorderInsetAdapter extends RecyclerView.Adapter<BorderInsetAdapter.ItemViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private List<CameraItem> data = new ArrayList<>();
    /**
     * Holder last shown with the check mark, kept so a click can uncheck it directly instead of
     * rebinding the whole list.
     */
    private ItemViewHolder selectedHolder;
    /**
     * Index into data of the selected item; starting at 0 means the first item is checked before
     * any click or setSelectedPosition call.
     */
    private int selectedPosition = 0;
    /**
     * When false, VIP items can be selected without an active VIP account.
     */
    public boolean checkVip = true;
    // Fixed width and height for each item; 0 keeps the layout's own size
    public int itemSize = 0;
    private OnItemClickListener listener;
    /**
     * Decoded once in the constructor and reused for every item whose isUseOwnColor() is true.
     */
    private final Bitmap placeholderBitmap;
    private boolean useOwnColor;

    public BorderInsetAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        placeholderBitmap = BitmapUtils.decodeResource(AppContext.getContext(),R.drawable.icon_camera_border_enable);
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
        return data.size();
    }

    @Nullable
    public CameraItem getSelectedItem() {
        return getItemAt(selectedPosition);
    }

    /**
     * Returns null for a negative index or one at or past the end, e.g. index 3 on a 3-item list,
     * so getSelectedItem can be null.
     */
    @Nullable
    private CameraItem getItemAt(int position) {
        if (data == null) return null;
        if (position >= 0 && position <= data.size() - 1) {
            return data.get(position);
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isOwnColorEnabled() {
        return useOwnColor;
    }

    /**
     * Updates only the two affected holders' check marks rather than rebinding, then notifies the
     * listener as a user action.
     */
    private void onItemClick(CameraItem item, ItemViewHolder holder, int position, View view) {
        if (checkVipLocked(item)) return;
        if (selectedHolder != null) {
            selectedHolder.setSelected(false);
        }
        holder.setSelected(true);
        selectedHolder = holder;
        selectedPosition = position;
        notifySelection(true);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Uses the holder's own adapter position instead of the parameter; the click lambda
        // captures this value, so a click reports the position the row had at bind time.
        position = holder.getAbsoluteAdapterPosition();
        CameraItem item = data.get(position);
        // Remembers the holder bound at the selected position so a later click can uncheck it.
        if (position == selectedPosition) {
            selectedHolder = holder;
            holder.setSelected(true);
        } else {
            holder.setSelected(false);
        }
        holder.bind(item);
        int finalPosition = position;
        holder.itemView.setOnClickListener(v -> onItemClick(item, holder, finalPosition, v));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = R.layout.layout_camera_item;
        View view = inflater.inflate(layout, parent, false);
        // Sets width and height both to itemSize, making each cell square; with 0 the inflated
        // layout's size is kept.
        if (itemSize != 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = layoutParams.height = itemSize;
        }
        return new ItemViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<CameraItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setOwnColorEnabled(boolean enable) {
        useOwnColor = enable;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
        // 通知选中变化(不是用户点击的)
        notifySelection(false);
    }

    public void notifySelection(boolean isFromUser) {
        if (listener != null)
            listener.onItemSelected(getSelectedItem(), selectedPosition, isFromUser);
    }

    public interface OnItemClickListener {

        void onItemSelected(CameraItem item, int pos, boolean isFromUser);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView checkView;
        AppCompatImageView coverView;
        private AppCompatImageView vipView;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setClickable(true);
            coverView = itemView.findViewById(R.id.cover_view);
            checkView = itemView.findViewById(R.id.check_view);
            vipView = itemView.findViewById(R.id.vip_iv);
        }

        public void bind(CameraItem item) {
            // Cancels any pending Glide load on this recycled view so an earlier item's image
            // cannot land on the new item.
            Glide.with(context).clear(coverView);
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
                        Glide.with(context).load(item.smallFileUrl).into(coverView);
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
