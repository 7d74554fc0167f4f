/*
 * Binds a phone number to the account by SMS code, or changes it when one is already bound.
 * Sending a code starts a 60-second SmsCountDownTimer that keeps the send button disabled and
 * shows the remaining seconds. resetSendCode cancels the timer and restores the button; it runs
 * when the timer finishes, on a null send result and in onDestroy. Submitting validates the input,
 * disables the submit button and passes through runAfterCheck to bindOrChangePhone, which calls
 * SessionManager.changePhone or bindPhone. onBindResult re-enables the button, then either
 * finishes with a toast or shows the error.
 */
package com.seldalia.cloudbrush3.me;

import app.util.ActivityStarter;
import app.util.DialogHelper;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.blankj.utilcode.util.KeyboardUtils;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;
import com.seldalia.cloudbrush3.web.ExternalWebActivity;

import app.AppContext;

import callback.Callback;

import app.dict.remote.SessionManager;

public class BindPhoneActivity extends BaseActivity {
    /**
     * Declared inner so it can reach the enclosing activity's send button and resetSendCode.
     */
    public class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            BindPhoneActivity.this.resetSendCode();
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42500 ms left shows "42s". The button is disabled
            // again on every tick.
            BindPhoneActivity.getSendCodeButton(BindPhoneActivity.this).setEnabled(false);
            BindPhoneActivity.getSendCodeButton(BindPhoneActivity.this).setText((millisUntilFinished / 1000L) + "s");
        }
    }

    public EditText phoneInput;
    public EditText codeInput;
    public Button sendCodeButton;
    public Button submitButton;
    public SmsCountDownTimer countDownTimer;

    public static Button getSendCodeButton(BindPhoneActivity activity) {
        return activity.sendCodeButton;
    }

    private void onSendCodeClick(View v) {
        String phone = this.phoneInput.getText().toString();
        // Only the length is checked, so any 11 characters pass, digits or not.
        if (phone.length() != 11) {
            ToastUtils.showSuccessText("请输入11位手机号");
            return;
        }
        // 60000 ms in 1000 ms steps gives roughly one tick per second. The timer starts before the
        // request is sent, so the countdown runs while the request is pending.
        this.countDownTimer = new SmsCountDownTimer(60000L, 1000L);
        this.countDownTimer.start();
        KeyboardUtils.showSoftInput(this.codeInput);
        ToastUtils.showSuccessText("验证码已发送，请注意查收");
        BindPhoneActivity activity = this;
        // Only a null result is acted on: onSendCodeResult resets the button so the user can retry
        // at once.
        SessionManager.sendVerifyCode(phone, (result) -> {
            activity.onSendCodeResult(result);
        });
    }

    private void onSubmitClick(View v) {
        String phone = this.phoneInput.getText().toString();
        if (phone.length() != 11) {
            ToastUtils.showSuccessText("请输入11位手机号");
            return;
        }
        String code = this.codeInput.getText().toString();
        if (code.isEmpty()) {
            ToastUtils.showSuccessText("请输入验证码");
            return;
        }
        // Re-enabled only in onBindResult, which blocks double submits while a request is in
        // flight.
        this.submitButton.setEnabled(false);
        BindPhoneActivity activity = this;
        this.runAfterCheck((b) -> {
            activity.bindOrChangePhone(phone, code, b);
        });
    }

    public static void launch() {
        Application app = AppContext.getApplication();
        ActivityStarter.startActivity(new Intent(app, BindPhoneActivity.class));
    }

    @Override
    public void initToolbar(int resId) {
        super.initToolbar(resId);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // Zero elevation removes the action bar's shadow under the toolbar.
            actionBar.setElevation(0.0f);
        }
    }

    public void resetSendCode() {
        CountDownTimer timer = this.countDownTimer;
        // Still null if no code was ever sent, for example when the screen is closed right away.
        if (timer != null) {
            timer.cancel();
        }
        this.sendCodeButton.setEnabled(true);
        this.sendCodeButton.setText(R.string.get_verify_code);
    }

    public final boolean isBound() {
        return UserHelper.isPhoneBound();
    }

    @SuppressLint({"SetTextI18n"})
    public final void updateTitleAndButton() {
        // Read once in onCreate from UserHelper.isPhoneBound; the title and button text are not
        // updated afterwards.
        boolean bound = this.isBound();
        this.setTitle(bound ? "更换手机号" : "绑定手机号");
        this.submitButton.setText(bound ? "更换手机号" : "立即绑定");
    }

    public final void onSendCodeResult(String result) {
        if (result == null) {
            if (this.activity.isDestroyed()) {
                return;
            }
            this.resetSendCode();
        }
    }

    public final void bindOrChangePhone(String phone, String code, Boolean b) {
        // No request is made if the check passed false or the activity is already destroyed. The
        // progress dialog shown here is dismissed in onBindResult.
        if (b == true && !this.activity.isDestroyed()) {
            DialogHelper.showTipDefault();
            // An already bound phone goes to changePhone, otherwise to bindPhone. Both report to
            // onBindResult.
            if (this.isBound()) {
                BindPhoneActivity activity = this;
                SessionManager.changePhone(phone, code, (e, result) -> {
                    activity.onBindResult(e, result);
                });
            } else {
                BindPhoneActivity activity = this;
                SessionManager.bindPhone(phone, code, (e, result) -> {
                    activity.onBindResult(e, result);
                });
            }
        }
    }

    public final void openAgreement(View v) {
        String url = this.activity.getResources().getString(R.string.agreement);
        ExternalWebActivity.openUrl(url);
    }

    public final void openPrivacyPolicy(View v) {
        String url = this.activity.getResources().getString(R.string.privacy);
        ExternalWebActivity.openUrl(url);
    }

    public final void onBindResult(Throwable e, String result) {
        // A result arriving after destruction is dropped, leaving the dialog and the button
        // untouched.
        if (this.activity.isDestroyed()) {
            return;
        }
        DialogHelper.dismissAll();
        this.submitButton.setEnabled(true);
        if (e == null) {
            this.onBindSuccess();
            return;
        }
        // The error's message is shown as it is, with a null listener, so dismissing the alert
        // does nothing more.
        DialogHelper.showAlert(e.getMessage(), null);
    }

    public final void onBindSuccess() {
        ToastUtils.showWarningText("绑定成功");
        this.finish();
    }

    public final void runAfterCheck(Callback<Boolean> callback) {
        // Answers true synchronously, so onSubmitClick continues straight into bindOrChangePhone.
        callback.invoke(true);
    }

    public void bindClickListeners() {
        this.sendCodeButton.setOnClickListener((View v) -> {
            this.onSendCodeClick(v);
        });
        this.submitButton.setOnClickListener((View v) -> {
            this.onSubmitClick(v);
        });
        this.findViewById(R.id.bind_phone_pact).setOnClickListener((View v) -> {
            this.openAgreement(v);
        });
        this.findViewById(R.id.bind_phone_privacy).setOnClickListener((View v) -> {
            this.openPrivacyPolicy(v);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle("绑定手机号");
        this.setContentView(R.layout.activity_bind_phone);
        this.phoneInput = (EditText) this.findViewById(R.id.bind_phone_input);
        this.codeInput = (EditText) this.findViewById(R.id.bind_code_input);
        this.sendCodeButton = (Button) this.findViewById(R.id.bind_phone_send_code_button);
        this.submitButton = (Button) this.findViewById(R.id.bind_phone_button);
        this.updateTitleAndButton();
        this.bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so no tick touches the button after destruction, and hides
        // the keyboard that was opened for the code field.
        this.resetSendCode();
        KeyboardUtils.hideSoftInput(this.activity);
    }
}
