// Stand-in for the Pangle (ByteDance CSJ) ad SDK (not on Maven Central). Creates ad loaders that never fill.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    public static final int ERROR_NO_FILL = 20001;
    public static final String MSG_NO_FILL = "no ad (stand-in SDK)";

    public TTAdNative createAdNative(Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new TTAdNative() {
            @Override
            public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
                main.post(() -> listener.onSplashLoadFail(new CSJAdError(ERROR_NO_FILL, MSG_NO_FILL)));
            }

            @Override
            public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
                main.post(() -> listener.onError(ERROR_NO_FILL, MSG_NO_FILL));
            }
        };
    }
}
