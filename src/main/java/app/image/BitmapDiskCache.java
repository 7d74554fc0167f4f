/*
 * Stores bitmaps as AES-encrypted image files and decodes them back, always using EMPTY_KEY with
 * the ECB transformation from AesCrypto. cacheAssetBitmap runs the full round trip: it decodes an
 * asset, writes it encrypted into the "MBitmapLoader" directory, reads that file back, and saves a
 * plain copy under the same name in "MBitmapLoader_origin". The decode methods return null on any
 * failure instead of throwing. The toast helpers report when the encryption job starts and
 * finishes.
 */
package app.image;

import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.ToastUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;

import app.AppContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BitmapDiskCache {

    /**
     * These are the key bytes for every encrypt and decrypt call in this class, so files written
     * here can only be read back with the same bytes.
     */
    public static final byte[] EMPTY_KEY = "".getBytes();

    /**
     * Example: "frames/k5_jz_05_o.png" gives the file name "k5_jz_05_o.png", which is used both
     * for the encrypted copy and for the plain copy.
     */
    public static void cacheAssetBitmap(String assetPath) {
        String fileName = FileUtils.getFileName(FileHelper.resolvePath(assetPath));
        File file = new File(FileHelper.getSubdirectory(AppContext.getContext(), "MBitmapLoader"),
                fileName);
        saveEncryptedBitmap(BitmapUtils.decodeAsset(
                AppContext.getContext(), assetPath), file);
        // Reading the encrypted file back checks that the round trip works; the plain copy is
        // written only when that decode succeeds.
        Bitmap bitmap = decodeEncryptedFile(file);
        if (bitmap != null) {
            FileHelper.saveBitmapToFile(bitmap, new File(
                    FileHelper.getSubdirectory(AppContext.getContext(), "MBitmapLoader_origin"),
                    fileName), 100);
            // The decoded bitmap is no longer needed once its plain copy is saved, so its pixel
            // memory is released right away.
            bitmap.recycle();
        }
    }

    public static Bitmap loadAssetBitmap(String assetPath) {
        // The asset itself is expected to be encrypted with the same key. Any open, cipher or
        // decode failure is logged and the method returns null.
        try (InputStream is = AesCrypto.wrapDecryptStreamWithKey(AppContext.getContext().getAssets().open(assetPath), EMPTY_KEY)) {
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap decodeEncryptedFile(File file) {
        try (InputStream is = AesCrypto.openDecryptFileWithKey(file, EMPTY_KEY)) {
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unused")
    public static Bitmap decodeFilePath(String filePath) {
        return decodeEncryptedFile(new File(filePath));
    }

    public static void logEncryptStart() {
        ToastUtils.showWarningText("开始加密文件");
    }

    public static void logEncryptDone() {
        ToastUtils.showWarningText("文件加密成功");
    }

    public static void encryptDefaultFrames() {
        cacheAssetBitmap("frames/k5_jz_05_o.png");
        AppContext.getMainHandler().post(() -> logEncryptDone());
    }

    @SuppressWarnings("unused")
    public static void onEmptyHook() {
    }

    /**
     * Closing the CipherOutputStream runs the cipher's final step, which writes the last padded
     * block, so the file is complete only after close.
     */
    public static void writeEncryptedBytes(byte[] bytes, File file) {
        OutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = AesCrypto.openEncryptFileWithKey(file, EMPTY_KEY);
            bufferedOutputStream.write(bytes);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
        } catch (Exception e) {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                    bufferedOutputStream.flush();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }

    public static void saveEncryptedBitmap(Bitmap bitmap, File file) {
        // The extension is compared case-sensitively. "png" gives PNG, while anything else,
        // including "jpg", "PNG" or no extension, gives JPEG, always at quality 100.
        String suffix = FileUtils.getFileExtension(file);
        Bitmap.CompressFormat compressFormat;
        if (suffix.equals("png")) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else {
            compressFormat = Bitmap.CompressFormat.JPEG;
        }
        writeEncryptedBytes(BitmapUtils.compressToBytes(bitmap, compressFormat, 100), file);
    }

    public static void compressAndSaveGlideImage(File srcFile, File destFile) {
        try {
            // submit().get() blocks the calling thread until Glide has decoded the source, and
            // Glide does not allow this wait on the main thread. Any failure is logged and nothing
            // is written.
            Bitmap bitmap = Glide.with(AppContext.getContext()).asBitmap().load(srcFile.getPath()).submit().get();
            saveEncryptedBitmap(bitmap, destFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
