/*
 * Zoomable image view that overlays four draggable handles on the bitmap. The handles are kept in
 * bitmap pixels in mImagePoints and drawn through the image matrix. Each draw stores their screen
 * positions in mScreenPoints, which the next ACTION_DOWN hit-tests. While a handle is dragged, the
 * view keeps every touch event, clamps the handle to the bitmap, draws a magnifier lens and calls
 * the PointMovingListener; otherwise touches go to the zoom base class.
 */
package com.dalvevel.cloudbrushcore.ui.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;
import com.dalvevel.cloudbrushcore.ui.imagezoom.graphics.BitmapHolderDrawable;

public class FPImageView extends ImageViewTouch {

    private final float mDensity;
    /**
     * Handle positions on screen as x,y pairs, measured inside the padding; only drawPoints
     * refreshes them.
     */
    private float[] mScreenPoints = new float[8];
    /**
     * Four handles in bitmap pixels as x0,y0 to x3,y3, or null with no image, in which case touch
     * handling is skipped.
     */
    private float[] mImagePoints;

    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Finger-to-handle offset in bitmap pixels, fixed at grab time so the handle moves with the
     * finger instead of jumping under it.
     */
    private float mTouchOffsetX;
    private float mTouchOffsetY;

    /**
     * Index 0 to 3 of the handle being dragged, or -1 when none; it switches on both the lens and
     * event capture.
     */
    private int mActivePointIndex = -1;

    private int mPointRadius;

    /**
     * Despite the name, holds the top-left origin of the lens box drawn by drawMagnifier.
     */
    private float[] mMagnifierCenter = new float[2];

    private int mMagnifierRadius;

    private float mMagnifierScale = 2.5f;

    private int mPointColor = 0xffFF00FF;

    private int mMagnifierBorderColor = 0xff141617;

    private int mBorderWidth;

    private Paint mPaint = new Paint();

    private PointMovingListener mPointMovingListener;

    public FPImageView(Context context) {
        this(context, null);
    }

    public FPImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FPImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
        mDensity = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp converted to pixels: at density 2 the handle radius is 24 px, the lens
        // radius 88 px and the border 4 px.
        mPointRadius = (int) (12 * mDensity);
        mMagnifierRadius = (int) (44 * mDensity);
        mBorderWidth = (int) (2 * mDensity);
    }

    private void updateMagnifierCenter() {
        mMagnifierCenter[0] = mBorderWidth;
        mMagnifierCenter[1] = mBorderWidth;
        if (mActivePointIndex == -1) {
            return;
        }
        // The lens sits 44 dp above the finger, its x sliding across the width with the finger: at
        // density 2 and width 1080, a touch at (540, 1000) gives x = 20 + 0.5 * 864 = 452 and y =
        // 1000 - 176 - 88 = 736.
        float x = 10 * mDensity + mLastTouchX / getWidth() * (getWidth() - mMagnifierRadius * 2 - mDensity * 20);
        float y = mLastTouchY - mMagnifierRadius * 2 - 44 * mDensity;
        // Within 264 px of the top (at density 2) the lens is pinned to the top and set beside the
        // finger instead: to its left when the finger is past x 864, otherwise to its right,
        // clamped to the width.
        if (mLastTouchY <= mMagnifierRadius * 2 + 44 * mDensity) {
            y = mBorderWidth;
            if (mLastTouchX > getWidth() - mMagnifierRadius * 2 - 20 * mDensity) {
                x = mLastTouchX - mMagnifierRadius * 2 - 44 * mDensity;
            } else {
                x = Math.min(mLastTouchX + 44 * mDensity, getWidth() - mMagnifierRadius * 2 - mBorderWidth * 2);
            }
        }
        mMagnifierCenter[0] = x;
        mMagnifierCenter[1] = y;
    }


    private void drawPoints(Canvas canvas) {
        mPaint.setColor(mPointColor);
        mPaint.setAlpha(178);
        mPaint.setStyle(Paint.Style.FILL);
        Matrix matrix = getImageViewMatrix();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // Also refreshes mScreenPoints, so touch hit tests always use the layout of the last draw.
        matrix.mapPoints(mScreenPoints, mImagePoints);

        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(paddingLeft + mScreenPoints[i * 2],
                    paddingTop + mScreenPoints[i * 2 + 1],
                    mPointRadius, mPaint);
        }
    }

    private void drawMagnifier(Canvas canvas) {
        Bitmap bitmap = getDrawable().getBitmap();
        float[] positions = getCurrentMovingPointCenter();
        // Half-size of the source square in bitmap pixels: the lens radius divided by getScale of
        // the image matrix and by mMagnifierScale, so at scale 1 and density 2 it is 88 / 2.5 =
        // 35.2, a 70 px square around the handle.
        float radius = mMagnifierRadius / getScale(getImageMatrix()) / mMagnifierScale;
        int left = (int) (positions[0] - radius);
        int top = (int) (positions[1] - radius);
        Rect rect = new Rect(left, top, (int) (left + radius * 2), (int) (top + radius * 2));
        updateMagnifierCenter();
        float x = mMagnifierCenter[0];
        float y = mMagnifierCenter[1];
        RectF rectF =
                new RectF(x - mBorderWidth, y - mBorderWidth,
                        x + mBorderWidth * 2 + mMagnifierRadius * 2,
                        y + mBorderWidth * 2 + mMagnifierRadius * 2);
        float centerX = rectF.centerX();
        float centerY = rectF.centerY();
        mPaint.setAlpha(255);
        // The outer ring uses the handle colour left on mPaint by drawPoints, so this must run
        // after it; the border disc and the clipped bitmap are drawn on top.
        canvas.drawOval(rectF, mPaint);
        mPaint.setColor(mMagnifierBorderColor);
        canvas.drawCircle(centerX, centerY, mMagnifierRadius, mPaint);
        Path path = new Path();
        path.addCircle(centerX, centerY, mMagnifierRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        // Destination pixels per source pixel. Where the source square runs past the bitmap it is
        // trimmed, and that destination side moves by the trimmed amount times scale so the
        // remaining pixels stay aligned; only one side per axis is adjusted.
        float scale = rectF.width() / rect.width();
        if (rect.left < 0) {
            rectF.left -= rect.left * scale;
            rect.left = 0;
        } else if (rect.right > getDrawable().getIntrinsicWidth()) {
            rectF.right -= (rect.right - getDrawable().getIntrinsicWidth()) * scale;
            rect.right = getDrawable().getIntrinsicWidth();
        }
        if (rect.top < 0) {
            rectF.top -= rect.top * scale;
            rect.top = 0;
        } else if (rect.bottom > getDrawable().getIntrinsicHeight()) {
            rectF.bottom -= (rect.bottom - getDrawable().getIntrinsicHeight()) * scale;
            rect.bottom = getDrawable().getIntrinsicHeight();
        }
        canvas.drawBitmap(bitmap, rect, rectF, mPaint);
        mPaint.setColor(mPointColor);
        canvas.drawCircle(centerX, centerY, mBorderWidth, mPaint);
        canvas.restore();
    }

    private boolean isNearPoint(float touchX, float touchY,
                                float pointX, float pointY) {
        // The hit radius is twice the drawn radius, 48 px at density 2.
        return Math.sqrt(Math.pow(pointX - touchX, 2) +
                Math.pow(pointY - touchY, 2)) < mPointRadius * 2;
    }

    /**
     * Reverse of the drawPoints mapping: removes padding, then applies the inverted image matrix.
     */
    private float[] mapScreenToImage(float screenX, float screenY) {
        Matrix screenToImageMatrix = getImageViewMatrix();
        Matrix inverse = new Matrix();
        screenToImageMatrix.invert(inverse);
        float[] screenPoint = new float[]{
                screenX - getPaddingLeft(),
                screenY - getPaddingTop()
        };
        inverse.mapPoints(screenPoint);
        return screenPoint;
    }

    private void moveActivePoint(float[] imagePoint) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        setClampedPoint(mImagePoints, mActivePointIndex, imagePoint[0] - mTouchOffsetX, imagePoint[1] -
                mTouchOffsetY, intrinsicWidth, intrinsicHeight);
        invalidate();
    }

    /**
     * Clamps each coordinate into 0..max: with a 1000 px wide bitmap, x = -5 becomes 0 and x =
     * 1200 becomes 1000.
     */
    private void setClampedPoint(float[] points, int index, float x,
                                 float y, float maxX, float maxY) {
        points[index * 2] = x;
        points[index * 2 + 1] = y;
        if (points[index * 2] < 0) {
            points[index * 2] = 0;
        } else if (points[index * 2] > maxX) {
            points[index * 2] = maxX;
        }
        if (points[index * 2 + 1] < 0) {
            points[index * 2 + 1] = 0;
        } else if (points[index * 2 + 1] > maxY) {
            points[index * 2 + 1] = maxY;
        }
    }

    private float[] getCurrentMovingPointCenter() {
        if (mActivePointIndex == -1) {
            return new float[]{0, 0};
        }
        return new float[]{
                mImagePoints[mActivePointIndex * 2],
                mImagePoints[mActivePointIndex * 2 + 1]
        };
    }

    public void initImagePoints(Bitmap bitmap) {
        if (null == bitmap) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Handles start on the bitmap corners, clockwise from top-left; a null bitmap leaves the
        // previous points.
        mImagePoints = new float[]{
                0, 0,
                w, 0,
                w, h,
                0, h,
        };
    }

    @Nullable
    public Point[] getCurrentImagePoints() {
        if (mImagePoints == null) {
            return null;
        }
        Point[] imagePoints = new Point[4];
        for (int i = 0; i < 4; i++) {
            // Coordinates are truncated toward zero by the int cast.
            imagePoints[i] =
                    new Point(
                            (int) mImagePoints[i * 2],
                            (int) mImagePoints[i * 2 + 1]);
        }
        return imagePoints;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        drawPoints(canvas);
        if (mActivePointIndex == -1) {
            return;
        }
        drawMagnifier(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mImagePoints != null) {
            // Masking drops the pointer index, so only the primary action codes below match.
            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (mActivePointIndex != -1) {
                        return true;
                    }
                    float x = e.getX() - getPaddingLeft();
                    float y = e.getY() - getPaddingTop();
                    // The loop does not stop at a match, so when handles overlap the highest index
                    // wins.
                    for (int i = 0; i < 4; i++) {
                        if (isNearPoint(x, y, mScreenPoints[i * 2],
                                mScreenPoints[i * 2 + 1])) {
                            mLastTouchX = e.getX();
                            mLastTouchY = e.getY();
                            float[] imagePoint = mapScreenToImage(mLastTouchX, mLastTouchY);
                            mActivePointIndex = i;
                            mTouchOffsetX = imagePoint[0] - mImagePoints[i * 2];
                            mTouchOffsetY = imagePoint[1] - mImagePoints[i * 2 + 1];
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mActivePointIndex != -1) {
                        float[] touchedPoint = mapScreenToImage(e.getX(), e.getY());
                        moveActivePoint(touchedPoint);
                        mLastTouchX = e.getX();
                        mLastTouchY = e.getY();
                        if (mPointMovingListener != null) {
                            mPointMovingListener.onPointMoving();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mActivePointIndex != -1) {
                        mActivePointIndex = -1;
                        invalidate();
                    }
                    break;
            }
        }

        // While a handle is held every event is consumed here, keeping the base class from panning
        // or zooming during the drag.
        if (mActivePointIndex != -1) {
            return true;
        } else {
            return super.onTouchEvent(e);
        }
    }

    @Override
    public void onDrawableChanged(@Nullable BitmapHolderDrawable draw) {
        if (draw != null) {
            Bitmap bitmap = draw.getBitmap();
            initImagePoints(bitmap);
        } else {
            mImagePoints = null;
        }
        super.onDrawableChanged(draw);
    }

    public void setCurrentImagePoints(@Nullable Point[] imagePoints) {
        if (imagePoints == null || imagePoints.length != 4) {
            // A null or wrong-length array resets the handles to the full image.
            initImagePoints(getImageBitmap());
            invalidate();
            return;
        }
        float[] points = new float[8];
        for (int i = 0; i < 4; i++) {
            points[i * 2] = imagePoints[i].x;
            points[i * 2 + 1] = imagePoints[i].y;
        }
        setCurrentImagePointsPos(points);
    }

    /**
     * Needs at least eight values. They are clamped in place and the array itself becomes
     * mImagePoints, so later drags write into the caller's array. Nothing changes without a
     * drawable.
     */
    public void setCurrentImagePointsPos(float[] points) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        for (int i = 0; i < 4; i++) {
            setClampedPoint(
                    points,
                    i,
                    points[i * 2],
                    points[i * 2 + 1],
                    intrinsicWidth,
                    intrinsicHeight);
        }
        mImagePoints = points;
        invalidate();
    }

    public void setOnPointMovingListener(PointMovingListener l) {
        mPointMovingListener = l;
    }

    public interface PointMovingListener {
        void onPointMoving();
    }

}
