/*
 * Paged grid of author sections for the picker. The constructor sets up a three-column
 * RecyclerView with 5 dp padding, a dark load-more view, no pull refresh, the section adapter and
 * the page size, and registers requestPage as the loader. Each request passes selectedId, the page
 * number and PAGE_SIZE to CollectApi.getAuthorGroupList, and the callback goes to onDataLoaded.
 * When page 1 arrives, the adapter's expanded and selected state is reset first, and a null result
 * marks the load as failed. Picked names live in the adapter; select, reset and getSelectedData
 * are how outside code reaches them.
 */
package com.seldalia.cloudbrush3.gtie.view.GoodTieCategory;

import bean.AuthorSection;
import app.util.ScreenUtils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevel.cloudbrushcore.ui.list.BaseQuickSectionList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.dict.remote.CollectApi;

/**
 * 作者分类列表
 */
public class GoodTieCategoryAuthorGrpList extends BaseQuickSectionList<GoodTieCategoryAuthorGrpListAdapter, AuthorSection> {

    /**
     * 请求数据时传入的 id
     */
    public int selectedId = -1;

    public GoodTieCategoryAuthorGrpList(@NonNull Context context) {
        this(context, null);
    }

    public GoodTieCategoryAuthorGrpList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.useDarkLoadMoreView();
        int padding = ScreenUtils.dpToPx(5.0F);
        this.getRecyclerView().setPadding(padding, padding, padding, padding);
        // Turned off so rows scroll through the 5 dp padding instead of being cut off at it.
        this.getRecyclerView().setClipToPadding(false);
        this.getRecyclerView().setLayoutManager(new GridLayoutManager(context, 3));
        this.setEnablePullRefresh(false);
        this.setAdapter(new GoodTieCategoryAuthorGrpListAdapter());
        this.setPageSize(PAGE_SIZE);
        this.setOnLoadDataListener(this::requestPage);
    }

    @Override
    public void refresh() {
        this.scrollToPosition(0);
        super.refresh();
    }

    public final void onDataLoaded(int page, List<AuthorSection> data) {
        if (this.getAdapter() == null) {
            return;
        }
        // Section indices and picks belong to the previous result set, so they are dropped when
        // page 1 arrives; later pages leave them as they are.
        if (page == 1) {
            this.getAdapter().clearExpanded();// 重置栏目展开状态
            this.getAdapter().clearSelected();// 清空已选中的作者
        }

        if (data == null) {
            this.failLoad();
        } else {
            this.refreshData(data);
        }
    }

    /**
     * 每页加载数量
     */
    /**
     * Clears the picked authors.
     */
    public void reset() {
        if (this.getAdapter() != null) {
            this.getAdapter().clearSelected();
            this.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Shows the authors of one font (-1 all, 0..4).
     */
    public void select(int fontId) {
        this.selectedId = fontId;
        refresh();
    }

    /**
     * The picked names as "A,B", or null when none.
     */
    @Nullable
    public String getSelectedData() {
        return this.getAdapter() == null ? null : this.getAdapter().getSelectedNamesText();
    }

    public static final int PAGE_SIZE = 42;

    /**
     * 请求获取数据
     */
    public final void requestPage(int page) {
        // The lambda captures page so that onDataLoaded knows which page the result belongs to.
        CollectApi.getAuthorGroupList(this.selectedId, page, PAGE_SIZE, data -> {
            GoodTieCategoryAuthorGrpList.this.onDataLoaded(page, data);
        });
    }

}
