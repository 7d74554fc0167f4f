/*
 * Shows a bundled HTML page in a full-screen WebView with JavaScript enabled, and exposes
 * WebAppBridge to that page as APP_Bridge. When the page calls enterApp, ProtocolDialogs' restart
 * dialog is shown. Implementing AdExemptPage makes App skip its return-from-background ad on this
 * screen.
 */
package com.seldalia.cloudbrush3.app;

import agreement.ProtocolDialogs;

import popup.AdExemptPage;

import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class HomeLiteActivity extends AppCompatActivity implements AdExemptPage {

    public static class WebAppBridge {
        public final AppCompatActivity activity;

        public WebAppBridge(AppCompatActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void enterApp() {
            // JavaScript interface calls arrive on a WebView background thread, so the dialog is
            // posted to the UI thread.
            activity.runOnUiThread(() -> ProtocolDialogs.showRestartDialog(activity, HomeLiteActivity.WebAppBridge::onAppReady));
        }

        public static void onAppReady(Boolean manually) {
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);

        setContentView(webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppBridge(this), "APP_Bridge");
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.loadUrl("file:///android_asset/html/dict_lite.html");
    }
}
