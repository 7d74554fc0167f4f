/*
 * Help page with a pull-to-refresh list of common questions and an entry point to
 * FeedbackActivity. initList connects QuestionAdapter to a BaseQuickList, turns off load-more,
 * turns on pull refresh and routes each load to requestQuestions. requestQuestions fetches
 * /users/questionList, parses the array into Question objects and hands them to the list, or marks
 * the load as failed. Tapping a question that has a non-empty url opens it in ExternalWebActivity.
 */
package com.seldalia.cloudbrush3.me;

import app.api.SignedApiRequest;
import app.util.ActivityStarter;
import app.util.AppLog;

import com.seldalia.cloudbrush3.common.BaseActivity;

import androidx.annotation.Nullable;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.web.ExternalWebActivity;

/**
 * 帮助与反馈页：
 *   1) 常见问题列表（接口 /users/questionList，点击在 Web 容器打开问题文档）
 *   2) 「意见反馈」入口进入反馈表单页
 */
public class HelpActivity extends BaseActivity {

    public static final String TAG = "HelpActivity";

    public static void start() {
        ActivityStarter.startActivity(HelpActivity.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setToolbarTitle("帮助与反馈");
        // 入口：意见反馈
        findViewById(R.id.iv_feedback).setOnClickListener(HelpActivity::openFeedback);
        // 初始化常见问题列表（BaseQuickList：下拉刷新）
        initList();
    }

    /** 点击「意见反馈」入口，跳转原生反馈表单 */
    private static void openFeedback(View v) {
        FeedbackActivity.start();
    }

    /**
     * 初始化常见问题列表：
     *   - 数据接口：SignedApiRequest /users/questionList
     *   - 数据映射：fastjson 整段解析到 List<Question>
     *   - 点击 item 跳转 ExternalWebActivity 打开问题文档 url
     */
    public final void initList() {
        BaseQuickList list = findViewById(R.id.list);
        QuestionAdapter adapter = new QuestionAdapter();
        // 设置适配器
        list.setAdapter(adapter);
        // 关闭加载更多
        list.setEnableLoadMore(false);
        // 开启下拉刷新
        list.setEnablePullRefresh(true);
        // 设置刷新监听
        list.setOnLoadDataListener(page -> requestQuestions(list, page));
        // 设置 item 单击监听
        adapter.setOnItemClickListener((q, view, position) -> onQuestionItemClick(adapter, q, view, position));
        // 首次加载
        list.refresh();
    }

    /** 点击常见问题 item：打开对应帮助文档 url（Web 容器） */
    public static void onQuestionItemClick(QuestionAdapter adapter, BaseQuickAdapter q, View view, int position) {
        Question item = adapter.getItem(position);
        // If there is no item at the tapped position, the tap is ignored.
        if (item == null) {
            return;
        }
        // Questions without a url do nothing when tapped.
        if (!StringUtils.isEmpty(item.url)) {
            ExternalWebActivity.openUrl(item.url);
        }
    }

    /** 请求常见问题列表 /users/questionList，失败则标记列表加载失败 */
    public final void requestQuestions(BaseQuickList list, int page) {
        SignedApiRequest.newInstance().withUrl("/users/questionList")
                .withEmptyParams()
                .withCallback((error, result) -> {
                    // Responses that arrive after the page closed are dropped.
                    if (activity.isDestroyed()) {
                        return;
                    }
                    try {
                        // Network errors and parse errors both end in failLoad, so the list shows
                        // its failure state in either case.
                        if (error != null) throw error;
                        // fastjson fills each Question's fields by matching JSON keys to field
                        // names.
                        list.onRequestSuccess(JSON.parseArray(result, Question.class));
                    } catch (Exception e) {
                        AppLog.logError(TAG, e.getMessage());
                        list.failLoad();
                    }
                })
                .get()
                .execute();
    }

    /** 常见问题 item：问题标题 */
    public static class QuestionAdapter extends BaseQuickAdapter<Question, BaseViewHolder> {
        public QuestionAdapter() {
            super(R.layout.item_question);
        }

        @Override
        public void convert(BaseViewHolder helper, Question item) {
            helper.setText(R.id.tv_title, item.question);
        }
    }

    /** 常见问题文档 */
    public static class Question {
        /**
         * These public field names must match the keys in the response JSON, or fastjson leaves
         * them at 0 or null.
         */
        public int id;
        public String question;
        public String url;
    }
}
