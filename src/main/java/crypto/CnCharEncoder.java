package crypto;

import com.obdadex.choudbrush.native_lib.net_encrypt.NEncrypt;

/**
 * Front of the native request encoding (library "net-encrypt"): the request signature and the
 * encoding of query characters are done by NEncrypt. Encoded response bodies are not decoded here:
 * decodeResponse always answers null, and callers then treat a quoted body as unreadable.
 */
public final class CnCharEncoder {

    public static String encryptSign(String source) {
        return NEncrypt.encryptSign(source);
    }

    public static String encryptDictText(String text) {
        return NEncrypt.encryptDictText(text);
    }

    public static String decodeResponse(String body) {
        return null;
    }
}
