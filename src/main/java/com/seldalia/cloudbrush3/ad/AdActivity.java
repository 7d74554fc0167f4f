package com.seldalia.cloudbrush3.ad;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.dispatch.Dispatcher;
import app.util.PrefsUtils;

/**
 * The "return" ad that App shows when the user comes back after the app was in the background.
 * It loads the splash of its own position (bootstrap hotStartPosId, by hotStartPosIdType: 1 GDT,
 * 2 CSJ) through the launch screen's SDK paths and closes itself when the flow ends, returning
 * to the page that was showing.
 */
public class AdActivity extends BaseAdActivity {
    public static final String TAG = "AdActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!showStartupAd()) {
            finish();
        }
    }

    @Override
    public AdInfo.AdType getStartupAdType() {
        return AdInfo.AdType.AD_TYPE_GDT;
    }

    @Override
    public int getSdkAdType() {
        return PrefsUtils.getInt2("hotStartPosIdType", 0);
    }

    @Override
    public String getCsjSplashPosId() {
        return PrefsUtils.getString3("hotStartPosId", "");
    }

    @Override
    public String getGdtSplashPosId() {
        return getCsjSplashPosId();
    }

    @Override
    public void finishAd() {
        handler.removeCallbacks(timeoutTask);
        cancelCountdown();
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onAdClick(@Nullable String link) {
        Dispatcher.dispatch(link);
        finishAd();
    }
}
