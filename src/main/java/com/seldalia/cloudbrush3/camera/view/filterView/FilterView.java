/*
 * Hosts the filter strip, a loading layout and a strength seek bar. setup builds a FilterAdapter
 * whose selection callback maps position 0 to null and toggles the badge container before
 * forwarding to the caller. attach then starts one request for the filter list. parseFilterList
 * parses the JSON, keeps available filters, puts an "原图" entry first and hands the list to the
 * adapter, while loadState moves from 0 to 1 and then to 2, or back to 0 on failure. Seek bar
 * progress 0–100 maps linearly onto strength -80 to 50. pause, stop, reset and start manage a
 * stack of selection and progress snapshots.
 */
package com.seldalia.cloudbrush3.camera.view.filterView;

import app.filter.FilterHelper;
import app.filter.FilterItem;

import app.util.ImageLoader;
import app.util.DialogHelper;

import app.api.SignedApiRequest;
import app.prefab.model.FilterConfig;
import app.panel.StatusHolder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.view.filterConfigView.FilterConfigView;

import androidx.annotation.Nullable;

import callback.Callback;

import java.util.List;
import java.util.Stack;

public class FilterView extends FrameLayout implements FilterConfigView.ConfigSection, StatusHolder<FilterView.FilterStatus>, SeekBar.OnSeekBarChangeListener {

	public static final int MAX_STRENGTH_PROGRESS = 100;

	public static final float DEFAULT_STRENGTH = 0f;
	/**
	 * Together with STRENGTH_RANGE this gives a span of 80 + 50 = 130 strength units across the
	 * 100 progress steps.
	 */
	public static final float MIN_STRENGTH = -80f;
	public static final float STRENGTH_RANGE = 50f;


	public final LoadingLayout loadingLayout;
	public final RecyclerView recyclerView;
	public final View seekBarContainer;
	public final ViewGroup badgeContainer;
	public final AppCompatSeekBar strengthSeekBar;

	public int loadState;//0 未加载 1 加载中 2加载完成
	public FilterAdapter adapter;
	public Callback<Boolean> loadCallback;
	/**
	 * Recorded when a drag starts and compared when it ends, so a drag that returns to its start
	 * sends no change in end-only mode.
	 */
	public int touchStartProgress;
	/**
	 * pause pushes the current snapshot, stop pops and restores it, reset pops and discards it,
	 * start clears all of them, and isRunning compares against the top entry.
	 */
	public final Stack<FilterStatus> statusStack = new Stack<>();

	public boolean thresholdFixChangeOnEnd = false;
	public OnStrengthChangeListener strengthListener;

	public boolean alwaysShowStrengthSeekbar = false;
	public boolean hideVipBadge;

	public void setHideVipBadge(boolean hide) {
		this.hideVipBadge = hide;
		FilterAdapter adapter = this.adapter;
		if (adapter != null) adapter.setHideVipBadge(hide);
	}

	public boolean isVipBadgeHidden() {
		return hideVipBadge;
	}

	public static class FilterStatus {
		/**
		 * A snapshot of the adapter's selected position and the seek bar progress; equals compares
		 * both fields.
		 */
		public int position, progress;

		@Override
		public boolean equals(@Nullable Object obj) {
			if (obj == null) return false;

			if (!(obj instanceof FilterStatus)) return false;

			FilterStatus status = (FilterStatus) obj;

			return status.position == position && status.progress == progress;
		}
	}

	@Override
	public void onResult(boolean result) {
		// The result value is ignored; once an adapter exists this always returns the selection to
		// position 0.
		if (adapter == null) return;

		setSelectedPosition(0);
	}

	@Override
	public boolean isRunning() {
		try {
			// True when the current state differs from the last paused snapshot; an empty stack
			// makes lastElement throw, which is caught and gives false.
			return !getStatus().equals(statusStack.lastElement());
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void reset() {
		if (statusStack.isEmpty()) return;
		statusStack.pop();
	}

	@Override
	public void attach(Activity activity) {
		if (loadState != 0) return;
		loadState = 1;//标记正在加载中
		requestFilterList(activity, this::onLoadResult);
	}

	@Override
	public void start() {
		// clear pause status
		statusStack.clear();
	}

	public int getFilterStrength() {
		// progress p gives round(p / 100 * 130 - 80); 0 gives -80, 100 gives 50, and 62 gives
		// round(0.6) = 1.
		final float range = Math.abs(MIN_STRENGTH) + STRENGTH_RANGE;
		return Math.round(strengthSeekBar.getProgress() / (float) MAX_STRENGTH_PROGRESS * range + MIN_STRENGTH);
	}

	public View getSeekBarCon() {
		return seekBarContainer;
	}

	/**
	 * 显示强度seekbar的条件
	 *   1. alwaysShowStrengthSeekbar = true 且 有选择滤镜 时-显示
	 *   2. 否则由滤镜是否可用决定
	 */
	public final boolean shouldShowBadge(@Nullable FilterItem itemId) {
		if (alwaysShowStrengthSeekbar && itemId != null) return true;
		return FilterHelper.isFilterUsable(itemId);
	}


	/**
	 * The callback runs before loadState is updated, so it still sees 1.
	 */
	public final void onLoadResult(Boolean result) {
		//noinspection ConstantConditions
		if (loadCallback != null) loadCallback.invoke(result);
		loadState = result ? 2 : 0;
	}

	public final void parseFilterList(Activity activity, Callback<Boolean> callback, Exception e, String result) {
		// Returning here skips the callback, so onLoadResult never runs and loadState stays at 1.
		if (activity.isDestroyed()) return;

		List<FilterItem> items = null;

		boolean requestSuccessful = false;

		try {

			// Rethrowing sends request errors down the same path as parse errors: a toast and a
			// false result.
			if (e != null) throw e;

			items = JSON.parseArray(result, FilterItem.class);
			if (items == null) throw new Exception("数据返回有误");

			items = FilterHelper.selectAvailableFilters(items);// 筛选可用滤镜

			// This entry has only a title and sits at index 0, which onFilterSelected reports as a
			// null item.
			final FilterItem origin = new FilterItem();
			origin.title = "原图";
			items.add(0, origin);

			requestSuccessful = true;
		} catch (Exception exception) {
			exception.printStackTrace();
			DialogHelper.showErrorToast(exception.getMessage());
		}

		// On failure the loading layout keeps showing loading and the adapter keeps its previous
		// data.
		if (requestSuccessful) {
			loadingLayout.showContent();
			adapter.setData(items);
		}

		if (callback != null) callback.invoke(requestSuccessful);
	}

	@Override
	public void stop() {
		if (statusStack.isEmpty()) return;
		setStatus(statusStack.pop());
	}

	public final void onFilterSelected(FilterAdapter.OnItemSelectedListener listener, FilterItem item, int position, boolean fromUser) {
		// Position 0 is reported as null, so both the badge check and the caller treat the first
		// entry as no filter.
		final FilterItem finalItem = position == 0 ? null : item;
		badgeContainer.setVisibility(shouldShowBadge(finalItem) ? VISIBLE : GONE);//强度seekBar显隐
		listener.onItemSelected(finalItem, position, fromUser);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags notify, never programmatic setProgress calls; in end-only mode
		// notification waits for onStopTrackingTouch.
		if (!fromUser) return;
		if (thresholdFixChangeOnEnd) return;
		notifyStrengthChanged(true);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		touchStartProgress = seekBar.getProgress();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (!thresholdFixChangeOnEnd) return;
		if (seekBar.getProgress() != touchStartProgress) notifyStrengthChanged(true);
	}

	@Override
	public void pause() {
		// set pause status
		statusStack.push(getStatus());
	}

	public final void requestFilterList(Activity activity, @Nullable Callback<Boolean> callback) {
		loadingLayout.showLoading();
		// The response reaches parseFilterList together with the activity and callback captured
		// here.
		SignedApiRequest.newInstance().setUrl("/param/filterList")
				.withEmptyParams()
				.withCallback((exception, result) -> parseFilterList(activity, callback, exception, result))
				.get().execute();
	}

	public void resetSelection() {
		start();
		onResult(true);
	}

	public final void selectConfig(@Nullable FilterItem config) {
		// A null config selects position 0; otherwise the first item with a matching id is chosen,
		// and no match leaves the selection unchanged.
		List<FilterItem> data = adapter.getData();
		if (data == null) return;
		int position = 0;
		if (config != null) {
			position = -1;
			final int size = data.size();
			for (int i = 0; i < size; i++) {
				if (data.get(i).id == config.id) {
					position = i;
					break;
				}
			}
		}

		if (position == -1) return;

		setSelectedPosition(position);
	}

	public void setAlwaysShowStrengthSeekbar(boolean alwaysShow) {
		this.alwaysShowStrengthSeekbar = alwaysShow;
	}

	public void setOnStrengthChangeListener(OnStrengthChangeListener listener) {
		this.strengthListener = listener;
	}

	/**
	 * The adapter notifies the selection listener even when the position is unchanged; the list
	 * then scrolls so the row is visible.
	 */
	public void setSelectedPosition(int position) {
		if (adapter == null) return;
		adapter.setSelectedPosition(position);
		recyclerView.scrollToPosition(position);
	}

	public void setThresholdFixChangeOnEnd(boolean threshold) {
		this.thresholdFixChangeOnEnd = threshold;// 滑动后生效而不是实时拖动
	}

	public void setValueWithConfig(FilterConfig config) {
		selectConfig(config.config);
		// For example, strength 50 gives progress 100. setProgress is not a user change, so the
		// explicit notify below is what reports it.
		strengthSeekBar.setProgress(strengthToProgress(config.strength));
		notifyStrengthChanged(false);
	}

	/**
	 * The adapter must exist before attach runs, because parseFilterList hands the loaded list to
	 * it.
	 */
	public void setup(Activity activity, Bitmap bitmap, ImageLoader imageLoader, Callback<Boolean> callback, FilterAdapter.OnItemSelectedListener listener) {
		adapter = new FilterAdapter(activity, bitmap, imageLoader);
		adapter.setOnItemSelectedListener((item, position, fromUser) -> {
			onFilterSelected(listener, item, position, fromUser);
		});
		recyclerView.setAdapter(adapter);
		loadCallback = callback;
		attach(activity);
	}

	public boolean isStrengthVisible() {
		return loadState == 2;
	}

	public FilterView(Context context) {
		this(context, null);
	}

	public FilterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public FilterStatus getStatus() {
		FilterStatus status = new FilterStatus();
		// Needs setup to have run; with a null adapter this throws, which isRunning turns into
		// false.
		status.position = adapter.getSelectedPosition();
		status.progress = strengthSeekBar.getProgress();
		return status;
	}

	@Override
	public void setStatus(FilterStatus status) {
		setSelectedPosition(status.position);
		strengthSeekBar.setProgress(status.progress);
		notifyStrengthChanged(false);
	}

	public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Inflated without attaching and then added, so the layout's root parameters apply inside
		// this FrameLayout.
		ViewGroup container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_filter_view, this, false);
		addView(container);

		loadingLayout = container.findViewById(R.id.llLoading);
		{
			recyclerView = container.findViewById(R.id.rvFilter);
			recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
		}

		seekBarContainer = container.findViewById(R.id.flSeekBar);

		badgeContainer = container.findViewById(R.id.vgBadge);
		strengthSeekBar = container.findViewById(R.id.sbStrength);
		{
			strengthSeekBar.setMax(MAX_STRENGTH_PROGRESS);
			// With the default strength of 0 this starts the bar at progress 62.
			strengthSeekBar.setProgress(getDefaultStrengthProgress());
			strengthSeekBar.setOnSeekBarChangeListener(this);
		}
	}

	private int getDefaultStrengthProgress() {
		return strengthToProgress(DEFAULT_STRENGTH);
	}

	private int strengthToProgress(float strength) {
		// Computes round((s + 80) / 130 * 100); -80 gives 0, 0 gives round(61.5) = 62, and 50
		// gives 100.
		return Math.round(0 + (strength - MIN_STRENGTH) / (Math.abs(MIN_STRENGTH) + STRENGTH_RANGE) * MAX_STRENGTH_PROGRESS);
	}

	public final void notifyStrengthChanged(boolean fromUser) {
		// The strength is recomputed from the bar's current progress at each call.
		if (strengthListener != null) strengthListener.onStrengthChanged(getFilterStrength(), fromUser);
	}

	public interface OnStrengthChangeListener {
		void onStrengthChanged(int strength, boolean fromUser);
	}
}
