/*
 * Lays out a WImagePan at a fixed 1000x500, gives it a 500x500 bitmap and checks the geometry it
 * derives. fitMatrix holds the fit of the picture into the view and userMatrix holds the zoom and
 * pan added on top. getRenderRect says where the picture lands on screen and getDisplayRect which
 * part of the picture is visible. Gestures are fed as MotionEvents while the test advances the
 * Robolectric clock by hand, so double taps and the zoom animation run in test time.
 */
package com.dalvevel.cloudbrushcore.components.WPanView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * CORE-19: the pan/zoom page view. A 500 x 500 picture in a 1000 x 500 view. The gesture and
 * animation packages are instrumented so that their System.currentTimeMillis() follows
 * Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"panzoom", "gesture"})
public class WImagePanTest {

    private WImagePan pan;
    private Bitmap picture;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pan = new WImagePan(activity);
        FrameLayout parent = new FrameLayout(activity);
        // Measuring and laying out the parent by hand gives the view its size without attaching it
        // to a window.
        parent.addView(pan, new FrameLayout.LayoutParams(1000, 500));
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 500);
        picture = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        // Setting the bitmap on the inner image view is enough for the pan view to take it up and
        // fit it, as the first assertion shows.
        pan.imageView.setImageBitmap(picture);
    }

    // Allows half a pixel of error in each field and uses the rect's toString as the failure
    // message.
    private void assertRect(float x, float y, float w, float h, WPV_Rect r) {
        String s = r.toString();
        assertEquals(s, x, r.x, 0.5f);
        assertEquals(s, y, r.y, 0.5f);
        assertEquals(s, w, r.width, 0.5f);
        assertEquals(s, h, r.height, 0.5f);
    }

    private void idle(long ms) {
        // Advances the main looper's clock and runs whatever falls due; SystemClock.uptimeMillis
        // moves with it for the next events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int action, long down, float x, float y) {
        // Each event keeps the down time of its gesture and takes the current clock as its event
        // time.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        pan.dispatchTouchEvent(e);
        e.recycle();
    }

    private void doubleTap(float x, float y) {
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            touch(MotionEvent.ACTION_DOWN, down, x, y);
            // Each tap is pressed for 40 ms, with 60 ms before the next one.
            idle(40);
            touch(MotionEvent.ACTION_UP, down, x, y);
            idle(60);
        }
        idle(400); // the 280 ms zoom animation
    }

    @Test
    public void pictureIsFittedAndDoubleTapZoomsInStepsAndBack() {
        assertSame(picture, pan.bitmap);
        // At the fit the height limits (500/500 = 1), and the 500-wide picture is centred with
        // (1000 - 500) / 2 = 250 on the left.
        assertRect(250, 0, 500, 500, pan.getRenderRect());

        doubleTap(500, 250); // to the scale that covers the view: 2
        assertEquals(2f, pan.userMatrix.scaleX, 0.01f);
        // At scale 2 the picture is 1000x1000 and, zoomed about the view centre, overflows by 250
        // above and below.
        assertRect(0, -250, 1000, 1000, pan.getRenderRect());
        // The part of the picture on screen, through the inverted matrix.
        assertRect(0, 125, 500, 250, pan.getDisplayRect());

        doubleTap(500, 250); // 1.6 times that
        // The second step is 2 * 1.6 = 3.2.
        assertEquals(3.2f, pan.userMatrix.scaleX, 0.01f);

        doubleTap(500, 250); // back to the fit
        assertEquals(1f, pan.userMatrix.scaleX, 0.01f);
        assertRect(250, 0, 500, 500, pan.getRenderRect());
    }

    @Test
    public void panningKeepsThePictureOverTheViewAndCentresASmallerOne() {
        // At the fit the picture fills the view's height and is narrower than its width, so the
        // pan has no effect: it stays centred with y at 0.
        pan.translateBy(100, 50);
        assertRect(250, 0, 500, 500, pan.getRenderRect());

        pan.scaleBy(2, 500, 250);
        // x and y at 0 are as far right and down as the 1000x1000 picture can go while it still
        // covers the view.
        pan.translateBy(300, 400);
        assertRect(0, 0, 1000, 1000, pan.getRenderRect());
        pan.translateBy(-5000, -5000);
        // At the other limit x stays 0 because the width equals the view's, and y stops at 500 -
        // 1000 = -500.
        assertRect(0, -500, 1000, 1000, pan.getRenderRect());
    }

    @Test
    public void zoomIsHeldBetweenFourFifthsOfTheFitAndThreeTimesTheCover() {
        // The zoom is capped at 3 times the cover scale of 2, which is 6.
        pan.scaleBy(10, 500, 250);
        assertEquals(6f, pan.userMatrix.scaleX, 0.01f);
        pan.scaleBy(0.01f, 500, 250);
        // The zoom is floored at 0.8 of the fit scale of 1.
        assertEquals(0.8f, pan.userMatrix.scaleX, 0.01f);
        // At 0.8 the picture is 400x400 and centred: (1000 - 400) / 2 = 300 and (500 - 400) / 2 =
        // 50.
        assertRect(300, 50, 400, 400, pan.getRenderRect());

        // A new picture of another shape is fitted afresh.
        pan.imageView.setImageBitmap(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
        assertEquals(200f, pan.getImageSize().width, 0f);
        // The new fit is min(1000/200, 500/400) = 1.25, so the height limits.
        assertEquals(1.25f, pan.fitMatrix.scaleX, 0.001f);
    }
}
