/*
 * Checks the size arithmetic in BitmapUtils under Robolectric. The methods tested fit a bitmap
 * into a box while keeping its aspect ratio, choose a decode sample size from the requested sides,
 * pixel area or a memory budget, and read a JPEG's EXIF orientation as degrees. The sample-size
 * cases build their options by hand, so no image is decoded. Only the EXIF test writes a real
 * file, and it writes it into the per-test temporary folder.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** CORE-14: scaling, sample-size and EXIF math of BitmapUtils. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; the EXIF test also names a
     * file here that is never created.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static Bitmap bmp(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Sets just the fields a bounds-only decode reports, plus the preferred config that the memory
     * estimate reads; null is allowed for the config.
     */
    private static BitmapFactory.Options bounds(int w, int h, Bitmap.Config config) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = w;
        o.outHeight = h;
        o.inPreferredConfig = config;
        return o;
    }

    @Test
    public void scaleToPointFullFitsInsideKeepingAspect() {
        // With a 100x100 box the width limits: the factor is 100/400 = 0.25, so the height becomes
        // 300 * 0.25 = 75.
        Bitmap out = BitmapUtils.scaleToPointFull(bmp(400, 300), new Point(100, 100), false, false);
        assertEquals(100, out.getWidth());
        assertEquals(75, out.getHeight());
        // A null source yields null instead of throwing.
        assertNull(BitmapUtils.scaleToPointFull(null, new Point(1, 1), false, false));
    }

    @Test
    public void scaleToPointFullKeepIfSmallerReturnsACopy() {
        Bitmap src = bmp(50, 40);
        // The last flag keeps a source smaller than the box at its own size rather than enlarging
        // it.
        Bitmap out = BitmapUtils.scaleToPointFull(src, new Point(100, 100), false, true);
        // Even when nothing is scaled, the result is a separate Bitmap object from the source.
        assertNotSame(src, out);
        assertEquals(50, out.getWidth());
        assertEquals(40, out.getHeight());
    }

    @Test
    public void scaleToPointFullIgnoreOrientationTurnsTheBox() {
        // portrait 300x400 into a landscape 200x100 box: the box is used as 100x200
        Bitmap out = BitmapUtils.scaleToPointFull(bmp(300, 400), new Point(200, 100), true, false);
        // With the turned box the factor is min(100/300, 200/400) = 1/3, giving 100 x 133.33,
        // which is kept as 133.
        assertEquals(100, out.getWidth());
        assertEquals(133, out.getHeight());
        // Without the flag the box stays 200x100 and the height limits with 100/400 = 0.25, so the
        // result is 75x100.
        Bitmap plain = BitmapUtils.scaleToPointFull(bmp(300, 400), new Point(200, 100), false, false);
        assertEquals(75, plain.getWidth());
        assertEquals(100, plain.getHeight());
    }

    @Test
    public void calculateInSampleSizeBySidesAndByArea() {
        BitmapFactory.Options o = bounds(4000, 3000, Bitmap.Config.ARGB_8888);
        // By sides against 1000x1000, a sample of 2 still leaves 2000x1500, larger than the
        // request; a sample of 4 gives 1000x750.
        assertEquals(4, BitmapUtils.calculateInSampleSize(o, new Point(1000, 1000), false, false));
        // With the area flag the request is 1920 * 1080 = 2,073,600 pixels; a sample of 2 leaves
        // 3,000,000, still above that, and 4 leaves 750,000.
        assertEquals(4, BitmapUtils.calculateInSampleSize(o, new Point(1920, 1080), true, false));
    }

    @Test
    public void calculateInSampleSizeIgnoreOrientationSwapsTheRequest() {
        BitmapFactory.Options o = bounds(3000, 1500, Bitmap.Config.ARGB_8888);
        // Unswapped, the width ratio 3000/1000 = 3 needs a sample of 4 to bring the width down to
        // 750.
        assertEquals(4, BitmapUtils.calculateInSampleSize(o, new Point(1000, 3000), false, false));
        // Swapped, the request reads 3000x1000, so only the height of 1500 exceeds it and a sample
        // of 2 is enough.
        assertEquals(2, BitmapUtils.calculateInSampleSize(o, new Point(1000, 3000), false, true));
        // setSampleSizeForPoint writes the same value into the options
        assertEquals(2, BitmapUtils.setSampleSizeForPoint(new Point(1000, 3000), false, true, o).inSampleSize);
    }

    @Test
    public void calculateInSampleSizeByMemoryCountsBytesPerPixelOfTheConfig() {
        // ARGB_8888 is 4 bytes a pixel, so the image needs 48,000,000 bytes; that is 12,000,000 at
        // a sample of 2 and 3,000,000 at 4, the first that fits 6,000,000.
        assertEquals(4, BitmapUtils.calculateInSampleSizeByMemory(bounds(4000, 3000, Bitmap.Config.ARGB_8888), 6_000_000));
        // RGB_565 is 2 bytes a pixel, so the image needs 24,000,000 bytes; a sample of 2 gives
        // exactly 6,000,000, and a value equal to the budget is accepted.
        assertEquals(2, BitmapUtils.calculateInSampleSizeByMemory(bounds(4000, 3000, Bitmap.Config.RGB_565), 6_000_000));
    }

    /**
     * The limit equals the halved estimate exactly, so this also shows that reaching the limit
     * counts as fitting.
     */
    @Test
    public void calculateInSampleSizeBySizeHalvesUntilTheEstimateFits() {
        // 4000x3000 at 4 bytes is 48,000,000; half of each side gives 12,000,000
        assertEquals(2, BitmapUtils.calculateInSampleSizeBySize(bounds(4000, 3000, null), 12_000_000L));
    }

    /**
     * Native graphics lets compress write a real JPEG that ExifInterface can open and rewrite.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readExifRotationMapsTheOrientationTag() throws Exception {
        File jpg = tmp.newFile("r.jpg");
        Bitmap b = bmp(8, 8);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A freshly compressed JPEG has no orientation tag, and that reads as 0 degrees.
        assertEquals(0, BitmapUtils.readExifRotation(jpg.getPath()));

        ExifInterface exif = new ExifInterface(jpg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file in place, so the next read sees the new tag.
        exif.saveAttributes();
        assertEquals(90, BitmapUtils.readExifRotation(jpg.getPath()));

        // A path that does not exist also gives 0 rather than an exception.
        assertEquals(0, BitmapUtils.readExifRotation(new File(tmp.getRoot(), "missing.jpg").getPath()));
    }
}
