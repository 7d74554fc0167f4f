/*
 * Holds a source bitmap, optionally scaled once at construction, and runs a DefaultBitmapFilter
 * over it, keeping the latest output in result for reading or saving as PNG. applyFilter has to
 * run before saveToFile or getResult, since result starts out null.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapProcessor {
    public final Bitmap source;
    public Bitmap result;
    public final BitmapFilter filter;

    public final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(CPU_COUNT);

    public BitmapProcessor(Bitmap original) {
        source = original;
        filter = new DefaultBitmapFilter();
    }

    public BitmapProcessor(Bitmap original, float scale) {
        Bitmap scaledBitmap;
        try {
            final Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Scaling is uniform with bitmap filtering on; when memory runs out, source keeps the
            // original size, which only its dimensions reveal.
            scaledBitmap = Bitmap.createBitmap(original, 0, 0,
                    original.getWidth(), original.getHeight(), matrix, true);
        } catch (OutOfMemoryError error) {
            // keep the unscaled bitmap when there is not enough memory
            scaledBitmap = original;
        }
        source = scaledBitmap;
        filter = new DefaultBitmapFilter();
    }

    public Bitmap getSource() {
        return source;
    }

    public Bitmap applyFilter(final int scale) {
        // The int scale widens to the float the filter takes.
        result = filter.apply(source, scale);
        return result;
    }

    public void saveToFile(final String filename) {
        try (final FileOutputStream out = new FileOutputStream(filename)) {
            // PNG is lossless, so Android ignores the 90 quality here; with result still null the
            // NullPointerException is caught and only printed.
            result.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap getResult() {
        return result;
    }
}
