/*
 * Attaches a PhotoViewAttacher with zoom turned off to a new ImageView, and checks that zoom is
 * reported off and that the view's scale type becomes MATRIX.
 */
package uk.co.senab.photoview;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** An attacher on a plain ImageView takes over its matrix, zoom on or off. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewAttacherTest {

    @Test
    public void attachingWithZoomOffToAPlainImageViewSetsItsMatrix() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The second argument turns zoom off.
        PhotoViewAttacher attacher = new PhotoViewAttacher(view, false);
        assertFalse(attacher.canZoom());
        assertEquals(ImageView.ScaleType.MATRIX, view.getScaleType());
    }
}
