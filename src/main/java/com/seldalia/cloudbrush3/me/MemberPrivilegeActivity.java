/*
 * Opens a member privileges page bundled in the app's assets, reusing the external web activity
 * with only its start URL changed.
 */
package com.seldalia.cloudbrush3.me;

import app.util.ActivityStarter;
import app.util.FileHelper;

import app.AppContext;

import android.app.Application;
import android.content.Intent;

import com.seldalia.cloudbrush3.web.ExternalWebActivity;

/**
 * WebView 会员特权
 */
public class MemberPrivilegeActivity extends ExternalWebActivity {
    public static void startPrivilegePage() {
        Application ctx = AppContext.getApp();

        Intent intent = new Intent(ctx, MemberPrivilegeActivity.class);
        ActivityStarter.startActivity(intent);
    }

    @Override
    public String getInitialUrl() {
        // Turns the asset path into a URL the web view can load.
        return FileHelper.getAssetUrl("html/vip_privilege.html");
    }
}
