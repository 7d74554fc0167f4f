/*
 * Shares a web page to WeChat, either to a chat or to moments, depending on the button pressed.
 * launch packs the title, description, page url and thumbnail image url into the Intent. onCreate
 * reads them, falls back to defaults and starts loading the thumbnail on the IO pool. A share
 * first checks that WeChat is installed. If an image url is set but no thumbnail is ready, the
 * load runs again on a worker thread and the send is posted back to the main thread; otherwise the
 * request is sent at once. The thumbnail field is shared between the background load and the send.
 */
package com.seldalia.cloudbrush3.common.activity;

import app.util.AppLog;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;

public class CommonWxShareActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "CommonWxShareActivity";
    public static final String EXTRA_TITLE = "PARAM_TYPE_WEB_TITLE";
    public static final String EXTRA_DESC = "PARAM_TYPE_WEB_DESC";
    public static final String EXTRA_URL = "PARAM_TYPE_WEB_URL";
    public static final String EXTRA_IMAGE_URL = "PARAM_TYPE_WEB_IMAGE_URL";
    /**
     * Used to move work from the IO pool back to the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String title, description, url, imageUrl;
    public Bitmap thumbnail;

    public static void launch(Context context, String share_title, String share_content, String share_url, String share_image_url) {
        Intent intent = new Intent(context, CommonWxShareActivity.class);
        intent.putExtra(EXTRA_TITLE, share_title);
        intent.putExtra(EXTRA_DESC, share_content);
        intent.putExtra(EXTRA_URL, share_url);
        intent.putExtra(EXTRA_IMAGE_URL, share_image_url);
        context.startActivity(intent);
    }

    @Nullable
    public final Bitmap loadThumbnail() {
        // Returns null both when there is no url and on any load failure, so a share then goes out
        // without a thumbnail.
        if (StringUtils.isEmpty(imageUrl))
            return null;
        Bitmap result;
        try {
            RequestBuilder iBuilder = (RequestBuilder) Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .centerCrop();
            // submit(...).get() blocks until Glide delivers a 300x300 center-cropped bitmap, so
            // this must be called off the main thread. Every caller here runs it on the IO pool.
            result = (Bitmap) iBuilder.submit(300, 300).get();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public final void prepareThumbnail() {
        thumbnail = loadThumbnail();
    }

    public final void dispatchSend(int scene) {
        sendToWeChat(scene);
    }

    // Runs on a worker thread: loads the thumbnail, then sends from the main thread
    public final void prepareAndDispatch(int scene) {
        // Skips both the load and the send when the screen was closed while this task waited in
        // the pool.
        if (activity.isDestroyed()) 
            return;
        thumbnail = loadThumbnail();
        mainHandler.post(() -> dispatchSend(scene));
    }

    public final void onUserNotLoggedIn() {
    }

    public final void sendToWeChat(int scene) {
        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = url;
        WXMediaMessage media = new WXMediaMessage(object);
        media.title = title;
        media.description = description;
        if (thumbnail != null)
            media.setThumbImage(thumbnail);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The message carries the page object. scene picks the target: 0 for the friend button and
        // 1 for the moments button.
        req.transaction = "webpage";
        req.message = media;
        req.scene = scene;
        // Any failure while handing the request to the WeChat API is logged and shown as a short
        // toast instead of propagating.
        try {
            app.wechat.AnalyticsManager.getInstance().getApi().sendReq(req);
        } catch (Exception e) {
            AppLog.logError(TAG, "分享出错: " + e.getMessage());
            ToastUtils.showShortText("分享出错");
        }
    }

    public final void shareToScene(int scene) {
        // Checked first, so no thumbnail work starts when WeChat is not installed.
        if (!app.wechat.AnalyticsManager.getInstance().getApi().isWXAppInstalled()) {
            ToastUtils.showErrorText("您未安装微信");
            return;
        }
        // Covers a tap before the load started in onCreate has finished, or after it returned
        // null. In either case the load is retried before sending.
        if (!StringUtils.isEmpty(imageUrl) && thumbnail == null) {
            ThreadUtils.getIoPool().execute(() -> prepareAndDispatch(scene));
        } else sendToWeChat(scene);
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.wx_send_friend) {
            shareToScene(0);
        } else if (vId == R.id.wx_send_monents) {
            shareToScene(1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_share);
        setToolbarTitle("分享");
        FrameLayout container = findViewById(R.id.fragment_container);
        LayoutInflater.from(context).inflate(R.layout.common_article_share_layout, container, true);
        findViewById(R.id.wx_send_friend).setOnClickListener(this);
        findViewById(R.id.wx_send_monents).setOnClickListener(this);
        Intent intent = getIntent();
        title = intent.getStringExtra(EXTRA_TITLE);
        // The title default applies when the extra is missing or empty. The description is also
        // replaced when blank, and the url when empty.
        if (title == null || title.equals("")) {
            title = "\u4e66\u6cd5\u5b57\u5178\u5927\u5168\u5206\u4eab";
        }
        description = intent.getStringExtra(EXTRA_DESC);
        if (description == null || "".equals(description.trim())) {
            description = "\u4e66\u6cd5\u5b57\u5178\u5927\u5168\u540d\u5e16\u6b23\u8d4f";
        }
        url = intent.getStringExtra(EXTRA_URL);
        if (url == null || url.equals("")) {
            url = "https://calligraphy.example";
        }
        imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL);
        AppLog.logDebug(TAG, "title: " + title + ", description: " + description + ", url: " + url + ", thumbUrl: " + imageUrl);
        if (!UserHelper.isVipActive()) {
            onUserNotLoggedIn();
        }
        // Started after imageUrl is read, because loadThumbnail reads that field.
        ThreadUtils.getIoPool().execute(this::prepareThumbnail);
    }
}
