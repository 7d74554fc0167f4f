package app.util;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Generates and saves color lookup-table (LUT) images laid out as an 8x8 grid of 64x64 blocks.
 */
public final class ColorLut {

    /**
     * Generates the 512x512 internal-format 2D color LUT.
     * @return the corresponding bitmap
     */
    public static Bitmap createColorLut() {
        // sqrt(63) truncates to 7, so lutSize is 8: an 8x8 grid of blocks gives 64 blue levels,
        // and each block is 64x64 for 64 red and 64 green levels.
        final int lutSize = (int)Math.sqrt(63) + 1;
        final int blockWidth = lutSize * lutSize;
        final int blockHeight = lutSize * lutSize;
        // 64 * 8 = 512 pixels per side.
        final Bitmap bitmap = Bitmap.createBitmap(blockWidth * lutSize, blockHeight * lutSize, Bitmap.Config.ARGB_8888);
        // Maps level indices 0..63 onto 0..255: 255/63 ≈ 4.048, so index 1 gives 4 and index 63
        // gives 255.
        float scaleFactor = 255f / (lutSize * lutSize - 1);

        // Each of the 8x8 blocks holds one blue level; red grows along x and green along y inside a block
        for (int by = 0; by < lutSize; ++by) { // block rows: blue level in steps of 8
            for (int bx = 0; bx < lutSize; ++bx) { // block columns: blue level in steps of 1
                for (int y = 0; y < blockHeight; ++y) { // rows: green component
                    for (int x = 0; x < blockWidth; ++x) { // columns: red component
                        // Define R, G and B values between 0 and 255
                        int red = (int)(x * scaleFactor + 0.5);
                        int green = (int)(y * scaleFactor + 0.5);
                        // The blue index runs 0..63 across blocks in row-major order, e.g. block
                        // bx=3, by=2 is index 19, which gives blue 77.
                        int blue = (int)((by * lutSize + bx) * scaleFactor + 0.5);
                        // Set pixel color in LUT with full opacity
                        int color = 0xff000000 | (red << 16) | (green << 8) | blue;
                        bitmap.setPixel(bx * blockWidth + x, by * blockHeight + y, color);
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Saves the lookup-table (LUT) file to the specified path.
     * @param file the file specifying the path to create
     */
    @SuppressWarnings("unused")
    public static void saveColorLut(File file) {
        // Builds a fresh bitmap on every call.
        Bitmap bitmap = createColorLut();
        FileHelper.saveBitmapToFile(bitmap, file, 100);
    }
};
