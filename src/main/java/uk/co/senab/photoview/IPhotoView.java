/*
 * Declares the contract for a zoomable photo view: three scale levels with defaults 1.0, 1.75 and
 * 3.0, a default zoom animation length, the display matrix and rectangle, rotation, and hooks for
 * long-click, tap, double-tap, matrix-change and scale-change listeners. Deprecated min, mid and
 * max accessors sit beside the minimum, medium and maximum ones.
 */
package uk.co.senab.photoview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;

public interface IPhotoView {
    float DEFAULT_MAX_SCALE = 3.0f;
    float DEFAULT_MID_SCALE = 1.75f;
    float DEFAULT_MIN_SCALE = 1.0f;
    /**
     * Default zoom animation length in milliseconds.
     */
    int DEFAULT_ZOOM_DURATION = 200;

    boolean canZoom();

    void setAllowParentInterceptOnEdge(boolean allowParentIntercept);

    @Deprecated
    void setMinScale(float minScale);

    @Deprecated
    float getMinScale();

    float getMinimumScale();

    @Deprecated
    void setMidScale(float midScale);

    @Deprecated
    float getMidScale();

    float getMediumScale();

    @Deprecated
    void setMaxScale(float maxScale);

    @Deprecated
    float getMaxScale();

    float getMaximumScale();

    float getScale();

    ImageView.ScaleType getScaleType();

    Matrix getDisplayMatrix();

    boolean setDisplayMatrix(Matrix finalRectangle);

    RectF getDisplayRect();

    Bitmap getVisibleRectangleBitmap();

    void setMinimumScale(float minimumScale);

    void setMediumScale(float mediumScale);

    void setMaximumScale(float maximumScale);

    /**
     * Sets all three levels in one call; PhotoGestureListener steps a double tap through them from
     * minimum to medium to maximum and back to minimum.
     */
    void setScaleLevels(float minimumScale, float mediumScale, float maximumScale);

    void setOnLongClickListener(View.OnLongClickListener listener);

    void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangeListener listener);

    /**
     * As PhotoGestureListener reports them, a photo tap gives the position as fractions from 0 to
     * 1 of the displayed image's width and height, while a view tap gives raw view coordinates.
     */
    void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);

    PhotoViewAttacher.OnPhotoTapListener getOnPhotoTapListener();

    void setOnScaleChangeListener(PhotoViewAttacher.OnScaleChangeListener onScaleChangeListener);

    void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener);

    PhotoViewAttacher.OnViewTapListener getOnViewTapListener();

    void setRotationTo(float rotationDegree);

    void setRotationBy(float rotationDegree);

    void setZoomable(boolean zoomable);

    void setScale(float scale);

    void zoomTo(float scale, boolean animate);

    /**
     * PhotoGestureListener calls this form on its attacher with the tap position as the focal
     * point and animation on.
     */
    void zoomTo(float scale, float focalX, float focalY, boolean animate);

    void setScaleType(ImageView.ScaleType scaleType);

    void setZoomTransitionDuration(int milliseconds);

    IPhotoView getIPhotoViewImplementation();

    void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener);


    void setPhotoViewRotation(float degree);
}
