/*
 * Shows a web page from intent extras and adds favourite, share and download handling around it.
 * When an "id" extra is present, NewsFetchTask loads that news item to set the collected flag, and
 * CollectTask later adds or removes the favourite on the server and flips the flag. After each
 * page finishes loading, injected JavaScript reports the page's meta tags to MetaBridge, which
 * fills metaData; share builds its dispatch URL from those values. The options menu is rebuilt
 * from collected, shareEnabled, favEnabled and the "actionBar" extra whenever a task calls
 * invalidateOptionsMenu. onCreate must run applyFullScreen, then setupActionBar, then initWebView,
 * so the fullScreen flag is set before the back button is shown.
 */
package com.seldalia.cloudbrush3.web;

import app.util.ActivityStarter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.support.BackgroundTask;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.seldalia.cloudbrush3.R;

import app.net.ShufaApi;

import app.dispatch.Dispatcher;

import app.AppContext;

import bridge.JsBridge;

import okhttp3.Response;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = WebViewActivity.class.getName();
    /**
     * Measured in milliseconds against System.currentTimeMillis in onOptionsItemSelected.
     */
    public static final int CLICK_INTERVAL = 1000;//设置重复点击事件的间隔
    /**
     * Static, so the debounce is shared by every instance of this activity, not kept per screen.
     */
    public static long lastClickTime;

    public WebView webView;
    public ProgressBar progressBar;
    public String newsId;
    public String pageTitle;
    public String pageUrl;
    /**
     * Meta name-to-content pairs of the current page; cleared at each page start and replaced on
     * each MetaBridge report.
     */
    public final Map<String, String> metaData = new HashMap<>();
    // 从intent中获得的，当前新闻是否需要显示分享和收藏功能
    public Boolean shareEnabled, favEnabled;

    /**
     * Whether the news item is a favourite. NewsFetchTask sets it from "has_collect", and
     * CollectTask reads it to choose POST or DELETE, then updates it from the response code.
     */
    public boolean collected = false;
    public JSONObject newsDetail;
    public JsBridge jsBridge;
    public MetaBridge metaBridge;
    public boolean fullScreen = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void collect() {
        toggleCollection();
    }

    // 记录已获得权限，总是返回 true
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final boolean markAdPermissionGranted() {
        SharedPreferences.Editor editor = getSharedPreferences("cloudbrush", MODE_PRIVATE).edit();
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.putBoolean("hasAdPermissions", true);
        editor.apply();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限全部获取成功则记录并执行收藏，否则跳转到应用设置页让用户手动设置
        if (requestCode == 1024 && grantResults.length > 0 && allGranted(grantResults)) {
            SharedPreferences.Editor editor = getSharedPreferences("cloudbrush", MODE_PRIVATE).edit();
            editor.putBoolean("hasAdPermissions", true);
            editor.apply();
            toggleCollection();
        } else {
            startActivityForResult(createAppSettingsIntent(this), 123);
        }
    }

    private boolean allGranted(int[] grantResults) {
        // An empty array returns true, which is why the caller also checks that the results array
        // is non-empty.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    public static Intent createAppSettingsIntent(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets the intent be started from a non-activity context; the data becomes
        // "package:" followed by this app's package name, which selects this app's settings page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    private void initWebView() {

        Intent intent = getIntent();
        newsId = intent.getStringExtra("id");
        pageUrl = intent.getStringExtra("url");
        pageTitle = intent.getStringExtra("title");
        // getBooleanExtra defaults to true, so both flags are non-null once this method has run.
        shareEnabled = intent.getBooleanExtra("share", true);
        favEnabled = intent.getBooleanExtra("fav", true);
        if (pageTitle != null)
            setTitle(pageTitle);
        else
            setTitle("");

        if (newsId != null) {
            // The fetch starts before the WebView is configured. A non-numeric id makes
            // Integer.parseInt throw NumberFormatException here.
            new NewsFetchTask().execute(Integer.parseInt(newsId));
        }

        WebSettings settings = webView.getSettings();

        // set cache mode
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Cached resources are used whenever present, even if expired, and the network is used
        // only on a cache miss.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Appends "; " and a fixed app and bridge version token to the default user agent, so
        // pages can detect this client.
        settings.setUserAgentString(settings.getUserAgentString() + "; " +
                String.format("Shufadict/%s (JSBridge %s)", "2.5.8", "1_0"));
        webView.setWebChromeClient(new ProgressChromeClient());


        webView.setWebViewClient(new PageClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error instead of showing the page.
                handler.cancel();
            }

            //页面内跳转
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with this payment-scheme prefix are handed to an external app, and true
                // keeps the WebView from loading them. Returning false lets the WebView load every
                // other URL itself. This subclass keeps PageClient's meta handling because it does
                // not override the page callbacks.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 没有能处理支付链接的应用时留在当前页面
                    }
                    return true;
                }
                return false;
            }
        });

        // 手动处理下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                downloadFile(url, contentDisposition, mimetype);
            }
        });

        jsBridge = new JsBridge(this, webView);
        metaBridge = new MetaBridge();
        // Pages reach these objects as window.jsBridge and window.metaBridge; they are added
        // before loadUrl so the first page already sees them.
        webView.addJavascriptInterface(jsBridge, "jsBridge");
        webView.addJavascriptInterface(metaBridge, "metaBridge");
        webView.loadUrl(pageUrl);
    }

    private void toggleCollection() {
        if (newsId == null || newsId.equals("")) {
            return;
        }
        // CollectTask chooses between adding and removing from the value of collected at the time
        // its background work runs.
        new CollectTask().execute(Integer.parseInt(newsId));
    }

    public final void downloadFile(String fileUrl, String contentDisposition, String mimetype) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        //设置在什么网络情况下进行下载
        request.setAllowedOverRoaming(true);
        // The download runs over Wi-Fi only. The toast below appears right after the request is
        // queued, not when the download completes.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        // The name is guessed from the URL, the Content-Disposition header and the MIME type, and
        // the file is saved in the public Downloads folder.
        final String filename = URLUtil.guessFileName(fileUrl, contentDisposition, mimetype);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
        Toast.makeText(getApplicationContext(), "下载中，请稍候。", Toast.LENGTH_LONG).show();
    }

    /**
     * Puts no "id" extra on the intent, so no news fetch runs and the favourite state stays false.
     * The show argument becomes the "fullScreen" extra, and actionBar decides whether the share
     * and favourite items appear.
     */
    public static void start(String url, boolean show, boolean actionBar) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("fullScreen", show);
        intent.putExtra("actionBar", actionBar);
        ActivityStarter.startActivity(intent);
    }

    public final void applyFullScreen() {
        // Also stores the flag in the field, which onCreate reads later to decide whether to show
        // the back button.
        fullScreen = getIntent().getBooleanExtra("fullScreen", false);
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // 全屏时强制横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (pageTitle != null)
            actionBar.setTitle(pageTitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyFullScreen();
        setContentView(R.layout.activity_webview);

        webView = (WebView) findViewById(R.id.activity_webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        webView.setBackgroundResource(R.color.pic);
        setupActionBar();
        initWebView();
        if (fullScreen) {
            View backBt = findViewById(R.id.web_back_bt);
            // The action bar is hidden in full screen, so this button is the visible way to close
            // the page there.
            backBt.setVisibility(View.VISIBLE);
            backBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }


    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 如果当前页面是横屏，则强制切换回竖屏
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.nav_web, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        System.out.println("执行了onPrepareOptionsMenu");
        // 复制内容
        menu.findItem(R.id.action_copy).setVisible(false);

        // 当前网页已经收藏
        boolean actionBarShow = getIntent().getBooleanExtra("actionBar", false);
        if (collected) {
            menu.findItem(R.id.action_favorite).setIcon(R.drawable.collected);
        } else {
            menu.findItem(R.id.action_favorite).setIcon(R.drawable.collect);
        }

        if (!shareEnabled) {
            menu.findItem(R.id.action_share).setVisible(false);
        }
        if (!favEnabled) {
            menu.findItem(R.id.action_favorite).setVisible(false);
        }

        if (!actionBarShow) {
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_favorite).setVisible(false);
            menu.findItem(R.id.action_copy).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        long currentTime = System.currentTimeMillis();
        // Clicks within 1000 ms of the last accepted click are swallowed but still reported as
        // handled. For example, with a last click at 5000 a click at 5800 is ignored, and a click
        // at 6000 is accepted and becomes the new reference.
        if (currentTime - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = currentTime;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_share) {
            share();
        } else if (item.getItemId() == R.id.action_favorite) {
            // An item that is not yet a favourite goes through markAdPermissionGranted first,
            // which also stores the permission flag. An item that is already a favourite is
            // removed straight away.
            if (!collected) {
                if (!markAdPermissionGranted()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage("该功能需要授予权限，继续吗");
                    builder.setPositiveButton("授予权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            collect();
                        }
                    });
                    builder.setNegativeButton("稍后", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    toggleCollection();
                }
            } else {
                toggleCollection();
            }

        }
        return true;
    }

    /**
     * 开启发送到
     */
    private void share() {
        // Each share field falls back in order: title from the share_title meta to the page title,
        // URL from share_url to the current URL, description from share_desc to description to "",
        // image from share_image to "". Every value is passed through Uri.encode so characters
        // like &, = or spaces don't split the query string; for example, "A&B" becomes "A%26B".
        String title = metaData.get("share_title");

        if (TextUtils.isEmpty(title)) {
            title = webView.getTitle();
        }
        title = Uri.encode(title);
        String url = metaData.get("share_url");

        if (TextUtils.isEmpty(url)) {
            url = webView.getUrl();
        }
        url = Uri.encode(url);

        String description = metaData.get("share_desc");

        if (TextUtils.isEmpty(description)) {
            description = metaData.get("description");
        }
        if (TextUtils.isEmpty(description)) {
            description = "";
        }
        description = Uri.encode(description);

        String image = metaData.get("share_image");

        if (TextUtils.isEmpty(image)) {
            image = "";
        }
        image = Uri.encode(image);

        String common = "native://share?act=share&title=%s&url=%s&desc=%s&img=%s";
        Dispatcher.dispatchWithContext(String.format(common, title, url, description, image), this);

    }

    public final void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // BROWSABLE limits matches to activities that accept links opened from a browser.
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Progress runs from 0 to 100. The bar is shown and updated for every value below 100
            // and hidden at 100.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }

    /**
     * 页面client
     */
    public class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted: " + url);
            // Clearing here keeps a previous page's meta values from being used by share before
            // the new page reports its own.
            metaData.clear();
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished: " + url);

            view.getTitle();

            // Collects every meta tag that has a name into an object of name to content, with
            // missing content becoming an empty string. For example, a share_title meta with
            // content "X" gives {"share_title":"X"}. The window.metaBridge guard skips the call
            // when the bridge is absent.
            view.loadUrl("javascript: (function () {var tags = document.getElementsByTagName('meta'), metas = {};" +
                    " for (var m in tags) { if (tags[m].name) metas[tags[m].name] = tags[m].content || ''; }" +
                    " window.metaBridge && window.metaBridge.setMetaData(JSON.stringify(metas))})();");
        }
    }

    /**
     * Js与java交互
     */
    public class MetaBridge {

        @JavascriptInterface
        public void setMetaData(String data) {
            // WebView calls this on a worker thread, not the UI thread. Malformed JSON leaves the
            // map empty after this clear and only logs the error. optString turns non-string
            // values into their string form.
            metaData.clear();
            try {
                JSONObject object = new JSONObject(data);

                Iterator<String> keys = object.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    metaData.put(key, object.optString(key));
                }
            } catch (JSONException e) {
                Log.e(TAG, "收集meta数据出错", e);
            }
        }

    }

    public class NewsFetchTask extends BackgroundTask<Integer, Integer, JSONObject> {

        @Override
        public JSONObject doInBackground(Integer... params) {
            try {
                int id = params[0];
                // Any exception, from the network call or from parsing the reply, is caught below.
                // The error toast is posted to the UI thread, and null is returned so
                // onPostExecute does nothing.
                String json = ShufaApi.getAuthorized(WebViewActivity.this, "/news/" + id);
                Log.d(TAG, "[API]response: " + json);
                return new JSONObject(json);
            } catch (Exception e) {
                Log.e(TAG, "查询资讯详情出错", e);
                runOnUiThread(() -> Toast.makeText(WebViewActivity.this, "网络错误，请稍候重试", Toast.LENGTH_SHORT).show());
            }

            return null;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            if (result == null) return;

            newsDetail = result;
            // A missing "has_collect" key counts as false. invalidateOptionsMenu makes
            // onPrepareOptionsMenu run again so the favourite icon matches.
            collected = newsDetail.optBoolean("has_collect");
            invalidateOptionsMenu();
        }
    }

    public class CollectTask extends BackgroundTask<Integer, Integer, Response> {

        @Override
        public Response doInBackground(Integer... params) {
            try {
                int id = params[0];

                Response response;
                if (collected) {
                    // The path template is filled with the id; for example, id 42 gives
                    // "/news/42/collections". The request is a DELETE when the item is already a
                    // favourite and a POST otherwise.
                    response = ShufaApi.deleteAuthorized(WebViewActivity.this, "/news/{news}/collections".replace("{news}", String.valueOf(id)), "");
                } else {
                    response = ShufaApi.postAuthorized(WebViewActivity.this, "/news/{news}/collections".replace("{news}", String.valueOf(id)), "");
                }
                Log.d(TAG, "[API]response: " + response);
                return response;
            } catch (Exception e) {
                Log.e(TAG, "查询资讯详情出错", e);
                runOnUiThread(() -> Toast.makeText(WebViewActivity.this, "网络错误，请稍候重试", Toast.LENGTH_SHORT).show());
            }

            return null;
        }

        @Override
        public void onPostExecute(Response result) {
            super.onPostExecute(result);

            if (result == null) return;

            int statusCode = result.code();
            String msg;
            // Only 204 counts as a successful removal and only 201 as a successful add. For
            // example, collected true with a 204 response becomes false, and collected false with
            // a 201 response becomes true; any other status leaves the flag as it was and shows
            // the failure message.
            if (collected) {
                msg = statusCode == HttpURLConnection.HTTP_NO_CONTENT ? "取消收藏成功" : "取消收藏失败";
                collected = collected ? statusCode != HttpURLConnection.HTTP_NO_CONTENT : collected;
            } else {
                msg = statusCode == HttpURLConnection.HTTP_CREATED ? "收藏成功" : "收藏失败";
                collected = !collected ? statusCode == HttpURLConnection.HTTP_CREATED : collected;
            }

            Toast.makeText(WebViewActivity.this, msg, Toast.LENGTH_SHORT).show();
            invalidateOptionsMenu();
        }
    }

}
