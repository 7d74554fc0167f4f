package com.seldalia.cloudbrush3.ad;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.dispatch.Dispatcher;

/**
 * The "return" ad that App shows when the user comes back after the app was in the background.
 * It runs the same ad flow as the launch screen and closes itself when the flow ends, returning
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
