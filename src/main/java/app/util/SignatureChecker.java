/*
 * Computes the SHA-1 fingerprint of the certificate this app was signed with, as colon-separated
 * uppercase hex, and compares it with an expected fingerprint. Either constructor computes the
 * fingerprint once. The expected value comes from the two-argument constructor or from
 * setExpectedSignature, and isSignatureValid compares the two after trimming surrounding
 * whitespace.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 *  签名验证
 */
public class SignatureChecker {
    public final Context context;
    public String actualSignature = null;
    public String expectedSignature = null;

    public SignatureChecker(Context context) {
        this.context = context;
        this.actualSignature = computeSignature();
    }

    /**
     * Integer.toHexString works on the sign-extended int, so the last two characters are kept.
     * Example: 0x0A gives "a" and is padded to "0A", while -1 gives "ffffffff" and is cut to "FF",
     * so {0x0A, -1} becomes "0A:FF".
     */
    public final String bytesToHex(byte[] bytes) {
        final StringBuilder buf = new StringBuilder(bytes.length * 2);
        //byte[] to hex
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i]);
            int len = hex.length(); // hex最后两位就是转换后的2位16进制
            //避免正数<=15
            if (len == 1) {
                hex = '0' + hex;
            }
            //避免负数>=16
            if (len > 2) {
                hex = hex.substring(len - 2, len);
            }
            // 以大写输出
            buf.append(hex.toUpperCase());
            // 以冒号分隔字符串
            if (i < bytes.length - 1) {
                buf.append(':');
            }
        }
        return buf.toString();
    }

    /**
     * Returns false when either value is missing, which includes the case where computeSignature
     * returned null; trimmed values are written back into the fields.
     */
    public boolean isSignatureValid() {
        if (expectedSignature == null || actualSignature == null) {
            return false;
        }

        this.actualSignature = this.actualSignature.trim();
        this.expectedSignature = this.expectedSignature.trim();
        return this.actualSignature.equals(this.expectedSignature);
    }

    /**
     * Uses only the first signer. A failure at any step is printed and leaves the next step with
     * null; a null factory or certificate then makes the digest step throw, which is caught, so
     * the method returns null.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public String computeSignature() {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Signature[] signatures = packageInfo.signatures;
        byte[] signatureBytes = signatures[0].toByteArray();
        InputStream is = new ByteArrayInputStream(signatureBytes);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate cert = null;
        try {
            cert = (X509Certificate) cf.generateCertificate(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {

            // The digest covers the whole DER-encoded certificate.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert.getEncoded());
            hexString = bytesToHex(publicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexString;
    }

    public String getExpectedSignature() {
        return this.expectedSignature;
    }

    /**
     * Returns this so calls can be chained before isSignatureValid.
     */
    public SignatureChecker setExpectedSignature(String expectedSignature) {
        this.expectedSignature = expectedSignature;
        return this;
    }

    public SignatureChecker(Context context, String expectedSignature) {
        this.context = context;
        this.expectedSignature = expectedSignature;
        this.actualSignature = computeSignature();
    }

}
