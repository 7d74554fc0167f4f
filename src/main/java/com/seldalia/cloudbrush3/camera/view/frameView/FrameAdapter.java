/*
 * Adapter behind the border list: it holds the flat BorderItem list, tracks the selected frame by
 * id and shows a thumbnail, selection mark and VIP badge in each row. A selection changes either
 * from a tap (onItemClick) or from code (selectById). Both paths end in notifyItemSelected, which
 * passes the selected item to OnFrameClickListener along with a flag saying whether the user
 * caused it. Items without a file URL are drawn from a small preview of the bitmap given at
 * construction.
 */
package com.seldalia.cloudbrush3.camera.view.frameView;

import app.border.BorderItem;
import app.border.ThumbnailLoader;

import app.util.BitmapUtils;
import app.util.RectUtils;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
    public final Context context;
    public final Bitmap previewBitmap;
    public final LayoutInflater inflater;
    public List<BorderItem> items = new ArrayList<>();
    /**
     * Id of the selected frame; it starts at 0.
     */
    public int selectedId = 0;
    public OnFrameClickListener itemClickListener;
    /**
     * Holder currently showing the selection mark, so a tap can clear that mark without rebinding
     * the list.
     */
    public FrameViewHolder selectedHolder;
    public boolean hideVipBadge;

    /**
     * The preview is cut with RectUtils.cropRect when that yields a rect, and uses the whole
     * bitmap otherwise. It is then scaled to an 80dp square, computed once and shared by every row
     * without a file URL.
     */
    public FrameAdapter(Context context, Bitmap bitmap) {
        this.context = context;
        Rect rect = RectUtils.cropRect(bitmap.getWidth(), bitmap.getHeight(), 500, 500);
        Bitmap cropped = rect == null ? bitmap : ImageUtils.clip(bitmap, rect.left, rect.top, rect.width(), rect.height());
        int dpSize = ScreenUtils.dpToPx(80f);
        this.previewBitmap = BitmapUtils.scale(cropped, new Point(dpSize, dpSize), false);
        this.inflater = LayoutInflater.from(context);
    }

    public List<BorderItem> getData() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Indexes the list rather than matching ids: the argument must be a position from 0 to size -
     * 1, otherwise the result is null.
     */
    @Nullable
    public BorderItem getItemById(int id) {
        if (items == null) return null;
        if (id < 0 || id > items.size() - 1) {
            return null;
        }
        return items.get(id);
    }

    /**
     * Takes a frame id, finds its index with findPositionById and returns that item; an unknown id
     * gives -1 and therefore null.
     */
    @Nullable
    public BorderItem getItemByPosition(int position) {
        return getItemById(findPositionById(position));
    }

    public int findPositionById(int id) {
        List<BorderItem> items = getData();
        for (int i = 0, size = items.size(); i < size; i++) {
            BorderItem item = items.get(i);
            if (item.id == id) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Index of the first item in a sub-tab, used to scroll to that section; -1 when there is none.
     */
    public int findPositionBySubTabType(int subTabType) {
        List<BorderItem> items = getData();
        for (int i = 0, size = items.size(); i < size; i++) {
            BorderItem item = items.get(i);
            if (item.subTabType == subTabType) {
                return i;
            }
        }
        return -1;
    }

    public boolean isHideVipBadge() {
        return hideVipBadge;
    }

    /**
     * Tapping the already selected item does nothing. Otherwise the marks are swapped directly on
     * the old and new holders, the id is stored and the listener is told the user made the change.
     */
    public final void onItemClick(BorderItem item, FrameViewHolder holder, View v) {
        if (selectedId == item.id) {
            return;
        }
        if (selectedHolder != null) {
            selectedHolder.setSelectedMark(false);
        }
        holder.setSelectedMark(true);
        selectedHolder = holder;
        selectedId = item.id;
        notifyItemSelected(true);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
        // Reads the holder's current position instead of the position argument; the click lambda
        // below captures this item.
        int _position = holder.getAbsoluteAdapterPosition();
        BorderItem item = items.get(_position);
        // Rebinding the selected item refreshes selectedHolder, because recycling can move the
        // item to a different holder.
        if (item.id == selectedId) {
            selectedHolder = holder;
            selectedHolder.setSelectedMark(true);
        } else {
            holder.setSelectedMark(false);
        }
        holder.bind(item);
        holder.itemView.setOnClickListener(view -> onItemClick(item, holder, view));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<BorderItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_frame, parent, false);
        return new FrameViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setHideVipBadge(boolean hideVipBadge) {
        this.hideVipBadge = hideVipBadge;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnFrameClickListener callback) {
        this.itemClickListener = callback;
    }

    /**
     * A changed id rebinds every row so the marks follow the new id. The listener is notified in
     * every case, flagged as not user-triggered.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void selectById(int frameId) {
        if (frameId != selectedId) {
            selectedId = frameId;
            notifyDataSetChanged();
        }
        notifyItemSelected(false);
    }

    public void notifyItemSelected(boolean triggerByUser) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemSelected(getItemByPosition(selectedId), triggerByUser);
        }
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView thumbnail, selectedMark, vipBadge;
        public ThumbnailLoadTask loadTask;

        public FrameViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setClickable(true);
            thumbnail = itemView.findViewById(R.id.icon);
            selectedMark = itemView.findViewById(R.id.selectedMark);
            vipBadge = itemView.findViewById(R.id.vipBadge);
        }

        public void bind(BorderItem item) {
            // the tag holds the adapter position, read back by the frame list's scroll listener
            itemView.setTag(getAbsoluteAdapterPosition());
            RequestManager requestManager = Glide.with(context);
            // A null fileUrl shows the shared preview bitmap; otherwise the small file URL is
            // loaded through Glide.
            if (item.fileUrl == null) {
                requestManager.load(previewBitmap).into(thumbnail);
            } else {
                requestManager.load(item.smallFileUrl).into(thumbnail);
            }
            // The badge shows only for VIP items, and only while badges are not hidden.
            vipBadge.setVisibility(hideVipBadge || !item.vip ? View.GONE : View.VISIBLE);
        }

        public void setSelectedMark(boolean selected) {
            selectedMark.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads a thumbnail off the main thread through ThumbnailLoader and sets it on the image view.
     * The view is held weakly, so the task does not keep a discarded view alive, and the bitmap is
     * dropped if the view is gone.
     */
    public static class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
        public final BorderItem item;
        public WeakReference<ImageView> imageRef;

        public ThumbnailLoadTask(BorderItem item, ImageView view) {
            this.item = item;
            imageRef = new WeakReference<>(view);
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            return ThumbnailLoader.loadBitmap(item.smallFileUrl, item.type);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (imageRef.get() != null) {
                imageRef.get().setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Receives the selected item, or null when its id is not in the list, and whether a tap caused
     * the selection.
     */
    public interface OnFrameClickListener {
        void onItemSelected(BorderItem item, boolean triggerByUser);
    }
}
