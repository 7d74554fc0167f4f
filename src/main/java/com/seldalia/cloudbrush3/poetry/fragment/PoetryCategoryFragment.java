/*
 * Shows one poetry category in a paged list. The category number arrives in the arguments from
 * newInstance and is read in onCreate. createContentView builds the list in code and wires its
 * page loads to loadPage, and initViews starts the first load. Each page request passes the
 * category, a cursor id taken from the last loaded item and the page size, and the result goes
 * through onCategoriesLoaded into the list.
 */
package com.seldalia.cloudbrush3.poetry.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.client.app.poetry.model.PoetryCategoryModel;

import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.BaseFragment;
import com.seldalia.cloudbrush3.poetry.adapter.PoetryCategoryListAdapter;

import java.util.List;

/**
 * 作用：诗分类列表
 */
public class PoetryCategoryFragment extends BaseFragment<BaseActivity> {

    private static final String KEY_TYPE = "type";

    private static final int PAGE_SIZE = 20;


    private int category;
    private BaseQuickList<PoetryCategoryListAdapter, PoetryCategoryModel> listView;

    public static PoetryCategoryFragment newInstance(int type) {
        PoetryCategoryFragment fragment = new PoetryCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PoetryCategoryListAdapter adapter = new PoetryCategoryListAdapter();
        listView = new BaseQuickList<>(mContext);
        listView.initLayout();
        listView.setPageSize(PAGE_SIZE);
        listView.setAdapter(adapter);
        listView.setOnLoadDataListener(page -> loadPage(adapter, page));
        return listView;
    }

    /**
     * Page 1 sends id 0, and later pages send the id of the last item already in the adapter:
     * after items up to id 57, page 2 asks with id 57. Paging is keyed on item ids rather than the
     * page number, so the adapter must already hold at least one item for any page after the
     * first.
     */
    private void loadPage(PoetryCategoryListAdapter adapter, int pageIndex) {
        int id = 0;
        if (pageIndex != 1) {
            id = adapter.getData().get(adapter.getData().size() - 1).getId();
        }
        PoetryCategoryListAdapter.loadCategories(category, id, PAGE_SIZE, data -> {
            onCategoriesLoaded(data);
        });
    }

    private void onCategoriesLoaded(List<PoetryCategoryModel> data) {
        if (mActivity.isDestroyed()) {
            return;
        }
        // Null means the request failed, and the list shows its failure state; a non-null list,
        // even an empty one, goes to loadSuccess.
        if (data == null) {
            listView.loadFailed();
        } else {
            listView.loadSuccess(data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, the category stays 0 and setReuseRootView is not called.
        if (bundle == null) {
            return;
        }
        category = bundle.getInt(KEY_TYPE);

        setReuseRootView(true);
    }

    @Override
    public void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        listView.refresh(true);
    }
}
