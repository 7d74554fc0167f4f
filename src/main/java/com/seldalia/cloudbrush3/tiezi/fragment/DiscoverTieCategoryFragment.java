/*
 * Wraps a CategoryView for one font id. newInstance passes the id through the fragment arguments,
 * and onCreate reads it back before createContentView builds the view; lazyLoad and reload both
 * just refresh that view.
 */
package com.seldalia.cloudbrush3.tiezi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldalia.cloudbrush3.common.BaseFragment;
import lib.cloudbrush.app.discover.tie.filter.CategoryView;

public class DiscoverTieCategoryFragment extends BaseFragment {

    private int fontId;

    private CategoryView categoryView;

    public DiscoverTieCategoryFragment () {

    }

    /**
     * Keeping the id in the arguments rather than only in a field lets onCreate read it again when
     * the system recreates the fragment.
     */
    public static DiscoverTieCategoryFragment newInstance(int fontId) {
        Bundle arguments = new Bundle();
        arguments.putInt("fontId", fontId);

        DiscoverTieCategoryFragment fragment = new DiscoverTieCategoryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public @Nullable View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        categoryView = new CategoryView(mActivity, fontId);
        return categoryView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments fontId stays at the field default of 0, not -1 as GoodTieFragment
            // uses.
            fontId = bundle.getInt("fontId");
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Guards against a call before createContentView has built the view.
        if (categoryView == null) return;
        categoryView.refresh();
    }

    @Override
    public void reload() {
        if (!isInitialized()) return;
        if (categoryView == null) return;
        categoryView.refresh();
    }
}
