package app.geometry;

import android.graphics.Bitmap;
import android.graphics.Point;

import androidx.annotation.Nullable;

/**
 * Finds the four corners of the paper in a photo, in the order QuadCropView expects: top-left,
 * top-right, bottom-right, bottom-left. Plain Java: the bounding box of the pixels that differ from
 * the border colour, kept inside a 5 % margin; when nothing stands out, the 5 % inset rectangle.
 */
public final class CornerDetector {

    private static final float MARGIN = 0.05f;
    private static final int STEP_TARGET = 200;
    private static final int DIFF = 48;

    private CornerDetector() {
    }

    @Nullable
    public static Point[] detect(@Nullable Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int mx = (int) (w * MARGIN);
        int my = (int) (h * MARGIN);
        int left = mx, top = my, right = w - mx, bottom = h - my;

        int step = Math.max(1, Math.max(w, h) / STEP_TARGET);
        int border = borderLuminance(bitmap, step);
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (int y = my; y < h - my; y += step) {
            for (int x = mx; x < w - mx; x += step) {
                if (Math.abs(luminance(bitmap.getPixel(x, y)) - border) > DIFF) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        // Use the found box only when it is a real region, not a few scattered pixels.
        if (maxX - minX > w / 5 && maxY - minY > h / 5) {
            left = minX;
            top = minY;
            right = maxX;
            bottom = maxY;
        }
        return new Point[]{
                new Point(left, top),
                new Point(right, top),
                new Point(right, bottom),
                new Point(left, bottom),
        };
    }

    private static int borderLuminance(Bitmap bitmap, int step) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        long sum = 0;
        int n = 0;
        for (int x = 0; x < w; x += step) {
            sum += luminance(bitmap.getPixel(x, 0)) + luminance(bitmap.getPixel(x, h - 1));
            n += 2;
        }
        for (int y = 0; y < h; y += step) {
            sum += luminance(bitmap.getPixel(0, y)) + luminance(bitmap.getPixel(w - 1, y));
            n += 2;
        }
        return n == 0 ? 255 : (int) (sum / n);
    }

    private static int luminance(int c) {
        return (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
    }
}
