/*
 * Shows the authors and poems that match one keyword, which is passed in through start. onCreate
 * shows the loading state, sets the title to the keyword, wires a vertical list for poems and one
 * for authors, and then calls search. search sends one GET through SignedApiRequest to
 * /poetry/search with the keyword. onSearchResult parses the JSON body into author and poem
 * models, fills each adapter and reveals each section that has results. A request error shows its
 * own message, and a parse error is logged and shown as a fixed error toast.
 */
package com.seldalia.cloudbrush3.poetry;

import app.api.SignedApiRequest;

import app.util.ActivityStarter;
import app.util.AppLog;
import app.util.DialogHelper;
import app.util.ResourceUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.poetry.adapter.PAuthorListAdapter;
import com.seldalia.cloudbrush3.poetry.bean.PAuthorModel;
import com.seldalia.cloudbrush3.poetry.bean.PoetryModel;
import com.seldalia.cloudbrush3.poetry.view.PoetryListAdapter;

import app.AppContext;

import java.util.List;

public class PoetrySearchResultActivity extends BaseActivity {
    public static final String TAG = "PoetrySearchResultActivity";
    public final static String EXTRA_KEYWORD = "PARAM_KEYWORD";
    public String keyword;
    public LoadingLayout loadingLayout;
    public View authorContainer;
    public View poetryContainer;

    public PoetryListAdapter poetryAdapter = null;
    public PAuthorListAdapter authorAdapter = null;


    public static void start(String keyword) {
        Application application = AppContext.getApplication();
        Intent intent = new Intent(application, PoetrySearchResultActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        ActivityStarter.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poetry_search_result_activity);

        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.showLoading();

        Intent intent = getIntent();
        if (intent != null) {
            keyword = intent.getStringExtra(EXTRA_KEYWORD);
        }
        // Null and whitespace-only keywords both become an empty string, which is still sent as
        // the search parameter and shown as the title.
        if (StringUtils.isTrimEmpty(keyword)) {
            keyword = "";
        }
        setToolbarTitle(keyword);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0f);
        }
        authorContainer = findViewById(R.id.authors_container);
        poetryContainer = findViewById(R.id.poetries_container);
        RecyclerView poetryRecyclerView = findViewById(R.id.poetry_recycle_view);
        RecyclerView authorRecyclerView = findViewById(R.id.poets_recycle_view);

        poetryRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        poetryAdapter = new PoetryListAdapter();
        poetryRecyclerView.setAdapter(poetryAdapter);

        authorRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        authorAdapter = new PAuthorListAdapter(null);
        authorRecyclerView.setAdapter(authorAdapter);
        // The request is fired only after both adapters exist, because the callback writes into
        // them.
        search();
    }

    public final void search() {
        SignedApiRequest.newInstance()
                .setUrl("/poetry/search")
                .addParam("keyword", keyword)
                .withCallback((exception, response) -> onSearchResult(exception, response))
                .get()
                .execute();
    }

    public final void onSearchResult(Exception exception, String response) {
        // The response can arrive after the activity is gone, so the callback stops before
        // touching any view.
        if (activity.isDestroyed()) {
            return;
        }
        // The loading view is dismissed before the error check, so it also goes away on failure.
        loadingLayout.showContent();
        if (exception != null) {
            DialogHelper.showErrorToast(exception.getMessage());
            return;
        }
        try {
            JSONObject json = JSON.parseObject(response);
            // 解析数据
            JSONArray jsonArray = json.getJSONArray("authorList");
            // A missing authorList makes jsonArray null, so the next call throws and the catch
            // turns it into the parse-error toast. Authors are applied before poems, so a later
            // failure can leave the author list filled while the poem list is not.
            List<PAuthorModel> authorList = jsonArray.toJavaList(PAuthorModel.class);
            authorAdapter.setNewData(authorList);
            // Each section's container is only made visible when its list has entries; nothing
            // here hides it again.
            if (!authorList.isEmpty()) {
                authorContainer.setVisibility(View.VISIBLE);
            }
            JSONObject poetryJson = json.getJSONObject("poetryList");
            // Poems are nested under poetryList.list, while authors are a top-level array.
            JSONArray poetryJsonArray = poetryJson.getJSONArray("list");
            List<PoetryModel> poetryList = poetryJsonArray.toJavaList(PoetryModel.class);
            PoetryModel.handleDataList(poetryList);
            poetryAdapter.setNewData(poetryList);
            if (!poetryList.isEmpty()) {
                poetryContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLog.logError(TAG, e.getMessage());
            DialogHelper.showErrorToast(ResourceUtils.getString(R.string.poetry_json_error));
        }

    }
}
