/*
 * Declares the callback contract: reset, onRequest, onResponse and an intercept that may swap a
 * stream. It also declares nested read-only views built in layers: Headers gives indexed names and
 * values, RequestInfo adds url and port, and ResponseInfo adds body. The Full variants extend
 * these, and FullResponse adds method, contentType and a raw body read.
 */
package com.efs.sdk.net.intercept.api;

import java.io.IOException;
import java.io.InputStream;

public interface Interceptor {

    void reset();

    void onRequest(FullResponse response);

    void onResponse(FullRequest request);

    /**
     * Any of mode, codec and channel may be null, and the result may be null too.
     */
    @nullness.MayBeNull
    InputStream intercept(String type, @nullness.MayBeNull String mode, @nullness.MayBeNull String codec, @nullness.MayBeNull InputStream channel);

    interface Headers {

        String header(int index);

        String headerValue(int index);

        int headerCount();
    }

    interface RequestInfo extends Headers {

        String url();

        int port();
    }

    interface FullRequest extends RequestInfo {}

    interface ResponseInfo extends Headers {

        String body();
    }

    interface FullResponse extends ResponseInfo {

        String method();

        String contentType();

        @nullness.MayBeNull
        byte[] readBody() throws IOException;
    }
}
