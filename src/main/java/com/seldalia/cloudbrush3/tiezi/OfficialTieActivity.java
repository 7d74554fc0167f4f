/*
 * Displays an official post without share or collect actions. launch passes the post id, and
 * onCreate builds the views and calls loadData, which shows the loading state and asks
 * CollectApi.fetchArticle for the Article. onDataLoaded converts that bean to an org.json object
 * through fastjson and passes it to bindData. bindData shortens the subject, walks show_content
 * into contentItems and imageUrls, and sets an ArticleDetailAdapter on the list. The retry
 * listener reruns loadData, and getPageId exposes tieId to TypeBottomView.
 */
package com.seldalia.cloudbrush3.tiezi;

import app.util.ActivityStarter;
import app.util.ResourceUtils;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.article.ArticleDetailAdapter;
import app.bean.Article;
import app.api.ApiEndpoints;
import app.dict.remote.CollectApi;

import app.AppContext;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.gtie.view.TypeBottomView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialTieActivity extends BaseActivity implements TypeBottomView.PageIdProvider {
    public static final String EXTRA_ID = "id";

    public static void launch(int id) {
        Application application = AppContext.getApplication();
        Intent intent = new Intent(application, OfficialTieActivity.class);
        intent.putExtra(EXTRA_ID, id);
        ActivityStarter.startActivity(intent);
    }

    private void onRetryClick(View v) {
        loadData();
    }

    public String subject;
    public LoadingLayout loadingLayout;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_go_tiezi);
        initTitleBar(R.id.titleBar);

        View titleBar = findViewById(R.id.titleBar);
        titleBar.setBackgroundColor(ResourceUtils.getColor(R.color.primary_material_dark_ext));

        loadingLayout = findViewById(R.id.loadingLayout);
        loadingLayout.setOnRetryListener(this::onRetryClick);
        listView = findViewById(R.id.listView);

        Intent intent = getIntent();
        // A missing extra yields id 0, which is still sent to fetchArticle.
        tieId = intent.getIntExtra(EXTRA_ID, 0);
        subject = intent.getStringExtra("content");
        loadData();
    }


    //帖子ID
    public int tieId;

    //加载数据
    private void loadData() {
        loadingLayout.showLoading();
        CollectApi.fetchArticle(tieId, this::onDataLoaded);
    }

    @Override
    public boolean isShareEnabled() {
        return false;
    }

    //加载数据结束
    public final void onDataLoaded(Article article) {
        // The callback can arrive after the activity is destroyed; in that case it returns before
        // touching any view.
        if (isDestroyed()) return;
        loadingLayout.showContent();

        if (article == null) {
            loadingLayout.showError();
        } else {
            try {
                // Round-tripping through a JSON string turns the fastjson bean into an org.json
                // object, which is the form bindData and the adapter take.
                String json = JSON.toJSONString(article);
                JSONObject jsonObject = new JSONObject(json);
                bindData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Both lists are filled by bindData and handed to the adapter. imageUrls holds only the http
     * or https addresses of image items.
     */
    public final ArrayList<String> imageUrls = new ArrayList<>();
    public final List<JSONArray> contentItems = new ArrayList<>();

    public final void bindData(JSONObject data) {
        if (data == null) return;
        try {
            subject = data.optString("subject");
            //标题或简介
            if (subject.length() > 30) {
                subject = subject.substring(0, 30) + "......";
            }
            //内容
            String showContent = data.optString("show_content");
            // An empty value and the text "null" (what optString yields for a JSON null) both mean
            // there is no content to walk.
            if (!TextUtils.isEmpty(showContent) && !"null".equals(showContent)) {
                JSONArray jsonArray = new JSONArray(showContent);
                imageUrls.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element must itself be an array whose index 0 is the item type. A
                    // non-array element throws JSONException and lands in the catch below, so no
                    // adapter is set.
                    JSONArray item = jsonArray.getJSONArray(i);
                    contentItems.add(item);

                    int type = item.optInt(0);
                    if (type == 2 || type == 3) {
                        String imageUrl = item.optString(1, "");
                        // Types 2 and 3 carry an image at index 1. A digits-only value is appended
                        // to the files URL, so "57" becomes getFilesUrl() followed by "57".
                        if (TextUtils.isDigitsOnly(imageUrl)) {
                            imageUrl = ApiEndpoints.getFilesUrl() + imageUrl;
                        }

                        // A value that still has no http or https scheme is left out of imageUrls,
                        // though its item stays in contentItems.
                        if (imageUrl.startsWith("http://") ||
                                imageUrl.startsWith("https://")) {
                            imageUrls.add(imageUrl);
                        }
                    }
                }
            }
            //绑定
            ArticleDetailAdapter adapter = new ArticleDetailAdapter(
                    activity, data, imageUrls, contentItems, false);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            Log.e(TAG, "转换资讯数据出错", e);
            ToastUtils.showShortText("系统繁忙，请稍候重试");
        }
    }

    public static final String TAG = "TieziActivity";

    @Override
    public int getPageId() {
        return tieId;
    }
}
