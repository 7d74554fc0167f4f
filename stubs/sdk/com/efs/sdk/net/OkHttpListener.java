// Stand-in for com.efs.sdk.net.OkHttpListener of the Umeng APM (efs) network-monitoring SDK, which
// is not on Maven Central. Only the member the app calls: get() returns an OkHttp event-listener
// factory; this one records nothing (EventListener.NONE).
package com.efs.sdk.net;

import okhttp3.EventListener;

public class OkHttpListener {

    public static EventListener.Factory get() {
        return call -> EventListener.NONE;
    }
}
