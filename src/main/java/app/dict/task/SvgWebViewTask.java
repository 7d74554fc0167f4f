/*
 * Fetches SVG markup with DictRemoteClient and shows it in a WebView inside the svg_box HTML
 * template, sized to 60% of the shorter screen side. It also saves a normalized copy of the filled
 * template under "current_linmo_svg" in the "cloudbrush" preferences, written before the page is
 * loaded. The network request runs in doInBackground; template filling, the preference write and
 * WebView loading all run in onPostExecute.
 */
package app.dict.task;

import app.dict.DictRemoteClient;
import app.support.BackgroundTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.seldalia.cloudbrush3.R;

import java.io.InputStream;

/***
 * svg webview background task
 */
public class SvgWebViewTask extends BackgroundTask<String, Integer, String> {

    public String      url;
    public Context context;
    public WebView webView;
    public static final String TAG = "Za.e";
    /**
     * Matches a rule like "path { fill: #E5E5E5; opacity: 1; }" with any number of spaces between
     * tokens but no other whitespace. It is a non-final static, so changing it changes every later
     * normalizeSvg call.
     */
    public static String fillPattern = "path *\\{ *fill *: *#E5E5E5 *; *opacity *: *1 *; *\\}";
    public static final String replacementStyle =  "path { fill: none; stroke: #eeeeee; stroke-width: 1; opacity: 1; }";

    public SvgWebViewTask(Context context, String url, WebView webView) {
        this.url = url;
        this.context = context;
        this.webView = webView;
    }

    /**
     * Whitespace is flattened before the regex runs so that a rule split across lines still
     * matches; the result is a single line of markup.
     */
    public static String normalizeSvg(String data) {
        return data
                .replaceAll("\t", " ")
                .replaceAll("\r", " ")
                .replaceAll("\n", " ")
                .replaceAll(fillPattern, replacementStyle);
    }

    @Override
    public String doInBackground(String... params) {
        // Up to three attempts; an exception retries, and a returned string, even an empty one,
        // ends the loop.
        for (int i = 0; i < 3; i++) {
            try {
                return DictRemoteClient.httpGet(url);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return "";
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(String result) {
        Log.d(TAG, result);
        // An empty string is both the failure value and a possible empty reply; either way nothing
        // is stored or shown.
        if (result.isEmpty()) {
            return;
        }
        String html = "";
        // Get screen size
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int size = 0;
        // For example, a 1920x1080 landscape screen uses the height, giving size 648 and halfSize
        // 324.
        if (width > height) {
            size = (int) (height * 0.6);
        } else {
            size = (int) (width * 0.6);
        }
        int halfSize = size / 2;

        StringBuffer buffer = new StringBuffer();
        InputStream in = context.getResources().openRawResource(R.raw.svg_box);
        byte []buf = new byte[512];
        try {
            int len = 0;
            while ((len = in.read(buf, 0, 512)) > 0) {
                buffer.append(new String(buf, 0, len));
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
        html = buffer.toString();
        // The size placeholders go through replaceAll with escaped braces, while {svg} uses
        // literal replace so the fetched markup is never parsed as a replacement pattern.
        html = html.replaceAll("\\{size\\}", String.valueOf(size))
                .replaceAll("\\{halfsize\\}", String.valueOf(halfSize))
                .replace("{svg}", result);

        // the normalized copy is only stored; the page shows the original html
        String normalized = normalizeSvg(html);
        SharedPreferences prefs = context.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE); //文件名,文件打开方式
        // commit blocks until written, so the stored copy is saved before the WebView starts
        // loading.
        prefs.edit().putString("current_linmo_svg", normalized).commit();

        // The page is passed as plain UTF-8 text, not in the base64 form used by SvgBase64WebTask.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onProgressUpdate(Integer... values) {
    }
}
