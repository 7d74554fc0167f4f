/*
 * Hosts a CalligraphyView: it gives the view the activity on lazy load, refreshes it on reload
 * once initialized, and reports itself as blocking while the view is open.
 */
package com.seldalia.cloudbrush3.tiezi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldalia.cloudbrush3.common.BaseFragment;
import lib.cloudbrush.app.shufa.CalligraphyView;

public class ShufaActivityFragment extends BaseFragment {

    private CalligraphyView calligraphyView;

    public ShufaActivityFragment () {

    }

    @Override
    public @Nullable View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        calligraphyView = new CalligraphyView(mContext);
        return calligraphyView;
    }

    @Override
    public boolean isChildBlockingVisible() {
        // An open view counts as blocking before the base class is asked; the view must already
        // exist when this is called.
        if (calligraphyView.isOpen()) return true;
        return super.isChildBlockingVisible();
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        calligraphyView.setActivity(mActivity);
    }

    @Override
    public void reload() {
        if (!isInitialized()) return;
        // The refresh is skipped until the fragment is initialized.
        calligraphyView.refresh();
    }
}
