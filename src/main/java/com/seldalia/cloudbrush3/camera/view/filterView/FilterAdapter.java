/*
 * Backs a list of filter thumbnails, each drawn from one shared downscaled preview bitmap with the
 * item's ImageFilter applied as a Glide transform when it has one. Binding an item that is not yet
 * prepared starts a background RenderTask that runs FilterHelper.prepareFilter. The task is
 * registered in loadingTasks by item id, so repeated binds do not start duplicate loads, and on
 * completion it posts back to drop the key and redraw the row. Selection lives in selectedPosition
 * plus selectedHolder. Clicks repaint the highlight directly and report fromUser true, while
 * setSelectedPosition rebinds every row and reports fromUser false.
 */
package com.seldalia.cloudbrush3.camera.view.filterView;

import app.filter.FilterHelper;
import app.filter.FilterItem;

import app.util.BitmapUtils;
import app.util.ImageLoader;
import app.util.ScreenUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import task.CancelFlag;
import task.RenderTask;
import task.TaskExecutor;

import imagefilter.ImageFilter;

import com.bumptech.glide.request.RequestOptions;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    /**
     * Scaled once in the constructor and loaded into every row's thumbnail, so each row's cost is
     * only the filter transform on this small bitmap.
     */
    public final Bitmap previewBitmap;

    public List<FilterItem> data = new ArrayList<>();
    public int selectedPosition = 0;
    public OnItemSelectedListener itemSelectedListener;
    /**
     * The holder currently highlighted, kept so a click can un-highlight it without a full rebind;
     * onBindViewHolder reassigns it whenever the selected row is bound.
     */
    public FilterViewHolder selectedHolder;
    /**
     * Keyed by item id as a string; a key is present from the moment a load is queued until its
     * completion is posted back, and onBindViewHolder checks it to avoid starting a second load.
     */
    public final HashMap<String, RenderTask> loadingTasks = new HashMap<>();
    public final ImageLoader imageLoader;
    public final Activity activity;
    public final LayoutInflater inflater;
    public boolean hideVipBadge;

    public List<FilterItem> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Nullable
    public FilterItem getSelectedItem() {
        // An empty list gives null here, and getItem also gives null when selectedPosition is out
        // of range.
        if (data.size() == 0) return null;
        return getItem(selectedPosition);
    }

    @Nullable
    public final FilterItem getItem(int position) {
        if (data == null) return null;
        // The valid range is 0 to size-1; with three items, position 3 or -1 returns null.
        if (position < 0 || position > data.size() - 1) return null;
        return data.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setHideVipBadge(boolean hide) {
        this.hideVipBadge = hide;
        notifyDataSetChanged();
    }

    public boolean isVipBadgeHidden() {
        return hideVipBadge;
    }

    /**
     * Repaints only the previous and new holders rather than notifying a data change, then reports
     * the selection with fromUser true.
     */
    public final void onItemClick(FilterViewHolder vh, int position, View view) {
        if (selectedHolder != null) {
            selectedHolder.setSelected(false);
        }
        vh.setSelected(true);
        selectedHolder = vh;
        selectedPosition = position;
        notifySelected(true);
    }

    /**
     * Runs on the background executor inside the RenderTask built in onBindViewHolder, with that
     * task's cancel flag passed through.
     */
    public final void loadPreview(FilterItem item, CancelFlag cancelFlag) {
        // 加载预览图
        FilterHelper.prepareFilter(activity, item, imageLoader, cancelFlag);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(FilterItem item, int position, boolean fromUser);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<FilterItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
        notifySelected(false);
    }

    public void notifySelected(boolean fromUser) {
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(getItem(selectedPosition), selectedPosition, fromUser);
        }
    }

    /**
     * When the activity is already destroyed this returns before posting, so the key is not
     * removed from loadingTasks.
     */
    public final void onLoadFinished(String id, FilterItem item, int position, boolean isCanceled) {
        if (getActivity(this).isDestroyed()) return;
        // The key is removed even on cancel, so a later bind can start a new load for this id.
        // The map update and adapter notifications are posted to the main thread.
        TaskExecutor.mainHandler().post(() -> {
            loadingTasks.remove(id);
            if (!isCanceled) refreshItem(item, position);
        });
    }

    /**
     * Redraws the row only once the item reports prepared; a load that finished without preparing
     * it leaves the row as it was.
     */
    public final void refreshItem(FilterItem item, int position) {
        if (item.hasPrepared()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        for (Map.Entry<String, RenderTask> entry : loadingTasks.entrySet()) {
            (entry.getValue()).cancel();
        }
        loadingTasks.clear();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder vh, final int p) {
        // The holder's current position is used instead of p, and this value is captured by both
        // the click listener and the load callback below.
        final int position = vh.getAbsoluteAdapterPosition();

        final FilterItem filterItem = data.get(position);

        // Holders are recycled across positions, so every bind must set or clear the highlight
        // explicitly.
        if (position == this.selectedPosition) {
            selectedHolder = vh;
            vh.setSelected(true);
        } else {
            vh.setSelected(false);
        }

        vh.titleText.setText(filterItem.getTitle());
        // The badge shows only for vip items while badges are not hidden adapter-wide.
        vh.vipBadge.setVisibility(hideVipBadge || !filterItem.vip ? View.GONE : View.VISIBLE);

        final ImageFilter tf = filterItem.getTf();

        final RequestBuilder<Drawable> builder = Glide.with(activity).load(previewBitmap);
        if (tf != null) {
            // 给缩略图加上滤镜效果
            builder.apply(RequestOptions.bitmapTransform(tf));
        }

        builder.into(vh.thumbnail);

        vh.itemView.setOnClickListener(v -> onItemClick(vh, position, v));

        // Prepared items need no background load, so this returns before the duplicate check.
        if (filterItem.hasPrepared()) return;

        // The id in string form is the key, so items sharing an id share one load.
        final String loadKey = "" + filterItem.id;

        if (loadingTasks.containsKey(loadKey)) return;

        // The key, item and position are captured at bind time; the completion callback refreshes
        // that position even if the list has changed since.
        RenderTask task = new RenderTask(cancelFlag -> loadPreview(filterItem, cancelFlag), isCanceled -> onLoadFinished(loadKey, filterItem, position, isCanceled));

        // Registered before execution so a rebind while the task is still queued sees it as
        // loading.
        loadingTasks.put(loadKey, task);

        TaskExecutor.backgroundExecutor().execute(task);
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_filter_view, parent, false);
        return new FilterViewHolder(view);
    }

    /**
     * Non-static so setSelected can reach the adapter's activity for color resources.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView thumbnail;
        public AppCompatTextView titleText;
        public View selectedBorder;
        public View vipBadge;

        public FilterViewHolder(@NonNull View view) {
            super(view);
            view.setClickable(true);
            thumbnail = view.findViewById(R.id.ivThumbnail);
            titleText = view.findViewById(R.id.title);
            selectedBorder = view.findViewById(R.id.vSelectedBorder);
            vipBadge = view.findViewById(R.id.vVipBadge);
        }

        @SuppressLint("ResourceAsColor")
        public void setSelected(boolean selected) {
            titleText.setTextColor(getActivity(FilterAdapter.this).getResources().getColor(selected ? R.color.colorAccent : android.R.color.white));
            selectedBorder.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    public FilterAdapter(Activity activity, Bitmap source) {
        this(activity, source, null);
    }

    public FilterAdapter(Activity activity, Bitmap source, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;

        // A 100dp by 200dp target box; at density 3 that is 300 by 600 pixels.
        int w = ScreenUtils.dpToPx(100.0F);
        int h = w * 2;

        this.previewBitmap = BitmapUtils.scaleBitmap(source, new Point(w, h), true, true);
        this.inflater = LayoutInflater.from(activity);
    }

    public static Activity getActivity(FilterAdapter adapter) {
        return adapter.activity;
    }
}
