/*
 * Runs the login screen: phone number plus SMS code, WeChat (app or web), and a silent uuid login
 * when the screen was opened as the main login and the agreement check runs. Both login buttons
 * pass through the agreement checkbox or dialog, then checkPreviousLogin, then confirmAgreement,
 * before a SessionManager call. Every login result ends in resetLoginState, which re-enables the
 * login button and on success runs onLoginSuccess. WeChat app results arrive as events in
 * handleBaseEventInMainThread, matched on TAG. The countdown timer and the loggingIn flag are
 * shared across callbacks, and onDestroy cancels the timer and releases the WeChat helper.
 */
package com.seldalia.cloudbrush3.me;

import app.dict.remote.SessionManager;
import agreement.ProtocolDialogs;
import app.util.ActivityStarter;
import app.util.DialogHelper;
import app.util.ResourceUtils;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.wechat.AnalyticsManager;

import wxweb.WxLoginHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.StringUtils;
import com.kongzue.dialog.util.BaseDialog;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.app.HomeActivity;
import com.seldalia.cloudbrush3.util.UserHelper;
import com.seldalia.cloudbrush3.web.ExternalWebActivity;

import app.AppContext;
import event.EventMessage;
import callback.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Two intent extras shape behaviour: PARAMS_IS_MAIN_LOGIN is read in onCreate into isMainLogin,
 * and PARAMS_IF_CHECK_AND_BUY_VIP is read only when login succeeds.
 */
public class LoginActivity extends BaseActivity {

    public final String TAG = "LoginActivity";
    public Button getCodeButton;
    public Button loginButton;
    public EditText phoneInput;
    public EditText codeInput;
    public AppCompatImageButton agreeCheckButton;
    /**
     * Null until the first get-code tap, which is why resetGetCodeButton checks it; each valid tap
     * creates a new 60-second timer.
     */
    public SmsCountDownTimer countDownTimer;
    /**
     * Built with this activity when the activity object is constructed, and released in onDestroy.
     */
    public final WxLoginHelper wxLoginHelper = new WxLoginHelper(this);
    public static final String PARAMS_IS_MAIN_LOGIN = "PARAMS_IS_MAIN_LOGIN";
    public static final String PARAMS_IF_CHECK_AND_BUY_VIP = "PARAMS_IF_CHECK_AND_BUY_VIP";
    public boolean isMainLogin = false;
    /**
     * Set only by checkAgreement and cleared by resetLoginState, so repeated agreement checks
     * start at most one uuid login while one is pending.
     */
    public boolean loggingIn = false;

    public class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setEnabled(false);
            // Whole seconds left, truncated by integer division: 45,300 ms shows "45s". The button
            // is disabled again on every tick.
            getCodeButton.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            resetGetCodeButton();
        }
    }

    public void setupAgreementText() {
        agreeCheckButton = findViewById(R.id.btn_agree_check);
        AppCompatTextView tv = findViewById(R.id.tv_login_agreement);
        agreeCheckButton.setOnClickListener(this::onAgreeToggleClick);
        // Builds the agreement sentence with two clickable spans, each opening its URL string
        // resource in ExternalWebActivity and drawn underlined in colorPrimaryDark.
        SpanUtils.with(tv)
                .append("我已阅读并同意").append("《用户协议》").setVerticalAlign(0).setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        ExternalWebActivity.openUrl(ResourceUtils.getString(R.string.agreement_url));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ResourceUtils.getColor(R.color.colorPrimaryDark));
                        ds.setUnderlineText(true);
                    }
                }).append("和").append("《隐私政策》").setVerticalAlign(0).setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        ExternalWebActivity.openUrl(ResourceUtils.getString(R.string.privacy_policy_url));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ResourceUtils.getColor(R.color.colorPrimaryDark));
                        ds.setUnderlineText(true);
                    }
                }).create();
    }

    public boolean isAgreeChecked() {
        // The checkbox state lives only in the button's selected flag, which onAgreeToggleClick
        // flips.
        return agreeCheckButton.isSelected();
    }

    private void onLoginSuccess() {
        // The toast is skipped for uuid logins, which start silently from checkAgreement.
        if (!UserHelper.getLoginType().equals("uuid")) ToastUtils.show("登录成功");
        // The purchase flow opens only when the caller set this extra and the user is not yet VIP.
        boolean isCheckAndBuyVip = getIntent().getBooleanExtra(PARAMS_IF_CHECK_AND_BUY_VIP, false);
        if (isCheckAndBuyVip) {
            if (!UserHelper.isVip()) {
                UserHelper.buyVip(context);
            }

        }
        // If this is the last activity on the stack, HomeActivity is started and the whole stack
        // finished, so leaving login lands on the home screen; otherwise finish() returns to the
        // previous screen.
        if (ActivityUtils.getActivityList().size() == 1) {
            HomeActivity.startHome();
            ActivityUtils.finishAllActivities();
        }
        finish();
    }

    /** Same as start(boolean); the name SignedApiRequest uses on HTTP 401. */
    public static void start3(boolean isMainLogin) {
        start(isMainLogin);
    }

    public static void start(boolean isMainLogin) {
        // A login screen already on top is not opened again, so repeated calls such as several 401
        // responses produce one screen.
        if (ActivityUtils.getTopActivity() instanceof LoginActivity) return;
        var context = AppContext.getApplication();
        var intent = new Intent(context, LoginActivity.class);
        intent.putExtra(PARAMS_IS_MAIN_LOGIN, isMainLogin);
        ActivityStarter.startActivity(intent);
    }

    @Override
    public boolean needAgreementCheck() {
        return checkAgreement();
    }

    @Override
    public void initToolbar(int elevation) {
        super.initToolbar(elevation);
        var ab = getSupportActionBar();
        if (ab != null) {
            ab.setElevation(0f);
        }
    }

    // As the main login screen, leaving falls back to a uuid login once
    public boolean checkAgreement() {
        // Returns true only when opened as the main login; loggingIn stops a second call from
        // starting another uuid login before the first answers, and a non-null result counts as
        // success in resetLoginState.
        if (isMainLogin) {
            if (!loggingIn) {
                loggingIn = true;

                SessionManager.loginWithUuid(true, (throwable, result) -> resetLoginState(result != null));
            }
            return true;
        }
        return false;
    }

    /**
     * Always reports agreement at once; both login flows pass through it as their last step before
     * contacting the server.
     */
    private void confirmAgreement(Callback<Boolean> callback) {
        callback.invoke(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("登录");
        setContentView(R.layout.activity_login);

        phoneInput = findViewById(R.id.et_login_phone);
        codeInput = findViewById(R.id.et_login_code);
        getCodeButton = findViewById(R.id.btn_login_get_code);
        loginButton = findViewById(R.id.btn_do_login);

        setupAgreementText();
        bindClickListeners();

        // isMainLogin stays false until this line, so checkAgreement returns false before it runs.
        isMainLogin = getIntent().getBooleanExtra(PARAMS_IS_MAIN_LOGIN, false);
    }

    public void bindClickListeners() {


        findViewById(R.id.btn_wx_login).setOnClickListener(this::onWechatLoginClick);
        getCodeButton.setOnClickListener(this::onGetCodeClick);
        loginButton.setOnClickListener(this::onLoginClick);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Asks for confirmation when the previous login used a different type
    public void checkPreviousLogin(String currentType, Callback<Boolean> callback) {
        // uuid logins never ask for confirmation.
        if (StringUtils.equals(currentType, "uuid")) {
            callback.invoke(true);
            return;
        }
        var prevType = UserHelper.getLastLoginType();
        // No prompt when there is no previous type, the previous one was uuid, or it matches: last
        // "wechat" then "wechat" proceeds directly.
        if (StringUtils.isEmpty(prevType) || StringUtils.equals(prevType, "uuid") || StringUtils.equals(prevType, currentType)) {
            callback.invoke(true);
            return;
        }

        Map<String, String> typeNameMap = new HashMap<>();
        typeNameMap.put("wechat", "微信");
        typeNameMap.put("phone", "手机号");
        // A previous type missing from this map has no display name, so the login proceeds without
        // asking.
        if (!typeNameMap.containsKey(prevType)) {
            callback.invoke(true);
            return;
        }

        // Example: last "wechat", now "phone" shows the dialog naming the WeChat type; the two
        // buttons pass true or false to the callback.
        DialogHelper.showConfirm(String.format("您上次是%s登录，变更登录可能是新用户注册，是否继续？", typeNameMap.get(prevType)),
                (dialog, v) -> onPolicyAgree(callback, dialog, v),
                (dialog, v) -> onPolicyDisagree(callback, dialog, v));
    }

    /**
     * Dialog button handlers that only forward the user's choice to the callback and return false.
     */
    public static boolean onPolicyAgree(Callback callback, BaseDialog dialog, View v) {
        callback.invoke(true);
        return false;
    }

    public static boolean onPolicyDisagree(Callback callback, BaseDialog dialog, View v) {
        callback.invoke(false);
        return false;
    }

    public void onAgreeToggleClick(View v) {
        // Flips the selected flag, then sets the icon from the new state.
        agreeCheckButton.setSelected(!isAgreeChecked());
        agreeCheckButton.setImageResource(isAgreeChecked() ? R.drawable.agreement_checked : R.drawable.agreement_unchecked);
    }

    private void onWechatLoginClick(View v) {
        if (isAgreeChecked()) {
            startWechatLogin();
        } else {
            // Without a ticked box, the agreement dialog is shown and a positive answer continues
            // through onWechatAgreed.
            ProtocolDialogs.showAgreementDialog(activity, this::onWechatAgreed);
        }
    }

    private void onGetCodeClick(View v) {
        String phone = phoneInput.getText().toString();
        // Rejects input shorter than 11 characters before the countdown or request starts.
        if (phone.isEmpty() || phone.length() < 11) {
            DialogHelper.showAlert("请输入11位手机号", null);
            return;
        }

        // The countdown starts before the request is sent: a 60,000 ms timer ticking every 1,000
        // ms keeps the button disabled for about a minute.
        countDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
        countDownTimer.start();
        KeyboardUtils.showSoftInput(codeInput);
        SessionManager.sendVerifyCode(phone, this::onSmsSent);
    }

    public void onSmsSent(String body) {
        // A non-null body leaves the countdown running; null cancels it and re-enables the button,
        // unless the activity is already destroyed.
        if (body != null) {
            return;
        }
        if (activity.isDestroyed()) return;
        resetGetCodeButton();
    }

    public void onLoginClick(View v) {
        // Checked here and again in onPhoneAuthConfirmed, because the fields can change while the
        // agreement or previous-login dialogs are open.
        if (phoneInput.getText().toString().length() < 11) {
            DialogHelper.showAlert("请输入11位手机号", null);
            return;
        }
        if (codeInput.getText().toString().isEmpty()) {
            DialogHelper.showAlert("请输入验证码", null);
            return;
        }
        if (isAgreeChecked()) {
            startPhoneLogin();
        } else {
            ProtocolDialogs.showAgreementDialog(activity, this::onPhoneAgreed);
        }

    }

    /**
     * Same as needAgreementCheck, including the uuid login side effect.
     */
    public boolean requiresAgreement() {
        return checkAgreement();
    }

    public void onPhoneAgreed(Boolean ok) {
        if (ok) {
            startPhoneLogin();
        }
    }

    public void onWechatAgreed(Boolean ok) {
        if (ok) {
            startWechatLogin();
        }
    }

    public void onWechatAuthConfirmed(Boolean ok) {
        if (ok) {
            // Dialog callbacks can arrive after the screen is gone, so each step stops if the
            // activity is destroyed.
            if (activity.isDestroyed()) return;
            confirmAgreement(this::onWechatFlowAgreed);
        }
    }

    public void startWechatLogin() {
        checkPreviousLogin("wechat", this::onWechatAuthConfirmed);
    }

    public void onWechatFlowAgreed(Boolean ok) {
        if (ok) {
            if (activity.isDestroyed()) return;

            // Without the WeChat app installed, fall back to the web login
            if (!wxLoginHelper.isWxInstalled()) {
                // The web flow hands a code to requestWxWebLogin, which exchanges it with type
                // "wxweb".
                wxLoginHelper.startWebLogin(this::requestWxWebLogin);
            } else {
                // TAG passed here is also the state value handleBaseEventInMainThread requires on
                // incoming events.
                AnalyticsManager.getInstance().login(TAG);
            }
        }
    }


    public void startPhoneLogin() {
        checkPreviousLogin("phone", this::onPhoneAuthConfirmed);
    }

    public void onPhoneAuthConfirmed(Boolean ok) {
        if (ok) {
            if (activity.isDestroyed()) return;

            String phone = phoneInput.getText().toString();
            if (phone.length() < 11) {
                DialogHelper.showAlert("请输入11位手机号", null);
                return;
            }
            String code = codeInput.getText().toString();
            if (code.isEmpty()) {
                DialogHelper.showAlert("请输入验证码", null);
                return;
            }
            // Disabled to block repeat taps; resetLoginState re-enables it when the server
            // answers.
            loginButton.setEnabled(false);
            confirmAgreement(agreed -> loginWithPhone(phone, code, agreed));
        }
    }

    public void loginWithPhone(String phone, String code, Boolean agreed) {
        if (agreed) {
            if (activity.isDestroyed()) return;
            SessionManager.loginByPhone(phone, code, this::onPhoneLoginResult);
        }
    }

    public void onPhoneLoginResult(String body) {
        // A non-null body counts as success.
        resetLoginState(body != null);
    }

    public void resetLoginState(boolean success) {
        // Common end of every login path: clears loggingIn, dismisses dialogs and re-enables the
        // login button whether or not login succeeded.
        loggingIn = false;
        DialogHelper.dismissAll();
        loginButton.setEnabled(true);
        if (success) {
            onLoginSuccess();
        }
    }

    public void resetGetCodeButton() {
        // Cancelling stops further onTick calls from disabling the button again.
        if (countDownTimer != null)
            countDownTimer.cancel();
        getCodeButton.setEnabled(true);
        getCodeButton.setText(R.string.get_code);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here keeps ticks from reaching the views after destroy.
        resetGetCodeButton();
        KeyboardUtils.hideSoftInput(activity);
        wxLoginHelper.release();
    }


    @Override
    public void handleBaseEventInMainThread(EventMessage e) {
        super.handleBaseEventInMainThread(e);

        // Only event type 122 is handled, and only when its state equals TAG.
        if (e.getType() != 122) return;

        BaseBundle b = e.getData();

        if (!TAG.equals(b.getString("state"))) return;

        int code = b.getInt("code");

        int errCode = b.getInt("errCode");
        // code 0 with errCode 0 shows the default tip and waits for a later event; code 0 with a
        // non-zero errCode matches no branch and is dropped by the code != 1 check.
        if (code == 0 && errCode == 0) {
            DialogHelper.showTipDefault();
            return;
        }

        // -1 closes dialogs silently; -2 and -3 also show the event's msg text.
        if (code == -1) {
            DialogHelper.dismissAll();
            return;
        }

        if (code == -2 || code == -3) {
            DialogHelper.dismissAll();
            DialogHelper.showAlert(b.getString("msg"), null);
            return;
        }

        if (code != 1) return;

        DialogHelper.dismissAll();
        // code 1 carries a value in data that is exchanged for a token with type "wechat".
        SessionManager.getTokenByCode(b.getString("data"), "wechat", this::onWechatCodeResult);
    }

    public void onWechatCodeResult(String body) {
        // A non-null body counts as success, as in the other result handlers.
        resetLoginState(body != null);
    }


    public void requestWxWebLogin(String code) {
        SessionManager.getTokenByCode(code, "wxweb", this::onWxWebResult);
    }

    public void onWxWebResult(String body) {
        resetLoginState(body != null);
    }

}
