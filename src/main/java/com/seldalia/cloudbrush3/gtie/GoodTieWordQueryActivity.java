/*
 * Searches one tie's characters by keyword and shows the matches in a four-column grid. The search
 * field is expanded as soon as the options menu is built. Submitting stores the keyword and
 * reloads the list, whose load listener sends tieId and keyword to searchWords and shows the whole
 * result as a single page.
 */
package com.seldalia.cloudbrush3.gtie;

import app.util.ActivityStarter;
import com.seldalia.cloudbrush3.common.BaseActivity;
import app.AppContext;

import android.animation.LayoutTransition;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.gtie.adapter.GoodTieFontAdapter;

import java.util.List;

/**
 * 帖内搜索
 */
public class GoodTieWordQueryActivity extends BaseActivity {
    public static final String EXTRA_ID = "PARAM_ID";
    public static final String EXTRA_PIC_TYPE = "PARAM_PIC_TYPE";
    public BaseQuickList<GoodTieFontAdapter, SingleEvlaBex> resultList;

    public int tieId;
    /**
     * Passed to the adapter as its selected type; it defaults to 1 when the extra is missing.
     */
    public int picType;
    /**
     * Stays empty until the first submit.
     */
    public String keyword = "";

    public static void start(int id, int picType) {
        Application context = AppContext.getApplication();
        Intent starter = new Intent(context, GoodTieWordQueryActivity.class);
        starter.putExtra(EXTRA_ID, id);
        starter.putExtra(EXTRA_PIC_TYPE, picType);
        ActivityStarter.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_tie_word_query);
        setToolbarTitle("");

        Intent intent = getIntent();
        if (intent != null) {
            tieId = intent.getIntExtra(EXTRA_ID, 0);
            picType = intent.getIntExtra(EXTRA_PIC_TYPE, 1);
        }

        resultList = findViewById(R.id.id_swipe_refresh);
        resultList.useDarkLoadMoreView();

        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_good_tie_query, menu);

        MenuItem menuItem = menu.findItem(R.id.tie_menu);
        // Expanded at once so the search field is ready without tapping the icon.
        menuItem.expandActionView();
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint("帖内搜索");

        //为搜索栏布局添加过渡动画
        LinearLayout llTest = searchView.findViewById(androidx.appcompat.R.id.search_bar);
        LayoutTransition layoutTransition = new LayoutTransition();
        if (llTest != null) llTest.setLayoutTransition(layoutTransition);

        //监听事件
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Typing alone starts no search; only a submit does.
            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // The keyword must be stored before the refresh, because loadResults reads it.
                keyword = s;
                resultList.refreshWithIndicator(false);
                KeyboardUtils.hideSoftInput(activity);

                return true;
            }
        });

        return true;
    }

    private void initView() {
        resultList.getRecyclerView().setLayoutManager(new GridLayoutManager(context, 4));
        // Load-more is off, so each search is a single request.
        resultList.setEnableLoadMore(false);

        GoodTieFontAdapter adapter = new GoodTieFontAdapter();
        adapter.setSelectedType(picType);

        resultList.setAdapter(adapter);

        resultList.setOnLoadDataListener(this::loadResults);
    }

    public final void loadResults(int nextPage) {
        // The page number is ignored; only the tie id and keyword are sent.
        GoodTieFontAdapter.searchWords(tieId, keyword, this::onSearchResult);
    }

    public final void onSearchResult(List<SingleEvlaBex> list) {
        if (activity.isDestroyed()) {
            return;
        }
        // A null list is treated as a failed request.
        if (list == null) {
            resultList.failLoad();
        } else {
            resultList.onRequestSuccess(list);
        }
    }

}
