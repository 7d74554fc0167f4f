/*
 * Creates an empty PoetryListView in createContentView. Its setup, cache loading and first refresh
 * wait until onLazyLoad, so nothing loads before the page is first lazily loaded.
 */
package pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.base.BaseLazyFragment;
import com.seldalia.cloudbrush3.poetry.bean.PoetryModel;
import com.seldalia.cloudbrush3.poetry.view.PoetryListView;

/**
 * 发现 page 2: poetry list in collection mode (modelled on PoetryFragment).
 */
public class LatestTieFragment extends BaseLazyFragment<Activity> {
    private PoetryListView list;

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        list = new PoetryListView(inflater.getContext());
        return list;
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // Runs here rather than in createContentView, so setup happens on the lazy load; list is
        // already built by then.
        list.setup(activity, true);
        // A fixed key, separate from the article cache.
        list.getBrv_list().setCacheKey("KEY_MAIN_POETRY_CACHE");
        // The cache is read under the key just set, before the refresh below.
        list.getBrv_list().loadCache(PoetryModel.class);
        list.getBrv_list().refreshWithIndicator(true);
    }

}
