/*
 * Routes a URL either into an in-app web screen or out to another app. openUrl checks the URL with
 * isSiteUrl, then starts this activity through openInApp or sends an ACTION_VIEW intent through
 * openInBrowser; if no app takes the view intent, the URL opens in the app instead. Inside the
 * activity, ExternalUrlClient sends navigations whose text contains DOMAIN back through openUrl,
 * and a "user" JavaScript object is registered at creation.
 */
package com.seldalia.cloudbrush3.web;

import app.util.ActivityStarter;

import webclient.BaseWebClient;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dalvevel.cloudbrushcore.activity.BaseWebActivity;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Locale;

import app.AppContext;

import event.EventMessage;

import app.util.UrlUtils;

import bridge.UserBridge;

public class ExternalWebActivity extends BaseWebActivity {

    public static final String DOMAIN = "webhost.example";

    // 本站链接在应用内打开，其他链接交给浏览器
    public static void openUrl(String url) {
        if (url == null) {
            return;
        }
        if (isSiteUrl(url)) {
            openInApp(url);
        } else {
            openInBrowser(url);
        }
    }

    private static boolean isSiteUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(DOMAIN) || host.endsWith("." + DOMAIN);
    }

    public static void openInApp(String url) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, ExternalWebActivity.class);
        // getInitialUrl reads this extra only when the intent carries no data URI.
        intent.putExtra("url", url);
        ActivityStarter.startActivity(intent);
    }

    public static void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            ActivityStarter.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // 没有可用的浏览器时在应用内打开
            ExternalWebActivity.openInApp(url);
        }

    }

    @Override
    public BaseWebClient newWebClient() {
        return new ExternalUrlClient();
    }

    @Override
    public String getInitialUrl() {
        // A data URI takes precedence: its "url" query parameter is used, so a data URI without
        // that parameter gives null even when a "url" extra is present.
        Uri data = getIntent().getData();
        return (data != null) ? data.getQueryParameter("url") : getIntent().getStringExtra("url");
    }

    @Override
    public String normalizeUrl(String url) {
        return UrlUtils.normalize(url);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void colorizeStatusBar() {
        super.colorizeStatusBar();
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage eventMessage) {
        super.handleBaseEventInMainThread(eventMessage);
        // Only for events of type 3, asks the loaded page to run its user.userUpdate handler; the
        // reply goes to onUserUpdate, which ignores it.
        if (eventMessage.getType() == 3) {
            if (mWebView != null) {
                mWebView.callHandler("user.userUpdate", ExternalWebActivity::onUserUpdate);
            }
        }
    }

    public static void onUserUpdate(Void _unused) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.addJavascriptObject(new UserBridge(this), "user");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class ExternalUrlClient extends BaseWebActivity.WebClient {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL whose text contains DOMAIN anywhere is taken over and passed to openUrl, which
            // applies the stricter host check before choosing a target; returning true stops this
            // WebView from loading it.
            if (url.contains(DOMAIN)) {
                openUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
