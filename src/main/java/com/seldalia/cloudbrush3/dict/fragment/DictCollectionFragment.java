/*
 * Hosts the dictionary collection screen. On lazyLoad it places a new FavFontColFragment in the
 * child container and makes the search bar call FontQryCollectionActivity.E(). Later visibility
 * changes are passed to that child through setUserVisibleHint.
 */
package com.seldalia.cloudbrush3.dict.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.BaseFragment;
import com.seldalia.cloudbrush3.dict.FontQryCollectionActivity;

import org.jetbrains.annotations.NotNull;

public class DictCollectionFragment extends BaseFragment<BaseActivity> {
    public static final String TAG = "DictCollectionFragment";

    private FavFontColFragment favFontColFragment;

    @Nullable
    @Override
    public View createContentView(@NonNull @NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dict_collection, container, false);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Each call builds a new FavFontColFragment and stores it in the field, so later
        // visibility updates go to the newest child.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replaces the container with the favourites fragment
        transaction.replace(R.id.v_container, favFontColFragment = FavFontColFragment.newInstance());
        transaction.commit();
        // mRootView must already hold the layout from createContentView, or the search bar lookup
        // finds nothing.
        mRootView.findViewById(R.id.v_searchBar).setOnClickListener(v -> FontQryCollectionActivity.E());
    }

    public void refresh() {
    }

    @Override
    public void setCurrentVisible(boolean isVisible) {
        super.setCurrentVisible(isVisible);
        // Before lazyLoad has run the child does not exist, so visibility changes made earlier are
        // not passed on.
        if (favFontColFragment == null) return;
        favFontColFragment.setUserVisibleHint(isVisible);
    }
}
