/*
 * Exposes three native string routines from the net-encrypt library, loaded at class
 * initialization; each takes and returns strings.
 */
package com.obdadex.choudbrush.native_lib.net_encrypt;

public final class NEncrypt {

    static {
        System.loadLibrary("net-encrypt");
    }

    public static native String encryptDictText(String orgStr);

    public static native String encryptSign(String orgStr);

    public static native String  decrypt(String baseUrl, String orgStr);
}
