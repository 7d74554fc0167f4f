package app.util;

import android.net.Uri;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Wrapper utility functions for encoding and URL properties.
 */
@SuppressWarnings("unused")
public final class Encoding {

    /**
     * @param source a string to encode to base64
     * @return the resulting raw base64 encoded string
     */
    public static String base64Encode(String source) {
        // getBytes() uses the platform default charset. NO_WRAP keeps the output on a single line.
        return Base64.encodeToString(source.getBytes(), Base64.NO_WRAP);
    }

    /**
     * @param source a string to encode to base64 url
     * @return the resulting raw base64 url-encoded string
     */
    public static String base64UrlEncode(String source) {
        // URL_SAFE uses '-' and '_' in place of '+' and '/'.
        return Base64.encodeToString(source.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * @param source a base64-encoded string to decode
     * @return the resulting decoded string
     */
    public static String base64Decode(String source) {
        // Malformed input makes Base64.decode throw IllegalArgumentException. The bytes are read
        // back with the default charset.
        return new String(Base64.decode(source, Base64.NO_WRAP));
    }

    /**
     * @param source a base64-url-encoded URL string to decode
     * @return the resulting decoded string
     */
    public static String base64UrlDecode(String source) {
        return new String(Base64.decode(source, Base64.NO_WRAP | Base64.URL_SAFE));
    }

    /**
     * @param file a file to compute the MD5 hash for
     * @return the 32-character hex-encoded MD5 hash, or null on error
     */
    public static String md5OfFile(File file) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            InputStream inputStream = new FileInputStream(file);
            DigestInputStream digestStream = new DigestInputStream(inputStream, messageDigest);
            // NOTE: Read the file (buffered) in its entirety to apply the hash
            byte[] buffer = new byte[1024];
            try {
                while (digestStream.read(buffer) > 0);
            } finally {
                digestStream.close();
            }
            // The digest stream updated this same digest while reading, so the digest now covers
            // the whole file.
            messageDigest = digestStream.getMessageDigest();
            byte [] data = messageDigest.digest();
            StringBuilder sb = new StringBuilder(data.length * 2);
            for(byte b : data)
                sb.append((0x00FF & b) < 0x10 ? "0" : "").append(Integer.toHexString(0x00FF & b));
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // A missing or unreadable file is also an IOException, which leads to null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param source a string to compute the MD5 hash of
     * @return the hex-encoded MD5 hash of the given source, or null on error
     */
    @Nullable
    public static String md5Hex(String source) {
        byte [] data;
        try {
            // The bytes are fixed as UTF-8, unlike the base64 helpers, so the hash does not depend
            // on the platform charset.
            data = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
        } catch (Exception ex) { return null; }

        StringBuilder sb = new StringBuilder(data.length * 2);
        for(byte b : data)
            sb.append((0x00FF & b) < 0x10 ? "0" : "").append(Integer.toHexString(0x00FF & b));
        return sb.toString();
    }

    /**
     * @param source the URL-encoded string to decode
     * @return the resulting decoded string
     */
    public static String urlDecode(String source) {
        return Uri.decode(source);
    }

    /**
     * @param source the URL string to encode
     * @return the resulting encoded string
     */
    public static String urlEncode(String source) {
        return Uri.encode(source);
    }
};
