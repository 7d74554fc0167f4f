/*
 * Search screen built on BaseSearchActivity, which keeps the search history under its own record
 * key. The first submitted search adds a SearchView2 to the content view, and each search runs the
 * activity's keyword through it.
 */
package com.seldalia.cloudbrush3.gtie;

import app.search.BaseSearchActivity;
import app.util.ActivityStarter;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;

import app.AppContext;

import widget.SearchView2;

/**
 * 好帖搜索界面
 */
public class GoodTieSearchActivity extends BaseSearchActivity {

    public SearchView2 searchView;

    public static void launch() {
        Application context = AppContext.getContext();
        Intent intent = new Intent(context, GoodTieSearchActivity.class);
        ActivityStarter.startActivity(intent);
    }

    @Override
    public String getRecordKey() {
        return "GOOD_TIE_SEARCH_HISTORY";
    }

    @Override
    public void onSearchSubmitted(String keyword) {
        ensureSearchView();
        searchView.search(this.keyword);
    }

    @Override
    public void onContentViewReady(FrameLayout layout) {
    }

    /**
     * Creates the search view only once, on the first submit; later calls reuse it.
     */
    public final void ensureSearchView() {
        if (searchView != null) {
            return;
        }
        searchView = new SearchView2(context);
        contentView.addView(searchView);
        searchView.setActivity(activity);
    }

}
