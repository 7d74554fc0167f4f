/*
 * Shows an ArticleListView and starts its loading itself: automatic refresh is turned off when the
 * view is built, lazyLoad configures the view and loads once, and reload loads again only after
 * initialization.
 */
package com.seldalia.cloudbrush3.tiezi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldalia.cloudbrush3.common.BaseFragment;
import lib.cloudbrush.app.common.model.ArticleModel;
import lib.cloudbrush.app.common.view.ArticleListView;

public class ArticleFragment extends BaseFragment {

    private ArticleListView articleList;

    public ArticleFragment() {}

    @Override
    public @Nullable View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, @Nullable Bundle savedInstanceState) {
        articleList = new ArticleListView(mContext);
        // Turned off so the first load happens only in lazyLoad, after the cache key and model
        // class have been set.
        articleList.autoRefresh = false;
        return articleList;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        articleList.setShowTopData(true);
        articleList.setActivity(mActivity);
        articleList.getBrv_list().setCacheKey("KEY_MAIN_ARTICLE_CACHE");
        articleList.getBrv_list().setModelClass(ArticleModel.class);
        articleList.loadData();
    }

    @Override
    public void reload() {
        if (!isInitialized()) return;
        articleList.loadData();
    }
}
