/*
 * Drives ImageViewTouch with hand-made MotionEvents to check double-tap zoom, drag panning with
 * flick momentum, snapping back inside the scale limits, and turning scaling off. send hands each
 * event straight to onTouchEvent, so the view never has to be attached to a window. doubleTap and
 * drag build event sequences on top of send, then advance the paused looper clock by 600 ms so any
 * zoom or fling animation finishes. viewWith lays out a bare 400 x 400 view by hand. The first
 * test instead opens the save-and-share activity on a PNG it writes itself and waits for the
 * picture to load.
 */
package com.dalvevel.cloudbrushcore.ui.imagezoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.seldalia.cloudbrush3.camera.PicSaveAndShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import host.Screens;

/** CORE-20: double-tap zoom, panning and the zoom limits of ImageViewTouch. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewTouchTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void send(View v, long down, long at, int action, float x, float y) {
        // The event is recycled after dispatch, so the view must not keep a reference to it.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    private static void doubleTap(ImageViewTouch v, float x, float y) {
        // Times are based on uptimeMillis because gesture detection compares event times. The
        // second down comes 150 ms after the first, which keeps the pair within the platform's
        // double-tap window.
        long t = SystemClock.uptimeMillis();
        send(v, t, t, MotionEvent.ACTION_DOWN, x, y);
        send(v, t, t + 50, MotionEvent.ACTION_UP, x, y);
        send(v, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        send(v, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
        // idleFor advances the paused main looper's clock, which lets the zoom animation run to
        // its end before the test checks the scale.
        idle(600);
    }

    /** Five moves stepMs apart, then the finger lifts. */
    private static void drag(ImageViewTouch v, float fromX, float toX, float y, long stepMs) {
        long t = SystemClock.uptimeMillis();
        send(v, t, t, MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 1; i <= 5; i++) {
            // The x positions step evenly toward toX; for 100 to 300 they are 140, 180, 220, 260
            // and 300. stepMs sets the speed: 100 ms steps make a slow drag, 10 ms steps make a
            // flick.
            send(v, t, t + stepMs * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y);
        }
        // The finger lifts at the last move's x, so the lift adds no distance, and the velocity
        // comes from the moves alone.
        send(v, t, t + stepMs * 6, MotionEvent.ACTION_UP, toX, y);
        idle(600);
    }

    /** A 400 x 400 view, not attached, showing a picture of the given size. */
    private static ImageViewTouch viewWith(int w, int h) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageViewTouch v = new ImageViewTouch(activity);
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // A view that is never attached gets no layout pass, so measure and layout run by hand
        // before the bitmap is set, and the fit is computed against 400 x 400.
        v.layout(0, 0, 400, 400);
        v.setImageBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        return v;
    }

    @Test
    public void doubleTapOnTheSaveScreenZoomsToTheLimitAndBack() throws Exception {
        // The activity loads its picture from a file path passed as an intent extra, so a real PNG
        // is written to the cache directory first.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "zoom.png");
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PicSaveAndShareActivity.class)
                .putExtra(PicSaveAndShareActivity.PARAM_FILE_PATH, f.getPath());
        PicSaveAndShareActivity screen = Robolectric.buildActivity(PicSaveAndShareActivity.class, start).setup().get();
        ImageViewTouch v = screen.imageView;
        // The picture loads asynchronously; this waits for a drawable to appear, with 10000 as the
        // limit.
        assertTrue("the picture arrives", Screens.waitUntil(() -> v.getDrawable() != null, 10000));
        assertEquals(1f, v.getScale(), 0.001f);
        assertTrue(v.getWidth() > 0);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;

        doubleTap(v, cx, cy);
        assertTrue(v.getMaxScale() > 1f);
        assertEquals(v.getMaxScale(), v.getScale(), 0.01f);
        RectF r = v.getBitmapRect();
        assertNotNull(r);
        // At the maximum scale the picture runs past both side edges of the view.
        assertTrue("the zoomed picture covers the view: " + r, r.left <= 0 && r.right >= v.getWidth());

        doubleTap(v, cx, cy);
        assertEquals(1f, v.getScale(), 0.01f);
    }

    @Test
    public void dragPansOnlyAZoomedPictureFlickAddsHalfAndNoEdgeGap() {
        ImageViewTouch v = viewWith(800, 800);
        drag(v, 100, 300, 200, 100);
        // An 800 x 800 picture fits the 400 x 400 view at scale 1 with its left edge at 0, and a
        // drag does not move a fitted picture.
        assertEquals("the fitted picture does not move", 0f, v.getBitmapRect().left, 0.5f);

        v.zoomTo(2f); // 800 x 800 on screen, left edge at -200
        assertEquals(-200f, v.getBitmapRect().left, 0.5f);
        drag(v, 100, 200, 200, 100); // slow: the picture follows the finger
        // A slow drag of +100 moves the left edge from -200 to -100.
        assertEquals(-100f, v.getBitmapRect().left, 1f);
        drag(v, 200, 140, 200, 10); // a flick: half the drag again on top
        // A flick of -60 moves the picture 60, plus half of that (30) again, so the left edge goes
        // from -100 to -190.
        assertEquals(-190f, v.getBitmapRect().left, 1f);
        drag(v, 100, 350, 200, 100);
        // A drag of +250 would put the left edge at +150, but it is held at 0.
        assertEquals("no gap at the left edge", 0f, v.getBitmapRect().left, 0.5f);
    }

    @Test
    public void liftingTheFingerBringsAScaleOutsideTheLimitsBack() {
        ImageViewTouch v = viewWith(800, 800);
        float max = v.getMaxScale();
        // postScale multiplies the current scale around the view centre, pushing it 10% past the
        // maximum; the short tap that follows triggers the snap back.
        v.postScale(max * 1.1f, 200, 200);
        long t = SystemClock.uptimeMillis();
        send(v, t, t, MotionEvent.ACTION_DOWN, 200, 200);
        send(v, t, t + 20, MotionEvent.ACTION_UP, 200, 200);
        idle(600);
        assertEquals(max, v.getScale(), 0.01f);

        v.zoomTo(1f);
        // Starting again from scale 1, scaling by 0.7 falls below the minimum, and lifting the
        // finger brings the scale up to getMinScale().
        v.postScale(0.7f, 200, 200);
        t = SystemClock.uptimeMillis();
        send(v, t, t, MotionEvent.ACTION_DOWN, 200, 200);
        send(v, t, t + 20, MotionEvent.ACTION_UP, 200, 200);
        idle(600);
        assertEquals(v.getMinScale(), v.getScale(), 0.01f);
    }

    @Test
    public void withScaleOffDoubleTapLeavesTheZoomButStillTellsTheListener() {
        ImageViewTouch v = viewWith(800, 800);
        int[] heard = {0};
        // The count is kept in a one-element array because a lambda cannot assign a local
        // variable.
        v.setDoubleTapListener(() -> heard[0]++);
        // With scaling off, the double tap must leave the scale at 1 but still call the listener
        // exactly once.
        v.setScaleEnabled(false);
        doubleTap(v, 200, 200);
        assertEquals(1f, v.getScale(), 0.001f);
        assertEquals(1, heard[0]);
    }
}
