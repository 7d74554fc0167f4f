// Stand-in for com.efs.sdk.net.OkHttpInterceptor of the Umeng APM (efs) network-monitoring SDK,
// which is not on Maven Central. A network interceptor that passes every request through unchanged
// and records nothing.
package com.efs.sdk.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class OkHttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
