// Stand-in for the app's ad-SDK glue (com.shared.app, not in the project) (not on Maven Central). Splash zoom-out animation: a no-op (no splash ad is ever shown).
package com.shared.app.module.splash.zoom;

import android.view.View;

import com.qq.e.ads.splash.SplashAD;

public final class ZoomOutHelper {
    private static final ZoomOutHelper INSTANCE = new ZoomOutHelper();

    public static ZoomOutHelper getInstance() {
        return INSTANCE;
    }

    public void bind(SplashAD splashAD, View splashView, View decorView) {
    }
}
