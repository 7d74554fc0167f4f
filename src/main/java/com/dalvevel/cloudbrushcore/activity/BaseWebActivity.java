package com.dalvevel.cloudbrushcore.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.dispatch.Dispatcher;
import webclient.BaseWebClient;
import wendu.dsbridge.DWebView;

/**
 * A screen holding one web page (built in code). Subclasses give the first url and may change
 * the page client. Back goes back inside the page while it can, unless the page locked it.
 */
public class BaseWebActivity extends BaseActivity {
    public DWebView mWebView;
    /** Set by the page through lockBackHandle: back is then left to the page. */
    public boolean backLocked = false;

    public BaseWebClient newWebClient() {
        return new WebClient();
    }

    public String getInitialUrl() {
        return getIntent().getStringExtra("url");
    }

    public String normalizeUrl(String url) {
        return url;
    }

    public void close() {
        finish();
    }

    public void colorizeStatusBar() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorizeStatusBar();
        mWebView = new DWebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(newWebClient());
        mWebView.addJavascriptObject(new BackLockApi(), null);
        setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String url = normalizeUrl(getInitialUrl());
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null) {
            if (backLocked) {
                return true;
            }
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /** The page's bridge: DefaultJSApi, with the calls that lock and unlock the back key. */
    @Keep
    public class BackLockApi extends DefaultJSApi {
        public BackLockApi() {
            super(BaseWebActivity.this);
        }

        @Override
        @JavascriptInterface
        public void lockBackHandle(Object arg) {
            backLocked = true;
        }

        @Override
        @JavascriptInterface
        public void unLockBackHandle(Object arg) {
            backLocked = false;
        }

        @Override
        @JavascriptInterface
        public void closeWindow(Object arg) {
            runOnUiThread(BaseWebActivity.this::close);
        }
    }

    /** Links with a non-web scheme go to the app's dispatcher; web links load in the page. */
    public class WebClient extends BaseWebClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                Dispatcher.dispatchWithContext(url, BaseWebActivity.this);
                return true;
            }
            return false;
        }
    }
}
