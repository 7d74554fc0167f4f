/*
 * Turns double taps into stepped zooms and single taps into photo or view tap callbacks on a
 * PhotoViewAttacher, which setAttacher can replace; with no attacher set, the tap handlers return
 * false.
 */
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 辅助实现手势操作
 */
public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener {
    public PhotoViewAttacher attacher;

    public PhotoGestureListener(PhotoViewAttacher attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    /**
     * Below medium zooms to medium, below maximum zooms to maximum, otherwise back to minimum,
     * animated about the tap; with defaults 1.0, 1.75 and 3.0, scale 1.2 goes to 1.75 and 3.0 goes
     * to 1.0.
     */
    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (attacher == null)
            return false;

        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            if (scale < attacher.getMediumScale()) {
                attacher.zoomTo(attacher.getMediumScale(), x, y,true);
            } else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
                attacher.zoomTo(attacher.getMaximumScale(), x, y,true);
            } else {
                attacher.zoomTo(attacher.getMinimumScale(), x, y,true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Wait for the confirmed onDoubleTap() instead
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (attacher == null)
            return false;

        ImageView imageView = attacher.getImageView();

        if (null != attacher.getOnPhotoTapListener()) {
            final RectF displayRect = attacher.getDisplayRect();

            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {
                    // Tap as a fraction of the displayed rectangle: left 100, width 400 and x 300
                    // give (300 - 100) / 400 = 0.5.
                    float xResult = (x - displayRect.left)
                            / displayRect.width();
                    float yResult = (y - displayRect.top)
                            / displayRect.height();

                    attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult,
                            yResult);
                    // A tap on the photo is consumed here and never reaches the view tap listener.
                    return true;
                }
            }
        }

        // Reached with no photo listener, no display rectangle, or a tap outside the photo; the
        // method returns false either way.
        if (null != attacher.getOnViewTapListener()) {
            attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }

        return false;
    }
}
