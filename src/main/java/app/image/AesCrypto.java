/*
 * Builds AES cipher streams that decrypt files or other input streams and encrypt data into files.
 * The byte-array variants turn raw key bytes into a key through createSecretKey, and the WithKey
 * variants also fix the transformation to AES_ECB_TRANSFORMATION. Every decryption path ends in
 * wrapDecryptStream and every encryption path ends in openEncryptFile. Each returned stream wraps
 * the file or input stream it was given, so closing the wrapper also closes that stream.
 * readKeyFromAssets supplies key bytes from an app asset as an alternative source.
 */
package app.image;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具类
 */
public class AesCrypto {

    public static final String ALGORITHM = "AES";
    /**
     * Transformation used by every WithKey variant; the WithMode variants let the caller pass any
     * other transformation string.
     */
    public static final String AES_ECB_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static InputStream openDecryptFile(File file, Key key, String algorithm) throws Exception {
        return wrapDecryptStream(new FileInputStream(file), key, algorithm);
    }

    public static InputStream openDecryptFileWithKey(File file, byte[] keyData) throws Exception {
        return openDecryptFileWithMode(file, keyData, AES_ECB_TRANSFORMATION);
    }

    public static InputStream openDecryptFileWithMode(File file, byte[] keyData, String algorithm) throws Exception {
        return openDecryptFile(file, createSecretKey(keyData), algorithm);
    }

    /**
     * The cipher is initialised once here, and the CipherInputStream decrypts lazily as the caller
     * reads, so a bad key or bad padding usually shows up as a read or close failure rather than
     * here.
     */
    public static InputStream wrapDecryptStream(InputStream inputStream, Key key, String algorithm) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new CipherInputStream(inputStream, cipher);
    }

    public static InputStream wrapDecryptStreamWithKey(InputStream inputStream, byte[] keyData) throws Exception {
        return wrapDecryptStreamWithMode(inputStream, keyData, AES_ECB_TRANSFORMATION);
    }

    public static InputStream wrapDecryptStreamWithMode(InputStream inputStream, byte[] keyData, String algorithm) throws Exception {
        return wrapDecryptStream(inputStream, createSecretKey(keyData), algorithm);
    }

    /**
     * The file is created or truncated as soon as this runs; the encrypted bytes only reach it as
     * the caller writes to and closes the returned stream.
     */
    public static OutputStream openEncryptFile(File file, Key key, String algorithm) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return new CipherOutputStream(new FileOutputStream(file), cipher);
    }

    public static OutputStream openEncryptFileWithKey(File file, byte[] keyData) throws Exception {
        return openEncryptFileWithMode(file, keyData, AES_ECB_TRANSFORMATION);
    }

    public static OutputStream openEncryptFileWithMode(File file, byte[] keyData, String algorithm) throws Exception {
        return openEncryptFile(file, createSecretKey(keyData), algorithm);
    }

    /**
     * 从assets文件里读取文件密钥
     */
    @SuppressWarnings("unused")
    public static byte[] readKeyFromAssets(Context context) {
        // Reads the "aes.key" asset into a 16-byte buffer with one read call; when the asset
        // cannot be opened it logs the error and returns null.
        try {
            InputStream inputStream = context.getAssets().open("aes.key");
            byte[] keyData = new byte[16];
            inputStream.read(keyData);
            return keyData;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The length of keyData selects the AES key size, and Cipher.init rejects lengths other than
     * 16, 24 or 32 bytes.
     */
    public static Key createSecretKey(byte[] keyData) {
        return new SecretKeySpec(keyData, ALGORITHM);
    }

}
