/*
 * Shows articles in an ArticleListView built with the view and filled only on lazy load, which
 * turns on pinned items, restores the list cached under a fixed key and then refreshes.
 */
package pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bean.Article;
import app.ui.base.BaseLazyFragment;
import articlelist.ArticleListView;

/**
 * 发现 page 0: recommended/hot articles, pinned ones first (modelled on ArticleFragment).
 */
public class RecommendTieFragment extends BaseLazyFragment<Activity> {
    private ArticleListView articleList;

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        articleList = new ArticleListView(inflater.getContext());
        return articleList;
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        articleList.setShowTopData(true);
        articleList.setActivity(activity);
        // The key is set before loadCache, which reads the cached list as Article items under that
        // key.
        articleList.getBrv_list().setCacheKey("KEY_MAIN_ARTICLE_CACHE");
        articleList.getBrv_list().loadCache(Article.class);
        articleList.refresh();
    }

}
