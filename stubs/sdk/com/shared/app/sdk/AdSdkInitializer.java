// Stand-in for the app's ad-SDK glue (com.shared.app, not in the project) (not on Maven Central). The ad SDK stand-in needs no init: reports success, the ad loaders then answer no fill.
package com.shared.app.sdk;

import callback.Callback;

public final class AdSdkInitializer {
    private AdSdkInitializer() {
    }

    public static void init(Callback<Boolean> callback) {
        if (callback != null) {
            callback.invoke(true);
        }
    }
}
