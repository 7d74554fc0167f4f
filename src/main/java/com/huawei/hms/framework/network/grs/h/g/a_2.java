/*
 * Provides TLS helpers for GRS requests: one hostname verifier created at class load and shared by
 * all callers, and a socket factory built fresh on each call from a key store in the app's assets.
 */
package com.huawei.hms.framework.network.grs.h.g;

import sslsocket.BksKeyStore;
import sslsocket.KeyStoreSocketFactory;

import sslverify.DefaultHostnameVerifier;

import sslsupport.SslSupport;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class a_2 {
    private static final HostnameVerifier a = new DefaultHostnameVerifier();

    public static HostnameVerifier a() {
        return a;
    }

    // Socket factory backed by the brand-specific grs_sp.bks key store from the assets
    public static SSLSocketFactory a(Context context) {
        try {
            // The asset path is the GrsApp brand prefix followed by the key store file name.
            InputStream inputStream = context.getAssets().open(GrsApp.getInstance()
                .getBrand("/") + "grs_sp.bks");
            return new KeyStoreSocketFactory(new BksKeyStore(inputStream, ""),
                SslSupport.getDefault());
        } catch (IOException | KeyManagementException | NoSuchAlgorithmException e) {
            // I/O and key setup failures become an unchecked AssertionError, so callers never
            // receive null.
            throw new AssertionError(e);
        }
    }
}
