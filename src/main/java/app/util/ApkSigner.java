/*
 * Hashes this app's APK file, found through getPackageCodePath, with SHA-1 and returns the digest
 * as a hex string, or null when reading or hashing throws.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class ApkSigner {

    @Nullable
    public final static String getApkSha1(Context context){
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] chunk = new byte[1024];
            String apkPath = context.getPackageCodePath();
            Log.i("getApkSign", "apkPath = " + apkPath);
            int byteCount;
            FileInputStream fis = new FileInputStream(apkPath);
            while ((byteCount = fis.read(chunk)) > 0) {
                digest.update(chunk, 0, byteCount);
            }
            // Signum 1 keeps the digest positive. toString(16) writes lowercase hex without
            // leading zeros, so the text can be shorter than 40 digits.
            BigInteger bigInteger = new BigInteger(1, digest.digest());
            String sha1 = bigInteger.toString(16);
            Log.i("getApkSign", "apk sha = " + sha1);
            fis.close();
            return sha1;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

}
