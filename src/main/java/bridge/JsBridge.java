package bridge;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The "jsBridge" object of the legacy web screen; no methods of it are known.
 */
public class JsBridge {
    public final Activity activity;
    public final WebView webView;

    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
}
