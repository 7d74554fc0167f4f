/*
 * Shows the list of works for one script, chosen by fontId, inside a SearchView2, with its keyword
 * and sort order supplied by a SearchParamsProvider set by the parent. Setters and events only ask
 * for a refresh: while the fragment is hidden they set pendingRefresh, and on becoming visible it
 * reloads if a refresh is pending or the provider's values differ from the list's. Each reload
 * through loadData first copies the provider's current values into the list, so the provider must
 * already hold a new value before a setter asks for a reload.
 */
package com.seldalia.cloudbrush3.tiezi.fragment;

import app.ui.base.BaseLazyFragment;

import app.bean.Article;

import event.EventMessage;

import widget.SearchView2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 优品列表
 */
public class GoodTieListFragment extends BaseLazyFragment {
    /**
     * Also part of the cache key, so each script keeps its own cached list.
     */
    public int fontId; // 字体: -1 全部 0 篆 1 隶 2 楷 3 行 4 草
    public SearchView2 listView;
    public SearchParamsProvider filterSource;
    /**
     * Set when a reload was asked for while hidden; loadData clears it.
     */
    public boolean pendingRefresh = false;

    public static GoodTieListFragment newInstance(int fontId) {
        GoodTieListFragment fragment = new GoodTieListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fontId", fontId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    public String getKeyword() { // 关键字
        SearchParamsProvider source = filterSource;
        if (source == null) {
            return null;
        }
        return source.getKeyword();
    }

    @Nullable
    public String getSortOrder() { // 排序,即按热度，按时间等排序
        SearchParamsProvider source = filterSource;
        if (source == null) {
            return null;
        }
        return source.getSortOrder();
    }

    public void refreshIfVisible() {
        // Before the first load nothing happens; a hidden fragment defers the reload to
        // onUserVisibleChanged.
        if (!isDataLoaded()) {
            return;
        }
        if (!isVisibleFlag()) {
            pendingRefresh = true;
            return;
        }
        loadData();
    }

    public void setKeyword(@Nullable String keyword) {
        if (null == listView) {
            return;
        }
        // StringUtils.equals counts two nulls as equal, so setting the current value again, null
        // included, causes no reload.
        if (StringUtils.equals(keyword, listView.keyword)) {
            return;
        }
        // loadData overwrites this with the provider's keyword, so the new value only survives the
        // reload if the provider already returns it.
        listView.keyword = keyword;
        refreshIfVisible();
    }

    public void setFilterSource(SearchParamsProvider filterSource) { // 搜索参数
        this.filterSource = filterSource;
    }

    public void setSortOrder(@Nullable String sortOrder) {
        if (null == listView) {
            return;
        }
        if (StringUtils.equals(sortOrder, listView.sortOrder)) {
            return;
        }
        listView.sortOrder = sortOrder;
        refreshIfVisible();
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);
        switch (event.getCode()) {
            // Event 3 asks for a refresh under the same visibility rules as the setters.
            case 3:
                refreshIfVisible();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key fall back to -1, the all-scripts list.
        fontId = getArguments() != null ? getArguments().getInt("fontId",
                -1) : -1;
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new SearchView2(context);
        listView.fontId = fontId;
        listView.autoFocus = false;
        return listView;
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        listView.setActivity(activity);
        listView.sortOrder = getSortOrder();
        listView.keyword = getKeyword();
        // The all-scripts list, for example, uses "KEY_GOOD_TIE_CACHE_-1"; cached Article items
        // are loaded before loadData refreshes.
        listView.getBrv_list().setCacheKey("KEY_GOOD_TIE_CACHE_" + fontId);
        listView.getBrv_list().loadCache(Article.class);
        loadData();
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        super.onUserVisibleChanged(isVisible);
        if (!isVisible) {
            return;
        }
        // A pending refresh, or any difference between provider and list, leads to exactly one
        // reload; with no provider only the pending flag counts.
        boolean needRefresh = pendingRefresh;
        SearchParamsProvider source = filterSource;
        if (source != null) {
            String sort = getSortOrder();
            if (!StringUtils.equals(sort, listView.sortOrder)) {
                listView.sortOrder = getSortOrder();
                needRefresh = true;
            }
            String keyword = source.getKeyword();
            if (!StringUtils.equals(keyword, listView.keyword)) {
                listView.keyword = source.getKeyword();
                needRefresh = true;
            }
        }
        if (needRefresh) {
            loadData();
        }
    }

    
    public void loadData() {
        if (!isDataLoaded()) {
            return;
        }
        // Clearing the flag here covers both the direct reload and the deferred one.
        pendingRefresh = false;
        listView.sortOrder = getSortOrder();
        listView.keyword = getKeyword();
        listView.refresh();
    }

    public interface SearchParamsProvider {
        @Nullable
        String getKeyword();

        @Nullable
        String getSortOrder();
    }
}
