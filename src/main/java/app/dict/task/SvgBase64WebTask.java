/*
 * Fetches SVG markup over HTTP and shows it in a WebView inside an HTML template from the raw
 * resource svg_box. doInBackground returns the markup, or "" after three failed attempts.
 * onPostExecute sizes the drawing to 60% of the shorter screen side, fills the template's {size},
 * {halfsize} and {svg} placeholders, and loads the page Base64-encoded. normalizeSvg is a static
 * helper that rewrites one path fill rule into an outlined stroke style.
 */
package app.dict.task;

import app.brush.BrushUtils;
import app.support.BackgroundTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.seldalia.cloudbrush3.R;

import java.io.InputStream;

/***
 * svg webview background task
 */
public class SvgBase64WebTask extends BackgroundTask<String, Integer, String> {

    public String      url;
    public Context context;
    public WebView webView;
    public static final String TAG = "Za.f";
    public static final String replacementStyle =  "path { fill: none; stroke: #eeeeee; stroke-width: 1; opacity: 1; }";

    public SvgBase64WebTask(Context context, String url, WebView webView) {
        this.url = url;
        this.context = context;
        this.webView = webView;
    }

    /**
     * Tabs, carriage returns and newlines become spaces first, because the pattern allows only
     * spaces between tokens; "path {\n fill: #E5E5E5;\n opacity: 1; }" then matches and is
     * replaced by replacementStyle. The color match is case-sensitive.
     */
    public static String normalizeSvg(String data) {
        return data.replaceAll("\t", " ")
            .replaceAll("\r", " ")
            .replaceAll("\n", " ")
            .replaceAll("path *\\{ *fill *: *#E5E5E5 *; *opacity *: *1 *; *\\}", replacementStyle);
    }

    @Override
    public String doInBackground(String... params) {
        for (int i = 0; i < 3; i++) {
            try {
                // Returns on the first success; an exception moves on to the next of three
                // attempts.
                return BrushUtils.httpGet(url);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return "";
    }

    @Override
    public void onPreExecute() {
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onPostExecute(String result) {
        Log.d(TAG, result);
        // An empty result means all attempts failed, and the WebView is left unchanged.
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
        // The shorter side decides the size so the box fits in either orientation; for example, a
        // 1080x1920 portrait screen gives size 648 and halfSize 324.
        if (width > height) {
            size = (int) (height * 0.6);
        } else {
            size = (int) (width * 0.6);
        }
        int halfSize = size / 2;

        StringBuilder buffer = new StringBuilder();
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
        // {svg} uses literal replace, so any $ or backslash in the fetched markup is inserted
        // unchanged rather than read as a regex group reference.
        html = html.replaceAll("\\{size\\}", String.valueOf(size))
                .replaceAll("\\{halfsize\\}", String.valueOf(halfSize))
                .replace("{svg}", result);

        // Encoding the page as base64 and passing "base64" as the encoding lets the WebView take
        // the markup as is, without URL-escaping it.
        webView.loadData(Base64.encodeToString(html.getBytes(), Base64.NO_PADDING), "text/html", "base64");
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onProgressUpdate(Integer... values) {
    }
}
