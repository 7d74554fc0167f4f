package com.seldalia.cloudbrush3.me;

import app.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.about.ProfileAboutAdapter;

import build.BuildInfo;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;
import com.seldalia.cloudbrush3.web.ExternalWebActivity;

import event.EventMessage;

import java.util.Date;

import app.dict.remote.SessionManager;

public class AboutActivity extends BaseActivity {
    public Button accountButton;
    public ProfileAboutAdapter menuAdapter;

    /**
     * Only a non-null result shows the logged-out toast. An error result shows a failure toast.
     */
    public static void onLogoutDone(Throwable e, String s) {
        if (s != null) {
            ToastUtils.showWarningText("已退出登录");
        } else if (e != null) {
            ToastUtils.showWarningText("退出登录失败");
        }
    }

    private static void openIcpRecord(View v) {
        ExternalWebActivity.openInApp("https://beian.miit.gov.cn");
    }

    private void onAccountClick(View v) {
        if (UserHelper.isLoggedIn()) {
            this.logout();
        } else {
            this.openLogin();
        }
    }

    /**
     * Depends on accountButton and menuAdapter, which onCreate sets before making its last call
     * here.
     */
    public final void refreshAccountButton() {
        if (UserHelper.isLoggedIn()) {
            this.accountButton.setText(R.string.nav_logout);
        } else {
            this.accountButton.setText(R.string.nav_login);
        }
        this.menuAdapter.refresh();
    }

    public void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    public void logout() {
        // Auth type 4 is set before loginWithUuid. The callback only shows a toast; the button
        // itself is relabelled only by refreshAccountButton.
        SessionManager.setAuthType(4);
        SessionManager.loginWithUuid(true, (e, s) -> {
            AboutActivity.onLogoutDone(e, s);
        });
    }

    public final boolean copyIcpNumber(View v) {
        // Returning true consumes the long click, so the short-click handler that opens the record
        // page does not also fire.
        AppUtils.copyToClipboard(this.context, "粤ICP备16079512号-2A");
        Toast.makeText(this.context, "已复制", Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage eventMessage) {
        super.handleBaseEventInMainThread(eventMessage);
        // Only event type 3 updates the login state shown here. Other types go to the base class
        // alone.
        if (eventMessage.getType() == 3) {
            this.refreshAccountButton();
        }
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle("设置");
        this.setContentView(R.layout.activity_about);
        TextView icp = (TextView) this.findViewById(R.id.about_icp_number);
        icp.setText("备案号: 粤ICP备16079512号-2A  >");
        icp.setOnClickListener((View v) -> {
            AboutActivity.openIcpRecord(v);
        });
        icp.setOnLongClickListener((View v) -> {
            return this.copyIcpNumber(v);
        });
        ((TextView) this.findViewById(R.id.about_copyright)).setText("Copyright ©2015–" + TimeUtils.date2String(new Date(), "yyyy") + " 示例科技");
        this.accountButton = (Button) this.findViewById(R.id.account_button);
        this.accountButton.setOnClickListener((View v) -> {
            this.onAccountClick(v);
        });
        TextView version = (TextView) this.findViewById(R.id.about_version);
        // When the layout has no version view, this step is skipped. Otherwise the tag built from
        // BuildInfo.versionCode is appended after the label text the layout already holds.
        if (version != null) {
            String versionTag = "2.5.8(365." + BuildInfo.versionCode + ")";
            version.setText(version.getText() + versionTag);
        }
        this.menuAdapter = new ProfileAboutAdapter(this);
        ListView menuList = (ListView) this.findViewById(R.id.about_list);
        if (menuList != null) {
            // The same adapter supplies the rows and handles their clicks.
            menuList.setAdapter(this.menuAdapter);
            menuList.setOnItemClickListener(this.menuAdapter);
        }
        this.refreshAccountButton();
    }
}
