// Stand-in for the Tencent GDT (Youlianghui) ad SDK (not on Maven Central). Called members only.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADZoomOutListener {
    void onZoomOut();

    void onZoomOutPlayFinish();

    boolean isSupportZoomOut();

    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADLoaded(long expireTimestamp);
}
