/*
 * A list view that feeds its adapter whole section objects of type D rather than the flat
 * SectionEntry rows the base list is typed on. The adapter's section list is the shared state:
 * replacing it ends in reloadData(true), appending ends in refresh(). onDataLoaded treats
 * requestTimes == 1 as the first page, which replaces the sections and may write the JSON cache;
 * any other value appends a page. loadCacheData restores sections from that cache. The inherited
 * SectionEntry paths (setData, loadCache, handleResult) are overridden so they route into the
 * section methods or do nothing.
 */
package com.dalvevel.cloudbrushcore.ui.list;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickSectionAdapter.SectionEntry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class BaseQuickSectionList<A extends BaseQuickSectionAdapter<D, ?, BaseViewHolder>, D> extends BaseQuickList<A, SectionEntry> {

    public BaseQuickSectionList(@NonNull Context context) {
        super(context);
    }

    public BaseQuickSectionList(@NonNull Context context, boolean isAutoRefresh) {
        super(context, isAutoRefresh);
    }

    public BaseQuickSectionList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseQuickSectionList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a page to the adapter's existing sections; a missing adapter or null data leaves the
     * list unchanged.
     */
    public void appendSections(List<D> data) {
        if (adapter == null)
            return;

        if (data == null) {
            return;
        }
        adapter.getSections().addAll(data);
        adapter.refresh();
    }

    /**
     * Replaces all sections, so null clears the list, then re-applies the enableLoadMore flag to
     * the load-more module after the reload.
     */
    public void setSectionData(@Nullable List<D> data) {
        if (adapter == null)
            return;

        adapter.getSections().clear();
        if (data != null) {
            adapter.getSections().addAll(data);
        }
        adapter.reloadData(true);
        loadMoreModule().setEnableLoadMore(enableLoadMore);
    }

    public void refreshData(@Nullable List<D> data) {
        onDataLoaded(data, null);
    }

    /**
     * For example, with a page size of 20, a first response of 15 items fills the list and calls
     * loadEnd. A later response of 20 appends and calls finishLoadMore, while 7 appends and calls
     * loadEnd.
     */
    public void onDataLoaded(@Nullable List<D> data, @Nullable String jsonData) {
        if (adapter == null)
            return;

        requestSuccessTimes+=1;

        if (requestTimes == 1) {
            loading = false;
            stopRefreshing();

            setSectionData(data);

            if (data == null || data.size() < getPageSize()) {
                loadEnd();
            }

            // Only non-empty first pages are cached. jsonData is serialized from data when the
            // caller passed none, and a serialization exception is swallowed.
            if (getCacheKey() != null) {
                if (data != null && data.size()>0) {
                    if (jsonData == null)
                        try {
                            jsonData = JSON.toJSONString(data);
                        } catch (Exception ignore) {
                        }
                    saveCache(jsonData);
                }
            }
        } else {
            if (data == null) {
                loadEnd();
            } else {
                appendSections(data);

                if (data.size() < getPageSize()) {
                    loadEnd();
                } else {
                    finishLoadMore();
                }
            }
        }

        // Reached on both the first-page and later-page paths, but not when the adapter is null.
        loadingLayout.finishLoading();
    }

    /**
     * Does nothing without a cache key, and an empty cached string returns without touching the
     * list. Any parse or read exception is swallowed. On success load-more is turned off after
     * setSectionData, overriding the flag it re-applied.
     */
    public void loadCacheData(Class<D> clazz) {
        if (getCacheKey() == null) {
            return;
        }

        try {
            String result = getCacheData();
            if ("".equals(result)) {
                return;
            }

            List<D> cacheData = JSON.parseArray(result, clazz);
            if (cacheData != null) {
                setSectionData(cacheData);
                loadMoreModule().setEnableLoadMore(false);
                loadingLayout.showContent();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Null and empty lists are turned into section calls that clear the list; only a non-empty
     * list reaches the base implementation.
     */
    @Override
    public void setData(@Nullable List<SectionEntry> data) {
        if (data == null) {
            setSectionData(null);
        } else {
            if (data.isEmpty()) {
                setSectionData(new ArrayList<>());
            } else {
                super.setData(data);
            }
        }
    }

    /**
     * Left empty so the base class never restores a cache typed as SectionEntry;
     * loadCacheData(Class<D>) is the cache path here.
     */
    @Override
    public void loadCache(Class<SectionEntry> clazz) {
    }

    /**
     * Passes null instead of jsonData, so the base handling receives no caller-supplied JSON
     * string.
     */
    @Override
    public void handleResult(@Nullable List<SectionEntry> data, @Nullable String jsonData) {
        super.handleResult(data, null);
    }
}
