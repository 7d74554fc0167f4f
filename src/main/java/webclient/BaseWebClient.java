package webclient;

import android.webkit.WebViewClient;

/**
 * The web screens' page client.
 */
public class BaseWebClient extends WebViewClient {
}
