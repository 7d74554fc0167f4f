/*
 * Reports digests of the app's first signing certificate as colon-separated uppercase hex.
 * getSignature fetches the certificate, and getSignatureDigests or getDigest hash its bytes with
 * MessageDigest, then format them through bytesToHexColon.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class SignatureUtils {

    public static String bytesToHexColon(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes to 0 to 255, so -1 becomes FF, and a single
            // digit gets a leading zero, so 5 becomes 05.
            String hex = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();
            if (hex.length() == 1) {
                buf.append("0");
            }
            buf.append(hex);
            if (i < bytes.length - 1) {
                buf.append(":");
            }
        }
        return buf.toString();
    }

    public static String getSignatureDigests(Context context) {
        // The signature is read before the try block, so only digest lookup and hashing failures
        // are caught and turned into an empty string.
        byte[] signature = getSignature(context).toByteArray();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            MessageDigest sha256 = MessageDigest.getInstance("SHA256");
            byte[] d1 = md5.digest(signature);
            byte[] d2 = sha1.digest(signature);
            byte[] d3 = sha256.digest(signature);
            Object[] array = new Object[]{bytesToHexColon(d1), bytesToHexColon(d2), bytesToHexColon(d3),};
            return String.format("MD5: %s\n\nSHA1: %s\n\nSHA-256: %s", array);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns null when the package is not found.
     */
    public static Signature getSignature(Context context) {
        Signature sig = null;
        try {
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_SIGNATURES;
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            Signature[] signatures = packageInfo.signatures;
            sig = signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sig;
    }

    /**
     * The algorithm is any name MessageDigest accepts, such as "SHA-256"; an unknown name returns
     * an empty string.
     */
    public static String getDigest(Context context, String algorithm) {
        byte[] signature = getSignature(context).toByteArray();
        try {
            MessageDigest md5 = MessageDigest.getInstance(algorithm);
            byte[] digest = md5.digest(signature);
            return bytesToHexColon(digest);
        } catch (Exception e) {
            return "";
        }
    }
}
