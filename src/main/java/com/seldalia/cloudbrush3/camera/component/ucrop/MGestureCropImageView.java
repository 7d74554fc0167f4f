/*
 * Holds one decoded bitmap and one Matrix that maps bitmap pixels to view pixels. Drags, pinch
 * zooms and postRotate calls all post onto that matrix, and applyMatrix gives the ImageView a copy
 * after each change. The frame arrives from outside through setCropRect, and
 * setImageToWrapCropBounds, run when each touch ends, zooms and shifts the matrix until the frame
 * lies wholly on the picture. cropAndSaveImage inverts the same chain to draw the framed region of
 * the file at file resolution. Loading, scale, rotation and ratio changes go to the optional
 * listeners.
 */
package com.seldalia.cloudbrush3.camera.component.ucrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.File;
import java.io.FileOutputStream;

import transform.TransformHost;

/**
 * The picture under the crop frame. It is moved, zoomed and turned through an image matrix; the
 * crop maps the frame back through that matrix and writes the region to the output file.
 */
public class MGestureCropImageView extends AppCompatImageView {

    public interface OnAspectRatioListener {
        void onAspectRatio(float ratio);
    }

    /**
     * Bitmap-to-view transform, edited in place by every gesture; applyMatrix passes the view a
     * new copy after each edit.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * Frame in view coordinates as last given to setCropRect; empty until then, and while empty
     * several methods fall back to the whole view or do nothing.
     */
    private final RectF cropRect = new RectF();
    @Nullable
    private Bitmap bitmap;
    @Nullable
    private String imageInputPath;
    @Nullable
    private Uri outputUri;
    @Nullable
    private TransformHost.TransformListener transformListener;
    @Nullable
    private OnAspectRatioListener aspectRatioListener;
    @Nullable
    private Runnable touchStartListener;
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;
    /**
     * Running sum of every postRotate call, not reduced modulo 360; setImageBitmap resets it to 0
     * and minCoverScale reads it.
     */
    private float currentAngle;
    /**
     * 0 stands for the picture's own ratio.
     */
    private float targetAspectRatio;
    /**
     * Pointer position of the previous event, so each ACTION_MOVE pans by the delta since then.
     */
    private float lastX, lastY;
    private final ScaleGestureDetector scaleDetector;

    public MGestureCropImageView(Context context) {
        this(context, null);
    }

    public MGestureCropImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // Pinch zoom posts the detector's factor for each event around the fingers' focus point;
        // returning false while scaling is disabled leaves the matrix untouched.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleEnabled) return false;
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    // ---- loading ----

    /** Reads the picture from the input file; the crop will be written to the output file. */
    public void loadImage(Uri input, Uri output, int maxWidth, int maxHeight) {
        if (transformListener != null) transformListener.onLoadStart();
        imageInputPath = input.getPath();
        outputUri = output;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // First pass fills only outWidth and outHeight, without decoding pixels.
        opts.inJustDecodeBounds = true;
        if (imageInputPath != null) BitmapFactory.decodeFile(imageInputPath, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Doubles the sample size until both decoded sides fit; e.g. a 4000x3000 file with limits
        // 1080x1920 goes 1, then 2 (2000 is over 1080), then 4 (1000x750) and stops. A limit of 0
        // or less decodes at full size.
        while (maxWidth > 0 && maxHeight > 0
                && (opts.outWidth / opts.inSampleSize > maxWidth || opts.outHeight / opts.inSampleSize > maxHeight)) {
            opts.inSampleSize *= 2;
        }
        // A null path or an undecodable file ends in onLoadFailure and keeps the previous bitmap
        // shown.
        Bitmap b = imageInputPath == null ? null : BitmapFactory.decodeFile(imageInputPath, opts);
        if (b == null) {
            if (transformListener != null) transformListener.onLoadFailure(new IllegalArgumentException("cannot decode " + input));
            return;
        }
        setImageBitmap(b);
        if (transformListener != null) transformListener.onLoadComplete();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The field must be set before setTargetAspectRatio, which reports the bitmap's ratio, and
        // fitToCropBounds, which sizes the matrix from it.
        super.setImageBitmap(bm);
        this.bitmap = bm;
        currentAngle = 0;
        // Re-sends the current ratio so that with ratio 0 listeners get the new picture's own
        // ratio.
        setTargetAspectRatio(targetAspectRatio);
        // Drops any earlier zoom, pan and rotation.
        fitToCropBounds();
    }

    @Nullable
    public Bitmap getViewBitmap() {
        return bitmap;
    }

    @Nullable
    public String getImageInputPath() {
        return imageInputPath;
    }

    public void setImageInputPath(@Nullable String path) {
        this.imageInputPath = path;
    }

    public void setTransformImageListener(@Nullable TransformHost.TransformListener listener) {
        this.transformListener = listener;
    }

    public void setAspectRatioListener(@Nullable OnAspectRatioListener listener) {
        this.aspectRatioListener = listener;
    }

    public void setTouchStartListener(@Nullable Runnable listener) {
        this.touchStartListener = listener;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setRotateEnabled(boolean enabled) {
        this.rotateEnabled = enabled;
    }

    // ---- crop frame ----

    /** Called by the overlay when its frame moves. */
    public void setCropRect(RectF rect) {
        // The first frame, while the field is still empty, fits the picture from scratch; later
        // frames keep the user's transform and only push the picture back over the frame.
        boolean first = cropRect.isEmpty();
        cropRect.set(rect);
        if (first) fitToCropBounds();
        else setImageToWrapCropBounds();
    }

    /** Lays the frame out at the ratio (0: the picture's own), which is a change of the crop. */
    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        // Ratio 0 is reported as the bitmap's width over height, e.g. 4000x3000 gives 1.333; with
        // no bitmap the 0 is passed on as it is.
        if (aspectRatioListener != null) aspectRatioListener.onAspectRatio(ratio > 0 || bitmap == null ? ratio : (float) bitmap.getWidth() / bitmap.getHeight());
        if (transformListener != null) transformListener.onScale(getCurrentScale());
    }

    /** The ratio of the frame; 0 (the picture's own ratio) gives the picture's ratio. */
    public float getTargetAspectRatio() {
        // With ratio 0, the current frame's ratio comes first, then the bitmap's, then 1 when
        // there is neither.
        if (targetAspectRatio > 0) return targetAspectRatio;
        if (!cropRect.isEmpty()) return cropRect.width() / cropRect.height();
        return bitmap == null ? 1f : (float) bitmap.getWidth() / bitmap.getHeight();
    }

    // ---- transforms ----

    public float getCurrentAngle() {
        return currentAngle;
    }

    public float getCurrentScale() {
        // Length of the mapped x unit vector, so rotation does not change it: a 2x scale turned 90
        // degrees has MSCALE_X 0 and MSKEW_Y 2, giving 2.
        float[] v = new float[9];
        imageMatrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    public void postRotate(float degrees) {
        // Turns around the frame centre, or the view centre while there is no frame; it does not
        // re-cover the frame, setImageToWrapCropBounds does that.
        float cx = cropRect.isEmpty() ? getWidth() / 2f : cropRect.centerX();
        float cy = cropRect.isEmpty() ? getHeight() / 2f : cropRect.centerY();
        imageMatrix.postRotate(degrees, cx, cy);
        currentAngle += degrees;
        applyMatrix();
        if (transformListener != null) transformListener.onRotate(currentAngle);
    }

    public void postScale(float factor, float px, float py) {
        // A zero or negative factor would collapse or mirror the matrix, so it is dropped.
        if (factor <= 0) return;
        imageMatrix.postScale(factor, factor, px, py);
        applyMatrix();
        if (transformListener != null) transformListener.onScale(getCurrentScale());
    }

    /** Zooms to the given scale; setImageToWrapCropBounds brings it back to cover the frame. */
    public void zoomInImage(float scale) {
        // Turns the absolute target into a relative factor, e.g. current 1.5 and target 3 posts 2
        // around the frame centre.
        float current = getCurrentScale();
        if (current <= 0 || scale <= 0) return;
        postScale(scale / current, cropRect.centerX(), cropRect.centerY());
    }

    public void cancelAllAnimations() {
    }

    public void setImageToWrapCropBounds() {
        setImageToWrapCropBounds(true);
    }

    /**
     * Makes the picture cover the frame: zooms in if it is too small, then moves it so that no
     * part of the frame falls outside it.
     */
    public void setImageToWrapCropBounds(boolean animate) {
        if (bitmap == null || cropRect.isEmpty()) return;
        // Extra zoom needed to cover, e.g. minCoverScale 0.5 at current scale 0.4 gives 1.25;
        // values of 1 or less leave the zoom as it is.
        float need = minCoverScale() / getCurrentScale();
        if (need > 1f) {
            imageMatrix.postScale(need, need, cropRect.centerX(), cropRect.centerY());
        }
        // Frame corners in picture coordinates; move the picture so they all fall inside it.
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted leaves the picture where it is.
        if (!imageMatrix.invert(inverse)) return;
        float[] corners = frameCorners();
        inverse.mapPoints(corners);
        float dx = 0, dy = 0;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 8; i += 2) {
            minX = Math.min(minX, corners[i]);
            maxX = Math.max(maxX, corners[i]);
            minY = Math.min(minY, corners[i + 1]);
            maxY = Math.max(maxY, corners[i + 1]);
        }
        // Overshoot in picture pixels, e.g. minX -30 means the frame reaches 30 pixels past the
        // picture's left edge; per axis only one side is corrected, left and top first.
        if (minX < 0) dx = minX;
        else if (maxX > bitmap.getWidth()) dx = maxX - bitmap.getWidth();
        if (minY < 0) dy = minY;
        else if (maxY > bitmap.getHeight()) dy = maxY - bitmap.getHeight();
        if (dx != 0 || dy != 0) {
            // mapVectors turns the picture-space shift into a view-space one (scale and rotation,
            // no translation); posting it moves the overshooting corner exactly onto the edge.
            float[] vec = {dx, dy};
            imageMatrix.mapVectors(vec);
            imageMatrix.postTranslate(vec[0], vec[1]);
        }
        applyMatrix();
    }

    /**
     * Writes the part of the picture under the frame (at the picture's own resolution) to the
     * output file and reports it.
     */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        try {
            // Decodes the file again at full size so the output is not limited by the sample size
            // used for display; the shown bitmap is the fallback.
            Bitmap source = imageInputPath != null ? BitmapFactory.decodeFile(imageInputPath) : null;
            if (source == null) source = bitmap;
            if (source == null || cropRect.isEmpty() || outputUri == null || outputUri.getPath() == null) {
                callback.onCropFailure(new IllegalStateException("nothing to crop"));
                return;
            }
            // The shown bitmap may be smaller than the file: scale the view matrix to the file.
            float fileScale = bitmap == null ? 1f : (float) source.getWidth() / bitmap.getWidth();
            // View pixels per source pixel, e.g. a 1000-wide shown bitmap from a 4000-wide file
            // (fileScale 4) at view scale 0.8 gives 0.2, so a 400-wide frame yields a
            // 2000-pixel-wide output.
            float scale = getCurrentScale() / fileScale;
            int outW = Math.max(1, Math.round(cropRect.width() / scale));
            int outH = Math.max(1, Math.round(cropRect.height() / scale));
            // Chain: source pixels to shown-bitmap pixels (divide by fileScale), to view
            // (imageMatrix), to frame-relative view, to output pixels (divide by scale).
            Matrix m = new Matrix();
            m.setScale(1f / fileScale, 1f / fileScale);
            m.postConcat(imageMatrix);
            m.postTranslate(-cropRect.left, -cropRect.top);
            m.postScale(1f / scale, 1f / scale);
            Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            new Canvas(out).drawBitmap(source, m, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            File file = new File(outputUri.getPath());
            File parent = file.getParentFile();
            // Creates missing folders; a failed write reaches onCropFailure through the catch
            // below.
            if (parent != null) parent.mkdirs();
            try (FileOutputStream os = new FileOutputStream(file)) {
                out.compress(format, quality, os);
            }
            // Reported offset is the frame's top-left corner mapped back to shown-bitmap pixels
            // and multiplied up to file pixels; with rotation it is that corner, not a
            // bounding-box origin.
            Matrix inverse = new Matrix();
            imageMatrix.invert(inverse);
            float[] origin = {cropRect.left, cropRect.top};
            inverse.mapPoints(origin);
            callback.onBitmapCropped(outputUri, Math.round(origin[0] * fileScale), Math.round(origin[1] * fileScale), outW, outH);
        } catch (Exception e) {
            callback.onCropFailure(e);
        }
    }

    // ---- helpers ----

    private void fitToCropBounds() {
        imageMatrix.reset();
        if (bitmap == null) {
            applyMatrix();
            return;
        }
        // Before any frame arrives the whole view is the box; an unmeasured view gives an empty
        // box and leaves the identity matrix.
        RectF box = cropRect.isEmpty() ? new RectF(0, 0, getWidth(), getHeight()) : cropRect;
        if (box.isEmpty()) {
            applyMatrix();
            return;
        }
        // Cover fit centred in the box, e.g. a 4000x3000 picture in an 800x800 box takes max(0.2,
        // 0.267), becomes about 1067x800 and shifts left by about 133.
        float scale = Math.max(box.width() / bitmap.getWidth(), box.height() / bitmap.getHeight());
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(box.centerX() - bitmap.getWidth() * scale / 2f, box.centerY() - bitmap.getHeight() * scale / 2f);
        applyMatrix();
    }

    /** The smallest scale at which the turned picture still covers the frame. */
    private float minCoverScale() {
        if (bitmap == null || cropRect.isEmpty()) return 0f;
        double rad = Math.toRadians(currentAngle);
        double cos = Math.abs(Math.cos(rad)), sin = Math.abs(Math.sin(rad));
        // Frame size measured along the picture's own axes.
        double w = cropRect.width() * cos + cropRect.height() * sin;
        double h = cropRect.width() * sin + cropRect.height() * cos;
        // E.g. a 400x300 frame at 90 degrees spans 300x400 along the picture axes, so a 1000x1000
        // picture needs scale 0.4.
        return (float) Math.max(w / bitmap.getWidth(), h / bitmap.getHeight());
    }

    /**
     * Corners as x,y pairs clockwise from top-left, the flat layout mapPoints works on.
     */
    private float[] frameCorners() {
        return new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
    }

    private void applyMatrix() {
        setImageMatrix(new Matrix(imageMatrix));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits only while no frame has been set; once there is one, size changes leave the
        // transform alone.
        if (cropRect.isEmpty()) fitToCropBounds();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no picture, touches are not consumed.
        if (bitmap == null) return false;
        // Every event goes to the detector first so it can follow pinches across all actions.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Called before the gesture changes anything.
                if (touchStartListener != null) touchStartListener.run();
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch running, so adding or lifting a finger
                // causes no jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the anchor moves to one that stays: index 0 lifting picks
                // index 1, any other picks 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Every touch end snaps the picture back over the frame.
                setImageToWrapCropBounds();
                return true;
            default:
                return true;
        }
    }
}
