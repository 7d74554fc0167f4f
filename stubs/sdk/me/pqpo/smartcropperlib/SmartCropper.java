// Stand-in for SmartCropper (me.pqpo:smartcropper), whose crop is JNI/OpenCV code that cannot
// load on the JVM. Same call, done in Java: a perspective warp of the quad to a rectangle.
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public class SmartCropper {

    /**
     * Cuts the quad (TL, TR, BR, BL) out of the bitmap and straightens it. The output width is the
     * longer of the top and bottom edges, the height the longer of the left and right edges.
     */
    public static Bitmap crop(Bitmap srcBmp, Point[] cropPoints) {
        if (srcBmp == null || cropPoints == null || cropPoints.length != 4) {
            return null;
        }
        Point tl = cropPoints[0], tr = cropPoints[1], br = cropPoints[2], bl = cropPoints[3];
        int w = (int) Math.round(Math.max(dist(tl, tr), dist(bl, br)));
        int h = (int) Math.round(Math.max(dist(tl, bl), dist(tr, br)));
        if (w <= 0 || h <= 0) {
            return null;
        }
        float[] src = {tl.x, tl.y, tr.x, tr.y, br.x, br.y, bl.x, bl.y};
        float[] dst = {0, 0, w, 0, w, h, 0, h};
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(srcBmp, matrix, paint);
        return out;
    }

    private static double dist(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
