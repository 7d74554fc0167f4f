/*
 * Shows paged search results for one query and search type. newInstance stores both in the
 * arguments, onCreate reads them, and initViews starts the first load only when the query is
 * non-empty. Each page load calls PoetryListAdapter.search with the type, query, page index and
 * page size, and onResultsLoaded feeds the result to the list. updateQuery lets the host swap in a
 * new query and reload from the top.
 */
package com.seldalia.cloudbrush3.poetry.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;

import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.BaseFragment;
import com.seldalia.cloudbrush3.poetry.bean.PoetryModel;
import com.seldalia.cloudbrush3.poetry.view.PoetryListAdapter;

import java.util.List;

/**
 * 作用：搜索的结果
 */
public class PoetrySearchResultFragment extends BaseFragment<BaseActivity> {

    private static final String KEY_TYPE = "type";
    private static final String KEY_QUERY = "query";

    private static final int PAGE_SIZE = 20;

    private int searchType;
    private String query;

    private BaseQuickList<PoetryListAdapter, PoetryModel> listView;

    /**
     * A null query is stored as is; onCreate turns it into "" when reading it back.
     */
    public static PoetrySearchResultFragment newInstance(int type, @Nullable String query) {
        PoetrySearchResultFragment fragment = new PoetrySearchResultFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putString(KEY_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new BaseQuickList<>(mContext);
        listView.initLayout();
        listView.setEnablePullRefresh(false);
        PoetryListAdapter adapter = new PoetryListAdapter();
        listView.setAdapter(adapter);
        listView.setPageSize(PAGE_SIZE);
        listView.setOnLoadDataListener(this::loadMore);
        return listView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the argument check, so the root view is reused even without arguments.
        setReuseRootView(true);

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        searchType = bundle.getInt(KEY_TYPE);
        // Bundle.getString with a default returns "" for a missing or null value, so query is
        // never null after this line when arguments exist.
        query = bundle.getString(KEY_QUERY, "");
    }

    @Override
    public void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // An empty query leaves the list empty instead of sending a search.
        if (!StringUtils.isEmpty(query)) {
            listView.refresh(true);
        }
    }

    private void loadMore(int pageIndex) {
        loadPage(pageIndex);
    }

    private void loadPage(int pageIndex) {
        // Paging here passes the page index itself to the search, unlike the id cursor used by the
        // category list.
        PoetryListAdapter.search(searchType, query, pageIndex, PAGE_SIZE, this::onResultsLoaded);
    }

    private void onResultsLoaded(List<PoetryModel> data) {
        // Results that arrive after the activity is destroyed are dropped.
        if (mActivity.isDestroyed()) {
            return;
        }
        if (data == null) {
            listView.loadFailed();
        } else {
            listView.loadSuccess(data);
        }
    }

    public void updateQuery(String query) {
        // Scrolling to position 0 before refreshing makes the new results start from the top
        // rather than at the old scroll offset.
        this.query = query;
        listView.getRecyclerView().scrollToPosition(0);
        listView.refresh(true);
    }
}
