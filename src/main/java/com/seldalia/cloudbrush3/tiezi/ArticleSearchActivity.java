/*
 * Runs article keyword searches on top of BaseSearchActivity, using its inherited keyword and
 * contentView fields and storing history under the key returned by getRecordKey. The first
 * submitted search adds one ArticleListView to contentView, and every later search reuses it,
 * passing this.keyword rather than the callback argument to searchKeyword.
 */
package com.seldalia.cloudbrush3.tiezi;

import articlelist.ArticleListView;

import app.search.BaseSearchActivity;

import app.util.ActivityStarter;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;

import app.AppContext;

public class ArticleSearchActivity extends BaseSearchActivity {

    @Override
    public void onContentViewReady(FrameLayout layout) {

    }

    @Override
    public String getRecordKey() {
        return "ARTICLE_SEARCH_HISTORY";
    }

    public ArticleListView articleView;

    @Override
    public void onSearchSubmitted(String keyword) {
        initView();
        articleView.searchKeyword(this.keyword);
    }

    /**
     * The null check means repeated searches never stack a second list view into contentView.
     */
    private void initView() {
        if (articleView != null) {
            return;
        }
        articleView = new ArticleListView(context);
        contentView.addView(articleView);
        articleView.setActivity(activity);
    }

    public static void launch() {
        Application application = AppContext.getApplication();
        Intent intent = new Intent(application, ArticleSearchActivity.class);
        ActivityStarter.startActivity(intent);
    }
}
