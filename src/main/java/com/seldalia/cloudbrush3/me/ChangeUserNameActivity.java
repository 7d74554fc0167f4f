/*
 * Lets the user edit their nickname. onCreate inflates the layout, pre-fills the field from
 * UserHelper's user info, then wires the save button and two policy links. Saving trims the input
 * and rejects an empty name. It then disables the button, shows a waiting dialog and passes the
 * name to SessionManager.bindName with onSaveResult as the callback. The callback re-enables the
 * button, then either toasts and closes the page or shows the error text in an alert.
 */
package com.seldalia.cloudbrush3.me;

import app.util.ActivityStarter;
import app.util.DialogHelper;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.AppContext;

import app.dict.remote.SessionManager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.blankj.utilcode.util.KeyboardUtils;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;
import com.seldalia.cloudbrush3.web.ExternalWebActivity;

/**
 * 修改昵称页：输入昵称后提交，成功后提示并返回。
 */
public class ChangeUserNameActivity extends BaseActivity {

    public EditText nickInput;
    public Button saveButton;

    /**
     * The intent is built from the application context, so the caller needs no activity of its
     * own; ActivityStarter performs the launch.
     */
    public static void start() {
        Application application = AppContext.getInstance();
        ActivityStarter.startActivity(new Intent(application, ChangeUserNameActivity.class));
    }

    @Override
    public void initToolbar(int actionBarViewId) {
        super.initToolbar(actionBarViewId);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Zero elevation removes the shadow line under the action bar.
            actionBar.setElevation(0.0F);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setToolbarTitle("修改昵称");
        setContentView(R.layout.activity_change_user_name);
        // The views can only be found after setContentView. loadNickname and bindClickListeners
        // both use these fields, so they must run after this lookup.
        nickInput = findViewById(R.id.nick_input);
        saveButton = findViewById(R.id.button_save);
        loadNickname();
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keyboard is hidden as the page goes away, so it does not stay on screen over the
        // previous page.
        KeyboardUtils.hideSoftInput(activity);
    }

    @SuppressLint("SetTextI18n")
    private void loadNickname() {
        UserHelper.UserInfo info = UserHelper.getUserInfo();
        // With no cached user info the field is left blank for the user to fill.
        if (info != null) {
            nickInput.setText(info.getNick_name());
        }
    }

    /**
     * 点击保存：提交新昵称，成功关闭页面，失败提示。
     */
    public final void onSaveClick(View v) {
        String name = nickInput.getText().toString().trim();
        // Because of the trim, whitespace-only input counts as empty: "  " becomes "" and no
        // request is sent.
        if (name.length() == 0) {
            ToastUtils.showWarningText("请输入昵称");
            return;
        }
        // The button stays disabled until onSaveResult runs, which blocks a second submission
        // while the first is pending.
        saveButton.setEnabled(false);
        DialogHelper.showTipDefault();
        SessionManager.bindName(name, this::onSaveResult);
    }

    private void onSaveResult(Throwable error, String message) {
        // The result can arrive after the page has closed, so dialogs and views are left alone in
        // that case.
        if (activity.isDestroyed()) {
            return;
        }
        DialogHelper.dismissAll();
        saveButton.setEnabled(true);
        if (error == null) {
            onSaveSuccess();
            return;
        }
        // The button was already re-enabled above, so after reading the error the user can try
        // again.
        DialogHelper.showAlert(error.getMessage(), null);
    }

    private void onSaveSuccess() {
        ToastUtils.showSuccessText("修改成功");
        finish();
    }

    public void bindClickListeners() {
        saveButton.setOnClickListener(this::onSaveClick);
        // Both link targets come from string resources and open in ExternalWebActivity.
        findViewById(R.id.tv_user_agreement_detail).setOnClickListener(this::openUserAgreement);
        findViewById(R.id.tv_privacy_more_detail).setOnClickListener(this::openPrivacyPolicy);
    }

    private void openUserAgreement(View v) {
        String url = activity.getResources().getString(R.string.user_agreement_link);
        ExternalWebActivity.openUrl(url);
    }

    public final void openPrivacyPolicy(View v) {
        String url = activity.getResources().getString(R.string.privacy_page_link);
        ExternalWebActivity.openUrl(url);
    }
}
