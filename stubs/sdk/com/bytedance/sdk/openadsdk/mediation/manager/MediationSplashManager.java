// Stand-in for the Pangle (ByteDance CSJ) ad SDK (not on Maven Central). Called members only.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationSplashManager {
    void destroy();
}
