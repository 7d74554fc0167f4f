/*
 * Shows a summary of personal data collected from the user. Two fixed entries open the account
 * screen and the purchase-record screen, and a device entry shows a count taken from the server
 * for the last 7 days. onCreate hides the content and starts loadCollectInfo. Its async callback
 * either reveals and fills the entries, or puts LoadingLayout into its error state, from which a
 * retry repeats the load.
 */
package com.seldalia.cloudbrush3.me;

import app.util.ActivityStarter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.me.view.UserInfoCollectItemView;
import com.seldalia.cloudbrush3.util.UserHelper;

import app.AppContext;
import androidx.annotation.Nullable;
import app.dict.remote.SessionManager;

public class UserInfoCollectActivity extends BaseActivity {

    public static void launch() {
        Application context = AppContext.get();
        Intent intent = new Intent(context, UserInfoCollectActivity.class);
        ActivityStarter.startActivity(intent);
    }

    public View infoContainer;

    public LoadingLayout loadingLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_information);

        setToolbarTitle("个人信息收集清单");

        infoContainer = findViewById(R.id.scroller);
        // Content stays hidden until a load succeeds, so the user first sees only the loading or
        // error state.
        infoContainer.setVisibility(View.GONE);

        this.loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);

        loadingLayout.setOnRetryListener(this::onRetryClick);

        loadCollectInfo();
    }

    public final void loadCollectInfo() {
        loadingLayout.showLoading();
        // 7 is the day range and matches the 近7天 wording in bindDeviceItem.
        SessionManager.getUserInfoCollect(7, this::onInfoLoaded);
    }

    public final void onInfoLoaded(Throwable throwable, UserHelper.UserCollectInfo userCollectInfo) {
        // The callback is asynchronous and may arrive after the activity is destroyed; it then
        // does nothing.
        if (activity.isDestroyed()) return;
        loadingLayout.hideLoading();

        // A load succeeds only with no error and a non-null result; if either check fails, the
        // error state and its retry are shown.
        if (throwable == null && userCollectInfo != null) {
            showInfo(userCollectInfo);
        } else {
            loadingLayout.showError();
        }
    }

    private void onRetryClick(View view) {
        loadCollectInfo();
    }

    public final void showInfo(UserHelper.UserCollectInfo userCollectInfo) {
        infoContainer.setVisibility(View.VISIBLE);
        bindStaticItems();
        bindDeviceItem(userCollectInfo);
    }

    @SuppressLint("SetTextI18n")
    public final void bindDeviceItem(UserHelper.UserCollectInfo userCollectInfo) {
        // counted once for each of the three device items
        UserInfoCollectItemView infoView = (UserInfoCollectItemView) findViewById(R.id.info_user_device);
        infoView.titleText.setText("设备信息");
        // Shows count times three, e.g. a count of 4 is shown as 12.
        infoView.contentText.setText("近7天累计使用了 " + userCollectInfo.count * 3 + " 次设备信息");

        // Only the arrow view opens the device screen, not the whole item.
        infoView.arrowView.setOnClickListener(UserInfoCollectActivity::openDeviceInfo);
    }

    public static void openDeviceInfo(View view) {
        UserInfoCollectDeviceActivity.launch();
    }

    /**
     * These texts do not depend on the loaded data but are set only once a load succeeds.
     */
    public final void bindStaticItems() {
        UserInfoCollectItemView userInfoView = (UserInfoCollectItemView) findViewById(R.id.info_user);
        userInfoView.titleText.setText("基本信息");
        userInfoView.contentText.setText("为您展示在注册账户，设置个人主页，绑定手机号，绑定微信号等安全信息时采集的个人信息");
        userInfoView.arrowView.setOnClickListener(UserInfoCollectActivity::openUserInfo);

        UserInfoCollectItemView tradeInfoView = (UserInfoCollectItemView) findViewById(R.id.info_trade);
        tradeInfoView.titleText.setText("交易信息");
        tradeInfoView.contentText.setText("为您展示会员购买记录时采集的个人信息");
        tradeInfoView.arrowView.setOnClickListener(UserInfoCollectActivity::openBuyRecords);
    }

    public static void openUserInfo(View view) {
        UserActivity.launch();
    }

    public static void openBuyRecords(View view) {
        BuyRecordActivity.launch();
    }
}
