/*
 * Encodes text as a QR code with ZXing, then paints each cell of the resulting bit matrix into an
 * ARGB bitmap of the requested size in two colours chosen by the caller. Bad input or an encoding
 * failure gives null, with the failure logged.
 */
package app.util;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code bitmaps through ZXing.
 */
public final class QrCodeUtils {

    private QrCodeUtils() {
    }

    /** A width x height QR code of text in foreground/background colours; null for empty text or on failure. */
    @Nullable
    public static Bitmap generateQrCode(String text, int width, int height, int foreground, int background) {
        // Empty text or a non-positive size returns null without calling the encoder.
        if (text == null || text.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        // One module of quiet zone instead of ZXing's wider default, so the code fills more of the
        // bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // Row-major layout: pixel (x, y) sits at y * width + x, so (3, 2) in a
                    // 100-wide code is index 203, which matches setPixels reading with stride
                    // width.
                    pixels[offset + x] = matrix.get(x, y) ? foreground : background;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            AppLog.logError("QrCodeUtils", e.getMessage());
            return null;
        }
    }
}
