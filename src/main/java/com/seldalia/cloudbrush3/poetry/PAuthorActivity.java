package com.seldalia.cloudbrush3.poetry;

import app.util.ActivityStarter;
import app.util.AppLog;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import app.api.SignedApiRequest;
import app.AppContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.poetry.adapter.AuthorPoetryListAdapter;
import com.seldalia.cloudbrush3.poetry.bean.PAuthorModel;
import com.seldalia.cloudbrush3.poetry.bean.PoetryModel;
import com.seldalia.cloudbrush3.poetry.view.PoetryListAdapter;

import androidx.annotation.Nullable;

import callback.Callback;

import java.util.List;

/**
 * Lists one author's poems, whose ID comes from the launch Intent, in a paged list. Page 1 first
 * requests the author detail. A successful parse sets the title and the adapter's description
 * header and only then loads poems; a failure ends the load. Later pages skip the check and use
 * the last loaded poem's ID as a cursor. Poem results reach poetryList as success or failure in
 * onPoetriesLoaded.
 */
public class PAuthorActivity extends BaseActivity {

    public static final String TAG = PAuthorActivity.class.getSimpleName();

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";
    /**
     * Used both as the query limit and as the list's page size, so the two stay in step.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Read from EXTRA_ID in onCreate; it is 0 when the extra is missing.
     */
    public int authorId;

    public BaseQuickList<AuthorPoetryListAdapter, PoetryModel> poetryList;
    public AuthorPoetryListAdapter poetryAdapter;

    public static void start(int authorId, @Nullable String AuthorTitle) {
        Application context = AppContext.get();
        Intent intent = new Intent(context, PAuthorActivity.class);
        intent.putExtra(EXTRA_ID, authorId);
        intent.putExtra(EXTRA_TITLE, AuthorTitle);
        ActivityStarter.startActivity(intent);
    }

    public final void onPoetriesLoaded(List<PoetryModel> results) {
        // A response that arrives after the activity is destroyed is dropped.
        if (super.isDestroyed()) {
            return;
        }
        // A null result marks a failed load. Any non-null list, even an empty one, counts as
        // success.
        if (results == null) {
            this.poetryList.failLoad();
        } else {
            this.poetryList.onRequestSuccess(results);
        }
    }

    public final void onAuthorChecked(final int pageIndex, Boolean success) {
        if (!success) {
            this.poetryList.failLoad();
        } else {
            loadPoetries(pageIndex);
        }
    }

    /**
     * Receives page indices from poetryList's load listener. Index 1 takes the author-check path
     * and every other index pages directly.
     */
    public final void loadPage(final int pageIndex) {
        if (pageIndex == 1) {
            // 第一次加载，先 结合 getAuthorDetail 确认当前的作者是否存在
            fetchAuthorDetail(success -> onAuthorChecked(pageIndex, success));
        } else {
            // 分页查询
            loadPoetries(pageIndex);
        }
    }

    public final void onAuthorDetailLoaded(Callback<Boolean> callback, Exception err, String result) {
        // Once the activity is destroyed this returns without invoking the callback.
        if (this.activity.isDestroyed()) {
            return;
        }
        if (err != null) {
            // 查询失败
            callback.invoke(false);
        } else {
            try {
                JSONObject json = JSON.parseObject(result);
                // If the response has no "author" object, the null result throws inside the try.
                // The catch below then reports false.
                PAuthorModel author = json.getJSONObject("author").toJavaObject(PAuthorModel.class);
                poetryAdapter.showInfo(author.getDesc());
                // The title reads "dynasty · name"; for example, dynasty A and name B give "A ·
                // B".
                setTitle(author.getDynasty() + " · " + author.getName());
                callback.invoke(true);
            } catch (Exception e) {
                AppLog.logError(TAG, e.getMessage());
                // JSONObject 转换失败
                callback.invoke(false);
            }
        }
    }

    public final void loadPoetries(int pageIndex) {
        // Page 1 starts from cursor 0. A later page uses the ID of the adapter's last item: if the
        // last loaded poem has ID 857, the query asks for poems after 857.
        int after = pageIndex == 1 ? 0 : this.poetryAdapter.getData().get(this.poetryAdapter.getData().size() - 1).getId();
        new PoetryListAdapter.PoetryQueryBuilder()
                .after(after)
                .limit(PAGE_SIZE)
                .authorId(this.authorId)
                .callback(this::onPoetriesLoaded)
                .execute();
    }

    /**
     * Issues a signed GET to /poetry/getAuthorDetail with the author ID and routes the outcome to
     * onAuthorDetailLoaded.
     */
    public final void fetchAuthorDetail(Callback<Boolean> callback) {
        SignedApiRequest.newInstance()
                .setUrl("/poetry/getAuthorDetail")
                .addParam("id", this.authorId)
                .withCallback((err, res) -> onAuthorDetailLoaded(callback, err, res))
                .get()
                .execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("");

        if (super.getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }

        Intent intent = getIntent();
        // With no Intent the method returns before the list is built.
        if (intent == null) {
            return;
        }

        this.authorId = intent.getIntExtra(EXTRA_ID, 0);
        String title = intent.getStringExtra(EXTRA_TITLE);
        // A blank title shows as empty until the author detail replaces it.
        setTitle(StringUtils.isTrimEmpty(title) ? "" : title);

        this.poetryList = new BaseQuickList<>(this.context);
        this.poetryList.useDarkLoadMoreView();
        super.setContentView(this.poetryList);
        this.poetryList.setBackgroundResource(R.color.white);
        this.poetryList.setPageSize(PAGE_SIZE);

        this.poetryAdapter = new AuthorPoetryListAdapter(this.context);

        this.poetryList.setAdapter(this.poetryAdapter);
        // 空视图
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Makes the empty view fill the width and wrap its height, if the adapter has one.
        if (this.poetryAdapter.getEmptyLayout() != null) this.poetryAdapter.getEmptyLayout().setLayoutParams(params);
        // 加载数据
        this.poetryList.setOnLoadDataListener(this::loadPage);
        // The load listener is set on the line before this, so the refresh's page requests reach
        // loadPage.
        this.poetryList.refreshWithIndicator(true);
    }
}
