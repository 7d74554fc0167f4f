/*
 * Shows account details (avatar, ID, VIP badge and expiry) above a list backed by
 * AccountInfoAdapter, and drives binding the account to an external login. onCreate binds the
 * views and fills them, and type 3 base events refill them. A bind starts from the adapter's bind
 * click. Without the login app, the helper fetches a web code and binds with platform "wxweb".
 * With the app, an auth request is sent and the answer comes back as a type 122 event. When its
 * state matches and its code is 1, that event binds with platform "wechat", and both paths end in
 * onBindResult.
 */
package com.seldalia.cloudbrush3.me;

import app.util.ActivityStarter;
import app.util.DialogHelper;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.about.AccountInfoAdapter;
import app.dict.remote.SessionManager;
import wxweb.WxLoginHelper;
import app.wechat.AnalyticsManager;
import app.AppContext;
import event.EventMessage;

import com.bumptech.glide.Glide;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;

import com.bumptech.glide.request.RequestOptions;

public class UserActivity extends BaseActivity {


    /**
     * Builds the intent against the application context, so callers need no activity of their own.
     */
    public static void launch() {
        Application context = AppContext.get();
        Intent intent = new Intent(context, UserActivity.class);
        ActivityStarter.startActivity(intent);
    }

    /**
     * Created with this activity at construction and released in onDestroy.
     */
    public final WxLoginHelper loginManager = new WxLoginHelper(this);

    public AppCompatImageView avatarView;

    public AppCompatTextView vipText;
    public AppCompatImageView levelIcon;
    public AppCompatTextView idText;

    public AccountInfoAdapter adapter;

    @SuppressLint("SetTextI18n")
    private void refreshUserInfo() {

        // Views are bound in onCreate; a call before that returns without touching anything.
        if (avatarView == null) {
            return;
        }

        Glide.with(context)
                .load(UserHelper.getAvatar())
                .apply(RequestOptions.circleCropTransform())
                .into(avatarView);

        levelIcon.setImageResource(UserHelper.isVip() ? R.drawable.icon_circle_vip : R.drawable.icon_circle_dead);

        idText.setText("ID:  " + UserHelper.getUserId());
        vipText.setVisibility(UserHelper.hasVipRecord() ? View.VISIBLE : View.GONE);
        // Active VIP text uses the red colour resource, otherwise opaque grey 0xFF747474.
        vipText.setTextColor(UserHelper.isVip() ? getResources().getColor(R.color.red) : 0xFF747474);

        if (UserHelper.hasVipRecord()) {
            if (UserHelper.getUserInfo().getVip_time() != null) {
                // Keeps only the text before the first space of the VIP time, e.g. "A B" shows
                // "A". A null time writes nothing and leaves the earlier text.
                vipText.setText("VIP有效期：" + UserHelper.getUserInfo().getVip_time().split(" ")[0]);
            }
        }

        // The list rows are refreshed along with the header.
        adapter.refresh();
    }


    public final void onAvatarClick() {
        // Picks the path by whether the login app is available. A web code goes straight to
        // bindWeb, while sendAuth's answer arrives later as a type 122 event tagged with the same
        // state string.
        if (!loginManager.isAppAvailable()) {
            loginManager.requestWebCode(this::bindWeb);
        } else {
            AnalyticsManager.getInstance().sendAuth("AboutListBaseAdapter");
        }
    }

    public final void bindWeb(String code) {
        bindAccount(code, "wxweb");
    }

    public final void bindAccount(String code, String aplat) {
        SessionManager.bindWeixin(code, aplat, this::onBindResult);
    }

    public final void onBindResult(Throwable throwable, String rsp) {
        // The bind callback can arrive after the screen has closed; it then returns before
        // touching any dialog.
        if (activity.isDestroyed()) return;
        DialogHelper.dismissAll();

        if (throwable == null) {
            ToastUtils.showWarningText("绑定成功");
        } else {
            DialogHelper.showAlert(throwable.getMessage(), null);
        }
    }


    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);

        if (event.getType() == 3) {
            refreshUserInfo();
        } else if (event.getType() == 122) {
            BaseBundle bundle = event.getData();
            // Only events whose state equals the tag sent by onAvatarClick are handled; others are
            // left to the base handler.
            if (!"AboutListBaseAdapter".equals(bundle.getString("state"))) {
                return;
            }
            int code = bundle.getInt("code");
            int error_code = bundle.getInt("errCode");
            // Bundle.getInt returns 0 for a missing key, so an absent code counts as 0. Code 0
            // with errCode 0 shows the default tip, -1 only closes dialogs, -2 and -3 close them
            // and show msg, and 1 passes data to bindAccount. Any other code does nothing.
            if (code == 0 && error_code == 0) {
                DialogHelper.showTipDefault();
            } else if (code == -1) {
                DialogHelper.dismissAll();
                return;
            } else if (code == -2 || code == -3) {
                DialogHelper.dismissAll();
                DialogHelper.showAlert(bundle.getString("msg"), null);
                return;
            } else if (code == 1) {

                String data = bundle.getString("data");
                bindAccount(data, "wechat");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("个人信息");
        setContentView(R.layout.about_layout);

        avatarView = findViewById(R.id.left_img_head);

        levelIcon = findViewById(R.id.right_tag_img);
        idText = findViewById(R.id.right_tag_text);
        vipText = findViewById(R.id.right_vip_name);

        // The adapter also serves as the list's item click listener and reports bind clicks
        // through onAvatarClick.
        adapter = new AccountInfoAdapter(this);
        ListView listView = findViewById(R.id.about_listview);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }

        adapter.setOnBindClickListener(this::onAvatarClick);

        refreshUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loginManager.release();
    }
}
