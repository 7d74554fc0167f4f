/*
 * Shows one question's answer. It starts with a question id and an optional title, requests the
 * question detail, and renders the returned answer HTML in a WebView created at runtime. A
 * LoadingLayout switches between loading, content and error, and its retry action repeats the same
 * request. The WebView is destroyed with the activity.
 */
package com.seldalia.cloudbrush3.me;

import app.util.ActivityStarter;
import app.util.AppLog;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.AppContext;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;

import app.api.SignedApiRequest;

public class QuestionResultActivity extends BaseActivity {
    public static final String TAG = QuestionResultActivity.class.getSimpleName();

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";

    public LoadingLayout loadingLayout;
    public WebView webView;
    public int questionId;

    public static void start(int questionId, @Nullable String title) {
        Application ctx = AppContext.getApp();

        Intent intent = new Intent(ctx, QuestionResultActivity.class);
        intent.putExtra(EXTRA_ID, questionId);
        intent.putExtra(EXTRA_TITLE, title);
        ActivityStarter.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_result);
        setToolbarTitle("问题详情");

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        // A null title keeps the toolbar title set above.
        if (title != null) {
            setTitle(title);
        }

        questionId = intent.getIntExtra(EXTRA_ID, 0);
        // Ids below 1, including the default 0 for a missing extra, stop setup here: the loading
        // layout and WebView stay null and no request is made.
        if (questionId < 1) {
            return;
        }

        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setOnRetryListener(this::onRetryClick);

        setupWebView();

        loadQuestion();
    }

    @Override
    public void onDestroy() {
        // Null when setup stopped early for an invalid id.
        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }

    private void onRetryClick(View v) {
        loadQuestion();
    }

    public final void setupWebView() {
        // Created in code with the activity context and added to the holder layout, so this
        // activity must destroy it.
        webView = new WebView(mContext);
        ViewGroup holder = findViewById(R.id.webview_holder);
        holder.addView(webView);
    }

    public final void loadQuestion() {
        loadingLayout.showLoading();

        // Sends the question id as the id parameter; onQuestionLoaded reads the response.
        SignedApiRequest.newInstance()
                .setUrl("/users/questionDetail")
                .addParam("id", questionId)
                .withEmptyParams()
                .withCallback(this::onQuestionLoaded)
                .get()
                .execute();
    }

    public final void onQuestionLoaded(Exception e, String s) {
        if (mActivity.isDestroyed()) return;

        // Content is shown before parsing; on failure the catch switches to the error view, whose
        // retry calls loadQuestion again.
        loadingLayout.showContent();

        try {
            if (e != null) throw e;

            JSONObject json = JSON.parseObject(s);

            // Unlike the member screen's endpoints, the answer is read from the top level of the
            // response and no status field is checked.
            String answer = json.getString("answer");
            // The page content is the answer's original HTML, tags included.
            webView.loadDataWithBaseURL(null, answer, "text/html", "UTF-8", null);
        } catch (Exception e2) {
            AppLog.logError(TAG, e2.getMessage());
            loadingLayout.showError();
        }
    }
}
