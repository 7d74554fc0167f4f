/*
 * Hosts a filter section and a background section and shows at most one of them according to
 * selectedType, kept in step with an optional external tab indicator whose taps switch sections.
 * prepare starts both sections loading, reports readiness through a shared counter, and wraps
 * their selection callbacks so position 0 is passed on as no item and a real pick switches to that
 * section. Lifecycle calls go to both sections.
 */
package com.seldalia.cloudbrush3.camera.view.filterConfigView;

import app.category.FrameCategory;
import app.filter.FilterItem;

import app.util.ActivityStarter;
import app.util.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;
import com.seldalia.cloudbrush3.camera.view.BgColorConfigView.BgColorConfigView;
import com.seldalia.cloudbrush3.camera.view.borderInset.BorderInsetAdapter;
import com.seldalia.cloudbrush3.camera.view.common.FF_FirstTabIndicator;
import com.seldalia.cloudbrush3.camera.view.filterView.FilterAdapter;
import com.seldalia.cloudbrush3.camera.view.filterView.FilterView;

import androidx.annotation.Nullable;

import callback.Callback;

import app.panel.StatusHolder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FilterConfigView extends FrameLayout implements StatusHolder<FilterConfigView.Status> {

    public static class Status {

    }

    /**
     * These values also serve as the types of the indicator's categories, which is how a tapped
     * tab maps back to a section in getChildForType.
     */
    public static final int TYPE_FILTER = 1;
    public static final int TYPE_BACKGROUND = 2;

    /**
     * Forwarded to both sections; the constructor passes the field's value at that time, and
     * setHideVipBadge forwards later changes.
     */
    public boolean hideVipBadge;
    /**
     * Attached after construction and optional, so each use checks for null.
     */
    public FF_FirstTabIndicator indicator;
    public final FilterView filterView;
    public final BgColorConfigView bgColorConfigView;
    public int selectedType = TYPE_FILTER;
    public Activity activity = ActivityStarter.findActivity(this);

    public FilterConfigView(@androidx.annotation.NonNull Context context) {
        this(context, null);
    }

    public FilterConfigView(@androidx.annotation.NonNull Context context,
                            @Nullable AttributeSet attrs) {
        super(context, attrs);
        var parent = LayoutInflater.from(context).inflate(2131427751, this, false);
        addView(parent);

        filterView = parent.findViewById(R.id.filterView);
        filterView.setHideVipBadge(hideVipBadge);
        bgColorConfigView = parent.findViewById(R.id.bgColorConfigView);
        bgColorConfigView.setHideVipBadge(hideVipBadge);
        // Makes the filter section visible at startup; no indicator exists yet, so only the
        // children change.
        showType(selectedType);
    }

    public boolean isHideVipBadge() {
        return hideVipBadge;
    }

    public void setHideVipBadge(boolean hideVipBadge) {
        this.hideVipBadge = hideVipBadge;
        if (filterView != null) filterView.setHideVipBadge(hideVipBadge);
        if (bgColorConfigView != null) bgColorConfigView.setHideVipBadge(hideVipBadge);
    }

    public void setIndicator(FF_FirstTabIndicator indicator) {
        this.indicator = indicator;
        if (this.indicator == null) return;
        // Default tabs are supplied only when the indicator has no data, so categories set on it
        // beforehand are kept.
        if (this.indicator.getData().isEmpty()) {
            var leaves = new ArrayList<FrameCategory>();
            leaves.add(new FrameCategory("滤镜", TYPE_FILTER));
            leaves.add(new FrameCategory("换背景", TYPE_BACKGROUND));
            this.indicator.setData(leaves);
        }
        this.indicator.setOnClickItemListener(this::onTabClicked);
    }

    public final void onTabClicked(FrameCategory item, int position) {
        // The section is switched first so attachActivity targets the newly visible one.
        showType(item.type);
        attachActivity(activity);
    }

    public void attachActivity(Activity activity) {
        if (activity == null) return;
        this.activity = activity;
        // Only the selected section is attached; the other receives the activity when its tab is
        // opened.
        var child = getChildForType(selectedType);
        if (child == null) return;
        child.attach(activity);
    }

    public void prepare(Activity activity,
                        Bitmap bitmap,
                        ImageLoader imageLoader,
                        Callback<Boolean> callback,
                        FilterAdapter.OnItemSelectedListener filterListener,
                        BorderInsetAdapter.OnItemClickListener borderListener,
                        BorderInsetAdapter.OnItemClickListener wallpaperListener) {
        // Counts sections still loading: starts at 2 and drops by one for each section already
        // ready, then once per readiness callback with true. With neither ready, the filter
        // callback takes it to 1 and the background callback to 0, invoking callback(true); with
        // both ready it fires at once. A false readiness leaves the count alone, and decrements
        // after zero go negative without firing again.
        var pending = new AtomicInteger(2);
        if (filterView.isStrengthVisible()) pending.addAndGet(-1);
        if (bgColorConfigView.areListsReady()) pending.addAndGet(-1);

        this.activity = activity;
        if (pending.get() == 0) callback.invoke(true);
        filterView.setup(this.activity, bitmap, imageLoader, ready -> {
            if (!ready) return;
            if (pending.addAndGet(-1) == 0) {
                callback.invoke(true);
            }
        }, (item, position, selected) -> applyFilterInset(filterListener, item, position, selected));

        bgColorConfigView.loadColorLists(
                this.activity,
                ready -> {
                    if (!ready) return;
                    if (pending.addAndGet(-1) == 0) {
                        callback.invoke(true);
                    }
                },
                (item, position, selected) -> applyInset(borderListener, item, position, selected),
                (item, position, selected) -> applyInset(wallpaperListener, item, position, selected));
    }

    @Override
    public void start() {
        getFilterView().start();
        getBgColorConfigView().start();
    }

    @Override
    public void stop() {
        getFilterView().stop();
        getBgColorConfigView().stop();
    }

    @Override
    public void pause() {
        getFilterView().pause();
        getBgColorConfigView().pause();
    }

    @Override
    public boolean isRunning() {
        // Running if either section is running.
        return getFilterView().isRunning() || getBgColorConfigView().isRunning();
    }

    @Override
    public void reset() {

    }

    @Override
    public Status getStatus() {
        return null;
    }

    @Override
    public void setStatus(Status status) {

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The indicator is shown and hidden together with this panel.
        if (null != indicator) indicator.setVisibility(visibility);
        if (View.VISIBLE == visibility) {
            // Reapplying the selected type restores the section visibility and the indicator
            // highlight when the panel reappears.
            showType(selectedType);
        }
    }

    /**
     * @param type TYPE_FILTER, TYPE_BACKGROUND
     */
    public final void showType(int type) {
        selectedType = type;
        // Both sections are hidden first, so a type without a section leaves neither visible while
        // still being recorded and passed to the indicator, which then highlights its first tab
        // unless a tab has that type.
        hideAll();
        if (null != indicator) indicator.setSelectedType(type);
        var child = getChildForType(selectedType);
        if (child == null) return;
        child.setVisibility(VISIBLE);
    }

    /**
     * @param type TYPE_FILTER, TYPE_BACKGROUND
     */
    @Nullable
    public final ConfigSection getChildForType(int type) {
        // Both section views are returned as ConfigSection, so each implements it; any other type
        // yields null.
        switch (type) {
            case TYPE_FILTER:
                return getFilterView();
            case TYPE_BACKGROUND:
                return getBgColorConfigView();
        }
        return null;
    }

    public BgColorConfigView getBgColorConfigView() {
        return bgColorConfigView;
    }

    public FilterView getFilterView() {
        return filterView;
    }

    public final void hideAll() {
        getFilterView().setVisibility(GONE);
        getBgColorConfigView().setVisibility(GONE);
    }

    /**
     * Operations the panel needs from either section regardless of which one is shown.
     */
    public interface ConfigSection {
        void attach(Activity activity);

        void setVisibility(int visibility);

        void onResult(boolean isOk);
    }

    public final void applyFilterInset(FilterAdapter.OnItemSelectedListener listener, FilterItem item, int pos, boolean fromUser) {
        FilterItem insetItem;
        // Position 0 is passed on as no item: pos 0 reports null and keeps the current section,
        // while pos 3 reports the item, calls onResult(true) on the background section and shows
        // the filter section.
        if (pos == 0) {
            insetItem = null;
        } else {
            insetItem = item;
        }
        if (insetItem != null) {
            bgColorConfigView.onResult(true);
            showType(TYPE_FILTER);
        }
        listener.onItemSelected(insetItem, pos, fromUser);
    }

    public final void applyInset(BorderInsetAdapter.OnItemClickListener listener, CameraItem item, int pos, boolean fromUser) {
        CameraItem insetItem;
        // Mirrors applyFilterInset for the background side and serves both the border and the
        // wallpaper lists, each with its own listener; a non-zero position calls onResult(true) on
        // the filter section and shows the background section.
        if (pos == 0) {
            insetItem = null;
        } else {
            insetItem = item;
        }
        if (insetItem != null) {
            filterView.onResult(true);
            showType(TYPE_BACKGROUND);
        }
        listener.onItemSelected(insetItem, pos, fromUser);
    }
}
