/*
 * Shows a paged three-column grid of DictCategoryItem loaded from DictRemoteApi, where the state
 * passed to setState chooses between the author-group query and the source-group query.
 * setSearchOption and the primary and secondary indices supply the query parameters, which
 * loadGroups reads each time BaseQuickList asks for a page. setState must run before any loading,
 * because it installs the adapter, the page size and the load callback.
 */
package com.seldalia.cloudbrush3.dict.view.DictCategory;

import app.dict.remote.DictRemoteApi;
import app.util.ScreenUtils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cb.DictCategoryItem;

import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DictCategoryList extends BaseQuickList<DictCategoryAdapter, DictCategoryItem> {
    /**
     * 42 items fill exactly 14 rows of the three-column grid.
     */
    public static final int PAGE_SIZE = 42;
    public DictCategorySearchOption searchOption;
    /**
     * Sent unchanged with every request; the defaults 0 and -1 match those of DictCategoryOption.
     */
    public int primaryIndex = 0;
    public int secondaryIndex = -1;

    public DictCategoryList(@NonNull Context context) {
        this(context, null);
    }

    public DictCategoryList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        useDarkLoadMoreView();
        RecyclerView recyclerView = getRecyclerView();
        int padding = ScreenUtils.dpToPx(5.0F);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        setEnablePullRefresh(false);
    }


    public final void handleAuthorGroups(List<DictCategoryItem> groups) {
        // A null list counts as a failed request; otherwise the groups are passed on as a new
        // list.
        if (groups == null) {
            failLoad();
            return;
        }
        onRequestSuccess(new ArrayList<>(groups));
    }

    public final void handleSourceGroups(List<DictCategoryItem> groups) {
        if (groups == null) {
            failLoad();
            return;
        }
        onRequestSuccess(new ArrayList<>(groups));
    }

    public final void loadGroups(int state, int page) {
        // With no keyword nothing is requested: an empty success is reported first, and showEmpty
        // then sets the loading layout to its empty view.
        if (searchOption == null || searchOption.isEmpty()) {
            onRequestSuccess(null);
            getLoadingLayout().showEmpty();
            return;
        }

        // State 0 queries author groups; any other value queries source groups.
        if (state == 0) {
            DictRemoteApi.queryAuthorGroups(searchOption.keyword, primaryIndex, secondaryIndex, page, PAGE_SIZE, groups -> handleAuthorGroups(groups));
        } else {
            DictRemoteApi.querySourceGroups(searchOption.keyword, primaryIndex, secondaryIndex, page, PAGE_SIZE, groups -> handleSourceGroups(groups));
        }
    }

    public void setSearchOption(DictCategorySearchOption searchOption) {
        this.searchOption = searchOption;
    }
    
    public void setState(int state) {
        // 如果已经初始化了, 直接返回
        if (getAdapter() != null) return;
        
        // 初始化设置
        setAdapter(new DictCategoryAdapter());
        setPageSize(PAGE_SIZE);
        // The state is captured by this lambda on the first call only, and later calls return
        // early, so the list keeps the query type it was first given.
        setOnLoadDataListener(page -> loadGroups(state, page));
    }
}
