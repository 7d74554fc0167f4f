/*
 * Binds a list of camera filters to RecyclerView rows, each showing a shared, scaled copy of the
 * source bitmap run through the filter's Glide transformation, a title and an optional VIP badge.
 * Binding a filter that is not yet prepared starts a RenderTask on the background executor, keyed
 * by filter id in loadingTasks so that rebinding a row while it loads does not start a second
 * load. When the task ends, the result is posted to the main handler, which drops the key and
 * redraws the row if the filter is now prepared. Selection is tracked by list position, and each
 * change, from a tap or from setSelectedPosition, is reported to the listener with a flag naming
 * its source.
 */
package com.seldalia.cloudbrush3.camera.view.filterView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import callback.TaskCallback;
import task.RenderTask;
import task.TaskExecutor;
import app.util.BitmapUtils;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import com.brush.app.camera.effect.filter.CameraFilterLoader;
import com.brush.app.camera.effect.filter.CameraFilter;

import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CameraFilterAdapter extends RecyclerView.Adapter<CameraFilterAdapter.FilterViewHolder> {
    private OnFilterSelectListener listener;
    private List<CameraFilter> data = new ArrayList<>();
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Index into data of the selected filter; it starts at 0, so the first row is drawn as
     * selected until something else is chosen.
     */
    private int selectedPosition = 0;
    /**
     * Holder last drawn as selected, kept so a tap can clear its highlight directly instead of
     * rebinding the list.
     */
    private FilterViewHolder selectedHolder;
    private final Bitmap previewBitmap;
    /**
     * Maps a filter id, as a string, to its running load; entries are added when a load starts and
     * removed when it finishes or is cancelled.
     */
    private final HashMap<String, RenderTask> loadingTasks = new HashMap<>();
    /**
     * May be null when the two-argument constructor is used; it is only passed on to
     * CameraFilterLoader.prepare.
     */
    private final ImageLoader imageLoader;
    private boolean hideVipBadge;

    public CameraFilterAdapter(Activity mContext, Bitmap srcBitmap) {
        this(mContext, srcBitmap, null);
    }

    public CameraFilterAdapter(Activity mContext, Bitmap srcBitmap, ImageLoader imageLoader) {
        this.activity = mContext;

        this.imageLoader = imageLoader;

        // Scales the source once to a box min pixels wide and twice min tall, so with min = 300
        // the box is 300 x 600; every row reuses this bitmap.
        int min = ScreenUtils.dp2px(100);
        previewBitmap = BitmapUtils.scaleToPointFull(srcBitmap, new Point(min, min * 2), true, true);

        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * Returns null for a null list or an index outside 0..size-1, such as -1 or size, so a
     * selectedPosition left over from an older list yields null instead of throwing.
     */
    @Nullable
    private CameraFilter getItemAt(int pos) {
        if (data == null) return null;
        if (pos < 0 || pos > data.size() - 1) {
            return null;
        }
        return data.get(pos);
    }

    /**
     * Moves the highlight from the old holder to this one, stores the position, then reports the
     * change as a user action; tapping the row that is already selected reports it again.
     */
    private void selectItem(final FilterViewHolder holder, int position, View v) {
        if (selectedHolder != null) {
            selectedHolder.setSelected(false);
        }
        holder.setSelected(true);
        selectedHolder = holder;
        selectedPosition = position;

        notifySelected(true);
    }

    private void loadFilter(CameraFilter filter, TaskCallback callback) {
        CameraFilterLoader.prepare(activity, filter, imageLoader, callback);
    }

    /**
     * Only a filter that finished preparing is redrawn; if it is still unprepared the row is left
     * as is, and because its key is gone the next bind starts a new load.
     */
    private void refreshItem(CameraFilter filter, int position) {
        boolean hasPrepared = filter.hasPrepared();
        if (hasPrepared) {
            notifyItemChanged(position);
        }
    }

    @Nullable
    public CameraFilter getSelectedItem() {
        if (data.size() == 0) return null;
        return getItemAt(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isVipBadgeHidden() {
        return hideVipBadge;
    }

    /**
     * Runs as the task's completion callback; nothing, not even the map cleanup, happens once the
     * activity is destroyed.
     */
    private void onLoadFinished(String key, CameraFilter filter, int position, boolean cancelled) {
        if (activity.isDestroyed()) {
            return;
        }

        // The task map and notifyItemChanged are only touched on the main thread, so both are
        // posted there.
        TaskExecutor.mainHandler().post(() -> {
            // The key is removed before the cancelled check, so a cancelled filter can also be
            // loaded again on its next bind.
            loadingTasks.remove(key);

            if (cancelled) {
                return;
            }

            CameraFilterAdapter.this.refreshItem(filter, position);
        });
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();

        // Cancel every filter still loading
        Iterator<Map.Entry<String, RenderTask>> iterator = loadingTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, RenderTask> entry = iterator.next();
            RenderTask task = entry.getValue();
            task.cancel();
            iterator.remove();
        }
    }

    public List<CameraFilter> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull final FilterViewHolder holder, int pos) {
        // This position is also captured by the click listener and the load callback below, so
        // both act on the row as it was when bound.
        final int bindingAdapterPosition = holder.getAbsoluteAdapterPosition();
        final CameraFilter item = data.get(bindingAdapterPosition);
        // Rebinding the selected row refreshes selectedHolder, so after view recycling a tap
        // clears the highlight on the view that really shows it.
        if (bindingAdapterPosition == selectedPosition) {
            selectedHolder = holder;
            holder.setSelected(true);
        } else {
            holder.setSelected(false);
        }
        holder.titleView.setText(item.getTitle());

        // The badge shows only for a VIP filter while badges are not hidden.
        holder.vipView.setVisibility(hideVipBadge || !item.vip ? View.GONE : View.VISIBLE);

        e.a.a.a.a_2 transformation = item.getTf();
        RequestBuilder<Drawable> builder = Glide.with(activity).load(previewBitmap);
        if (transformation != null) {
            builder.apply(RequestOptions.bitmapTransform(transformation));
        }
        builder.into(holder.iconView);

        holder.itemView.setOnClickListener(v -> CameraFilterAdapter.this.selectItem(holder, bindingAdapterPosition, v));
        if (!item.hasPrepared()) {
            // The filter id as a string; a second bind of the same filter finds this key and skips
            // starting another load.
            String key = item.id + "";
            if (CameraFilterAdapter.this.loadingTasks.containsKey(key)) {
                // 加载中
            } else {
                // The first lambda runs the load and hands it the task's callback; the second
                // receives whether the task was cancelled.
                RenderTask task = new RenderTask(callback -> {
                    CameraFilterAdapter.this.loadFilter(item, callback);
                }, cancelled -> {
                    CameraFilterAdapter.this.onLoadFinished(key, item, bindingAdapterPosition, cancelled);
                });
                // The task is stored before it is submitted, so a rebind that happens before it
                // starts running still sees it as loading.
                CameraFilterAdapter.this.loadingTasks.put(key, task);
                TaskExecutor.backgroundExecutor().execute(task);
            }
        }
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_ff_filter, parent, false);
        return new FilterViewHolder(v);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setHideVipBadge(boolean hideVipBadge) {
        this.hideVipBadge = hideVipBadge;
        notifyDataSetChanged();
    }

    public void setOnSelectItemListener(OnFilterSelectListener onSelectItemListener) {
        this.listener = onSelectItemListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition != this.selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
        notifySelected(false);
    }

    /**
     * The filter passed to the listener is null when the list is empty or selectedPosition is out
     * of range.
     */
    public void notifySelected(boolean changingIsFromUserAction) {
        if (this.listener != null) {
            this.listener
                    .onItemSelected(
                            getItemAt(selectedPosition),
                            selectedPosition,
                            changingIsFromUserAction);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<CameraFilter> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView iconView;
        public AppCompatTextView titleView;
        public View selectedView;
        public View vipView;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setClickable(true);

            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            selectedView = itemView.findViewById(R.id.iv_selected);
            vipView = itemView.findViewById(R.id.iv_vip);
        }

        @SuppressLint("ResourceAsColor")
        public void setSelected(boolean selected) {
            titleView.setTextColor(activity.getResources().getColor(selected ? R.color.magenta : android.R.color.white));
            selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Receives the selected filter (possibly null), its position, and whether a tap caused the
     * change.
     */
    public interface OnFilterSelectListener {
        void onItemSelected(CameraFilter filter, int position, boolean changingIsFromUserAction);
    }
}
