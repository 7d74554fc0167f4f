/*
 * Opens the legacy web screen with a url extra and an action bar extra. It then calls the screen's
 * WebViewClient callbacks directly, since Robolectric's WebView loads no pages. One test checks
 * that a finished page injects a script calling window.metaBridge.setMetaData. The other checks
 * that a payment link with no app to open it is handled without closing the screen.
 */
package com.seldalia.cloudbrush3.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The legacy web screen's page handling: the agreement pages and zoomed pictures open in it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url)
                .putExtra("actionBar", true);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void finishedPageHandsItsMetaTagsToTheShareBridge() {
        String url = "https://webhost.example/html/agreement.html";
        WebViewActivity web = open(url);

        // What the WebView does as the page loads.
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        client.onPageStarted(web.webView, url, null);
        client.onPageFinished(web.webView, url);
        // The injected script goes through loadUrl, so the shadow's last loaded url is the
        // javascript: url.
        String script = shadowOf(web.webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:") && script.contains("window.metaBridge.setMetaData"));
    }

    @Test
    public void paymentLinkWithoutItsAppLeavesThePageOpen() {
        WebViewActivity web = open("https://webhost.example/html/activity.html");
        // No app on this device handles the payment scheme.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        // True means the client handled the link itself instead of loading it in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "weixin://wap/pay?prepayid=wx1"));
        assertFalse(web.isFinishing());
    }
}
