/*
 * Drives the launch screen from privacy consent to the home screen. If the session is already
 * ready, onCreate goes straight to the ad check. Otherwise it runs the agreement dialog and
 * SessionManager.bootstrap, and onConfigLoaded picks between the base class's denied path and
 * onPermissionResult, which initialises the application and requests a token. After the token, an
 * active VIP goes straight home and other users see a startup ad. Each of these exits reaches
 * HomeActivity through finishAd, which a one-shot flag guards. Declining the agreement opens
 * HomeLiteActivity instead.
 */
package com.seldalia.cloudbrush3.launch;

import androidx.annotation.Nullable;

import app.util.AppLog;
import app.util.PrefsUtils;

import android.content.Intent;
import android.os.Bundle;

import com.seldalia.cloudbrush3.ad.BaseAdActivity;
import com.seldalia.cloudbrush3.app.HomeActivity;
import com.seldalia.cloudbrush3.app.HomeLiteActivity;
import com.seldalia.cloudbrush3.util.UserHelper;

import app.AppContext;

import agreement.ProtocolDialogs;

import app.core.AppBootstrap;

import app.dict.remote.SessionManager;

public class LoadActivity extends BaseAdActivity {
    public static final String TAG = "LoadActivity";
    /**
     * finishAd sets this before it posts the switch to HomeActivity, so later ad callbacks or
     * token errors cannot open home a second time.
     */
    public boolean navigatedToHome;
    /** The user agreed on this launch, to the version that the bootstrap then names. */
    private boolean agreedNow;

    public LoadActivity() {
        this.navigatedToHome = false;
    }

    /**
     * Calls finishAd at once for an active VIP, or when showStartupAd reports that it showed
     * nothing. When an ad is shown, leaving is left to the ad callbacks such as onAdClick.
     */
    private void checkSessionAndGo() {
        if (this.activity.isDestroyed()) {
            return;
        }
        if (UserHelper.isVipActive()) {
            this.finishAd();
            return;
        }
        boolean shown = this.showStartupAd();
        if (shown == false) {
            this.finishAd();
        }
    }

    public final void loadConfig() {
        LoadActivity activity = this;
        // onConfigLoaded receives the error and text but never reads them, so a failed bootstrap
        // is judged only through SessionManager.isBootstrapped.
        SessionManager.bootstrap((e1, s) -> {
            activity.onConfigLoaded(e1, s);
        });
    }

    public final void requestToken() {
        AppLog.logCaution("TRACE", "getToken Start");
        LoadActivity activity = this;
        SessionManager.requestToken(true, (e1, s) -> {
            activity.onTokenResult(e1, s);
        });
    }

    public final boolean isSessionValid() {
        return false;
    }

    public final boolean shouldShowSplashAd() {
        return false;
    }

    public final void cancelPending() {
    }

    public final void onConfigLoaded(Throwable e1, String s) {
        if (agreedNow) {
            PrefsUtils.putValue(ProtocolDialogs.SAVED_VERSION_KEY, ProtocolDialogs.getProtocolVersion());
        }
        // The flag is written true below on the first launch, when getBoolean returns its default
        // false. From the second launch on, this branch skips the permission checks and goes
        // straight to initialisation.
        if (PrefsUtils.getBoolean("KEY_IS_FIRST_ENTER_APP", false)) {
            this.onPermissionResult(false);
            return;
        }
        PrefsUtils.putValue("KEY_IS_FIRST_ENTER_APP", true);
        // On the first launch only, an unfinished bootstrap or a stored needInitialPermission
        // above zero (for example 1) takes the base class's denied path instead of initialising.
        if (!SessionManager.isBootstrapped()) {
            this.onPermissionDenied();
            return;
        }
        int v = PrefsUtils.getInt("needInitialPermission", 0);
        if (v > 0) {
            this.onPermissionDenied();
        } else {
            this.onPermissionResult(false);
        }
    }

    public final void onTokenResult(Throwable e1, String s) {
        if (this.activity.isDestroyed()) {
            return;
        }
        if (e1 != null) {
            // This exact message closes the launch screen without opening home. Any other error
            // still goes home through finishAd.
            if ("HAS_ERR_TO_GO_LOGIN".equals(e1.getMessage())) {
                this.finish();
                return;
            }
            this.finishAd();
            return;
        }
        this.checkSessionAndGo();
    }

    public final void onAgreementResult(Boolean accepted) {
        if (accepted == true) {
            this.agreedNow = true;
            this.loadConfig();
            return;
        }
        if (this.isFinishing()) {
            return;
        }
        if (this.isDestroyed()) {
            return;
        }
        this.startActivity(new Intent(this, HomeLiteActivity.class));
        this.finish();
    }
    public final void openHome() {
        if (!this.isFinishing() && !this.isDestroyed()) {
            this.startActivity(new Intent(this, HomeActivity.class));
            this.finish();
        }
    }

    public void handleLink(String link) {
        HomeActivity.setJumpLink(link);
    }

    public final void checkPrivacyThenLoad() {
        if (ProtocolDialogs.isProtocolConfirmed()) {
            this.loadConfig();
        } else {
            LoadActivity activity = this;
            ProtocolDialogs.showExitDialog(this.activity,
                    b -> {
                        activity.onAgreementResult(b);
                    });
        }
    }
    @Override
    public void onPermissionResult(boolean hadPermission) {
        super.onPermissionResult(hadPermission);
        AppBootstrap.initApplication(AppContext.getApplication());
        this.requestToken();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT ends this instance before any link is
        // stored or session work begins.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            AppLog.logCaution("TRACE", "FLAG_ACTIVITY_BROUGHT_TO_FRONT 不合法，直接退出");
            this.finish();
            return;
        }
        // The link extra, possibly null, is handed to HomeActivity before any branch, so it is in
        // place whichever path ends in openHome.
        this.handleLink(this.getIntent().getStringExtra("link"));
        if (SessionManager.isReady()) {
            this.checkSessionAndGo();
            return;
        }
        this.checkPrivacyThenLoad();
        AppLog.logCaution("TRACE", "LoadActivity 初始化 End");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.cancelPending();
    }

    @Override
    public void onAdClick(@Nullable String link) {
        this.handleLink(link);
        this.finishAd();
    }

    @Override
    public void showAdTips() {
        super.showAdTips();
        this.cancelPending();
    }

    @Override
    public void finishAd() {
        // Both guards make repeated calls harmless. For example, if an ad click and the timeout
        // task both reach here, the second call returns at once.
        if (this.navigatedToHome) {
            return;
        }
        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }
        this.navigatedToHome = true;
        AppLog.logCaution("TRACE", "startHomeActivity");
        // Stopping the timeout task and the countdown first keeps them from firing once home is on
        // its way. openHome runs on a later handler pass and checks again for finishing or
        // destroyed.
        this.handler.removeCallbacks(this.timeoutTask);
        this.cancelCountdown();
        LoadActivity activity = this;
        this.handler.post(() -> {
            activity.openHome();
        });
    }
}
