package pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.base.BaseLazyFragment;
import shufa.ShufaConfig;

/**
 * 发现 page 3: the calligraphy activity page, a web page on the bootstrap url "shufaActivityUrl"
 * (modelled on ShufaActivityFragment). Back goes back inside the page while it can.
 */
public class FeaturedTieFragment extends BaseLazyFragment<Activity> {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        loadUrl();
    }

    private void loadUrl() {
        String url = ShufaConfig.getUrl();
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    public boolean isOpen() {
        return webView != null && webView.canGoBack();
    }

    /**
     * Back hook, asked by BaseLazyFragment.hasVisibleChild: while the page can go back, back goes
     * back in it.
     */
    @Override
    public boolean canLoadChildren() {
        if (isOpen()) {
            webView.goBack();
            return true;
        }
        return super.canLoadChildren();
    }


    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }
}
