/*
 * Shows a post with share and collect tabs. launch passes the id, and onCreate reads the id plus a
 * title, link, image and summary from the intent, wires the tabs, and calls loadData. When
 * CollectApi.fetchArticle answers, onDataLoaded keeps the Article in detail, converts it to
 * org.json, and calls bindData. bindData refreshes the share fields and collect state, binds
 * TypeBottomView, builds contentItems and imageUrls, and sets an ArticleBaseAdapter. Collect state
 * also follows event codes 210 and 211 for this tieId, and the adapter's cards are released in
 * onDestroy.
 */
package com.seldalia.cloudbrush3.tiezi;

import app.util.ActivityStarter;
import app.util.PrefsUtils;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.api.ApiEndpoints;
import app.article.ArticleBaseAdapter;
import app.bean.Article;
import app.dict.remote.CollectApi;

import app.AppContext;

import event.EventMessage;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.dalvevel.cloudbrushcore.ui.WTabBar.WTabBarItem;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.activity.CommonWxShareActivity;
import com.seldalia.cloudbrush3.gtie.view.TypeBottomView;
import com.seldalia.cloudbrush3.util.UserHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TieziActivity extends BaseActivity implements TypeBottomView.PageIdProvider {
    public static final String EXTRA_ID = "id";

    public static void launch(int id) {
        Application application = AppContext.getApplication();
        Intent intent = new Intent(application, TieziActivity.class);
        intent.putExtra(EXTRA_ID, id);
        ActivityStarter.startActivity(intent);
    }

    private void onRetryClick(View v) {
        loadData();
    }

    //收藏点击事件
    private void onCollectClick(View v) {
        // When the state fetch calls back, onCollectStateChanged toggles from the local collected
        // flag, whatever result it receives.
        CollectApi.fetchCollectState(activity, this::onCollectStateChanged);
    }

    //分享点击
    private void onShareClick(View v) {
        share();
    }


    //收藏操作结果，不做处理
    public static void onCollectResult(Boolean result) {
    }

    //接口数据
    public Article detail;
    public LoadingLayout loadingLayout;
    public WTabBarItem shareTab;
    public WTabBarItem collectTab;

    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_go_tiezi);
        initTitleBar(R.id.titleBar);

        loadingLayout = findViewById(R.id.loadingLayout);
        loadingLayout.setOnRetryListener(this::onRetryClick);
        listView = findViewById(R.id.listView);

        Intent intent = getIntent();
        tieId = intent.getIntExtra(EXTRA_ID, 0);
        title = intent.getStringExtra("title");
        link = intent.getStringExtra("link");
        imageUrl = intent.getStringExtra("img");
        content = intent.getStringExtra("content");
        // These extras only seed the share fields. bindData replaces them when an article arrives,
        // and they stay in use if none does.
        collected = intent.getBooleanExtra("hasCollect", false);

        collectTab = findViewById(R.id.collect_tab_item);
        collectTab.setOnClickListener(this::onCollectClick);

        shareTab = findViewById(R.id.share_tab_item);
        shareTab.setOnClickListener(this::onShareClick);

        loadData();
    }

    //帖子ID
    public int tieId;

    public String title;
    public String link;
    public String imageUrl;
    public String content;
    public boolean collected = false;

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
        if (isDestroyed()) return;
        loadingLayout.showContent();
        // detail must be set before bindData, because TypeBottomView.bind reads it there.
        this.detail = article;

        if (article == null) {
            loadingLayout.showError();
        } else {
            try {
                String json = JSON.toJSONString(article);
                JSONObject jsonObject = new JSONObject(json);
                bindData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The share and collect tabs keep their layout visibility until a non-null article has
        // been processed.
        if (article == null) return;
        shareTab.setVisibility(View.VISIBLE);
        collectTab.setVisibility(View.VISIBLE);
    }

    /**
     * contentItems may start with the inserted 101 entry, followed by the show_content items.
     * imageUrls gets only image items with an http or https address.
     */
    public final ArrayList<String> imageUrls = new ArrayList<>();
    public final List<JSONArray> contentItems = new ArrayList<>();
    /**
     * Kept so onDestroy can release its cards; it stays null if no article was bound or bindData
     * failed before it was built.
     */
    public ArticleBaseAdapter adapter;

    private void bindData(JSONObject data) {
        if (data == null) return;
        try {
            //标题
            title = data.optString("title");
            //网址
            link = data.optString("link");
            //标题或简介
            content = data.optString("subject");
            //是否收藏
            this.collected = data.optBoolean("has_collect");
            // The server flag drives both the local state that toggleCollect inverts and the tab's
            // selected look.
            collectTab.setSelected(collected);

            if (content.length() > 30) {
                content = content.substring(0, 30) + "......";
            }
            //图片
            {
                JSONObject object = data.optJSONObject("image");
                // A missing image object or id yields 0, which keeps the image URL from the
                // intent. Otherwise the URL becomes the files URL followed by the id.
                int pictureId = object == null ? 0 : object.optInt("id", 0);
                if (pictureId != 0) {
                    imageUrl = ApiEndpoints.getFilesUrl() + pictureId;
                }
            }
            TypeBottomView typeBottomView = findViewById(R.id.typeBottom);
            typeBottomView.bind(0, detail);
            // The bottom view is shown only if bind left it active.
            typeBottomView.setVisibility(
                    typeBottomView.active
                            ? View.VISIBLE
                            : View.GONE
            );

            //内容
            String showContent = data.optString("show_content");
            //非会员时在内容前插入类型为101的条目
            if (!UserHelper.isVipActive()) {
                // The entry needs a stored tieziPosId, and its type defaults to 0. For example, id
                // "abc" with type 1 gives [101, "1", "abc"], with both values as strings.
                String posId = PrefsUtils.getString("tieziPosId", null);
                if (!StringUtils.isEmpty(posId)) {
                    int posIdType = PrefsUtils.getInt("tieziPosIdType", 0);
                    String posJson = "[101, \"" + posIdType + "\", \"" + posId + "\"]";
                    contentItems.add(new JSONArray(posJson));
                }
            }
            //一般内容
            if (!TextUtils.isEmpty(showContent) && !"null".equals(showContent)) {
                // This walk uses the same rules as the official post: each element must be an
                // array whose index 0 is its type, or JSONException skips the adapter.
                JSONArray jsonArray = new JSONArray(showContent);
                imageUrls.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray item = jsonArray.getJSONArray(i);
                    contentItems.add(item);

                    int type = item.optInt(0);
                    if (type == 2 || type == 3) {
                        // This local imageUrl shadows the field, so the share image set above is
                        // not changed by content images.
                        String imageUrl = item.optString(1, "");
                        if (TextUtils.isDigitsOnly(imageUrl)) {
                            imageUrl = ApiEndpoints.getFilesUrl() + imageUrl;
                        }

                        if (imageUrl.startsWith("http://") ||
                                imageUrl.startsWith("https://")) {
                            imageUrls.add(imageUrl);
                        }
                    }
                }
            }
            //绑定
            adapter = new ArticleBaseAdapter(
                    activity, data, imageUrls, contentItems, true);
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


    //处理收藏的状态
    public final void onCollectStateChanged(Boolean result) {
        toggleCollect();
    }

    //收藏状态变化
    public final void toggleCollect() {
        // Requests the opposite of the current collected flag. The callback does nothing, so the
        // flag and tab change only on the 210 or 211 event or a fresh bindData.
        CollectApi.setCollect(this.tieId, !collected, TieziActivity::onCollectResult);
    }

    //分享给微信
    public final void share() {
        // Only the title has a fallback. An empty or null title is shared under a fixed text,
        // while link, summary and image may still be null.
        String title = TextUtils.isEmpty(this.title) ? "书法字典分享" : this.title;
        String url = this.link;
        String content = this.content;
        String imgUrl = this.imageUrl;
        CommonWxShareActivity.launch(context, title, content, url, imgUrl);
    }

    /**
     * 在UI线程处理事件消息
     */
    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);
        int code = event.getCode();
        // Code 210 marks this post collected and 211 marks it uncollected; any other code is
        // ignored after the base handling.
        if (code != 210 && code != 211) {
            return;
        }

        int targetId = event.getTargetId();
        // Events for other post ids are ignored, so each open post screen keeps its own state.
        if (targetId != tieId) return;
        collected = (code == 210);
        //UI
        WTabBarItem collectWTabBarItem = (WTabBarItem) collectTab;
        collectWTabBarItem.setSelected(collected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.releaseCards();
        }
    }

}
