/*
 * Hosts a PoetryListView and starts its loading itself: automatic refresh is off, lazyLoad sets up
 * the view, cache key and model class before the first load, and reload repeats the load once
 * initialized.
 */
package com.seldalia.cloudbrush3.tiezi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.cloudbrush.app.poetry.list.PoetryListView;
import com.seldalia.cloudbrush3.common.BaseFragment;

import com.seldalia.cloudbrush3.poetry.bean.PoetryModel;

public class PoetryFragment extends BaseFragment {

    private PoetryListView list;

    public PoetryFragment() {
    }

    @Override
    public @Nullable View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        list = new PoetryListView(mContext);
        // Off so that nothing loads before lazyLoad has set the cache key and model class.
        list.autoRefresh = false;
        return list;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        list.setup(mActivity, true);
        list.getBrv_list().setCacheKey("KEY_MAIN_POETRY_CACHE");
        list.getBrv_list().setModelClass(PoetryModel.class);
        list.loadData();
    }

    @Override
    public void reload() {
        if (!isInitialized()) return;
        list.loadData();
    }
}
