// Stand-in for the Pangle (ByteDance CSJ) ad SDK (not on Maven Central). No ads: every request answers "no fill".
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
