/*
 * Plays a slideshow of image files, each shown as a sharp image over a blurred, cropped copy of
 * itself. loadBitmaps decodes every path downsampled and stores a blurred copy in a parallel list.
 * Playback is a chain of animators: showPage fades the current page in and the previous one out,
 * ZoomTransitionListener then zooms the current page, and ZoomEndListener either shows the next
 * index or ends playback and notifies OnPlayEndListener. The shared playing flag stops the chain
 * at the next animation end, and runningAnimator always holds the step that is running so it can
 * be cancelled.
 */
package com.dalvevel.cloudbrushcore.ui;

import app.util.BitmapUtils;

import app.AppContext;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.ImageUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ImageSlideshowView extends FrameLayout {

    /**
     * Held by reference, not copied, so later changes to the caller's list are seen, including
     * mid-play by ZoomEndListener.
     */
    private List<String> imgPaths;
    /**
     * -1 means no page has been shown; showPage sets it to the page index.
     */
    private int currentPlayingIndex = -1;

    /**
     * While true, loadBitmaps, reset and startPlayback do nothing, and both animation listeners
     * check it before starting the next step.
     */
    private boolean playing = false;
    private Animator runningAnimator;
    private long fadeDuration = 1000L;
    private long zoomDuration = 6000L;
    /**
     * The sharp image zooms in from 1.0 to 1.3 while its blurred backdrop zooms out from 1.2 to
     * 1.0 over the same zoomDuration.
     */
    private float zoomFromScale = 1.0f;
    private float zoomToScale = 1.3f;
    private float blurZoomFromScale = 1.2f;
    private float blurZoomToScale = 1.0f;
    private float hiddenAlpha = 0.0f;
    private float visibleAlpha = 1.0f;

    /**
     * Target size passed to calculateInSampleSize when decoding each page.
     */
    private int bitmapWidth = 720;
    private int bitmapHeight = 1280;

    /**
     * Indexed like imgPaths: entry i of both lists belongs to imgPaths.get(i).
     */
    private ArrayList<Bitmap> pageBitmaps = new ArrayList<>();
    private ArrayList<Bitmap> blurredBitmaps = new ArrayList<>();

    private AppCompatImageView prevBlurImage;
    private AppCompatImageView currentBlurImage;
    private AppCompatImageView prevImage;
    private AppCompatImageView currentImage;
    private OnPlayEndListener onPlayEndListener;

    public ImageSlideshowView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * The order of addView sets the stacking: prevBlurImage at the bottom, then currentBlurImage,
     * prevImage, and currentImage on top. Only the blur layers use CENTER_CROP; the sharp layers
     * keep the ImageView default scale type.
     */
    public ImageSlideshowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(android.R.color.black);

        prevBlurImage = new AppCompatImageView(context);
        prevBlurImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(prevBlurImage);

        currentBlurImage = new AppCompatImageView(context);
        currentBlurImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(currentBlurImage);

        prevImage = new AppCompatImageView(context);
        addView(prevImage);

        currentImage = new AppCompatImageView(context);
        addView(currentImage);
    }

    public int getCurrentPlayingIndex() {
        return currentPlayingIndex;
    }

    public List<String> getImgPaths() {
        return imgPaths;
    }

    /**
     * The views are cleared before the bitmaps are recycled so that no view is left drawing a
     * recycled bitmap. The emptied lists make startPlayback load again on its next call.
     */
    public void recycleBitmaps() {
        currentImage.setImageBitmap(null);
        prevImage.setImageBitmap(null);
        currentBlurImage.setImageBitmap(null);
        prevBlurImage.setImageBitmap(null);

        for (Bitmap pageBitmap : pageBitmaps) {
            if (!pageBitmap.isRecycled()) {
                pageBitmap.recycle();
            }
        }

        pageBitmaps.clear();

        for (Bitmap blurredBitmap : blurredBitmaps) {
            if (!blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
            }
        }

        blurredBitmaps.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // playing is cleared before cancel because cancelling an animator also delivers
        // onAnimationEnd, and the listeners then return instead of starting the next step.
        playing = false;
        if (runningAnimator != null) {
            runningAnimator.cancel();
        }
        recycleBitmaps();
    }

    /** Drops the loaded pages and loads them again; does nothing while playing. */
    public void reset() {
        if (playing) {
            return;
        }
        recycleBitmaps();
        loadBitmaps();
    }

    /**
     * Same as startPlayback.
     */
    public void play() {
        startPlayback();
    }

    public void startPlayback() {
        if (playing) {
            return;
        }
        if (imgPaths == null || imgPaths.isEmpty()) {
            return;
        }
        // Loading has to happen before playing is set, because loadBitmaps returns at once while
        // playing is true.
        if (blurredBitmaps.isEmpty()) {
            loadBitmaps();
        }
        currentPlayingIndex = -1;
        playing = true;
        showPage(0);
    }

    private void finishPlayback() {
        playing = false;
        if (onPlayEndListener != null) {
            onPlayEndListener.onPlayEnd();
        }
    }

    /**
     * An index past the end of imgPaths returns without touching any view or state.
     */
    private void showPage(final int i) {
        if (imgPaths == null || imgPaths.size() <= i) {
            return;
        }
        currentPlayingIndex = i;

        // The previous page goes onto the prev layers at its final zoom and full alpha, so it
        // looks just as the last zoom left it before it fades out. For page 0 the prev layers keep
        // whatever they held.
        if (i > 0) {
            prevBlurImage.setScaleX(blurZoomToScale);
            prevBlurImage.setScaleY(blurZoomToScale);
            prevBlurImage.setAlpha(visibleAlpha);
            prevImage.setScaleX(zoomToScale);
            prevImage.setScaleY(zoomToScale);
            prevImage.setAlpha(visibleAlpha);
            prevImage.setImageBitmap(pageBitmaps.get(i - 1));
            prevBlurImage.setImageBitmap(blurredBitmaps.get(i - 1));
        }

        // The current layers start hidden at their starting zoom so that the fade and then the
        // zoom run from a fixed state.
        currentBlurImage.setScaleX(blurZoomFromScale);
        currentBlurImage.setScaleY(blurZoomFromScale);
        currentBlurImage.setAlpha(hiddenAlpha);
        currentImage.setScaleX(zoomFromScale);
        currentImage.setScaleY(zoomFromScale);
        currentImage.setAlpha(hiddenAlpha);
        currentImage.setImageBitmap(pageBitmaps.get(i));
        currentBlurImage.setImageBitmap(blurredBitmaps.get(i));

        // The current pair fades from 0 to 1 while the previous pair fades from 1 to 0, all over
        // fadeDuration with an accelerating curve.
        AnimatorSet fadeSet = new AnimatorSet();
        fadeSet.playTogether(
                ObjectAnimator.ofFloat(currentImage, "alpha", hiddenAlpha, visibleAlpha),
                ObjectAnimator.ofFloat(currentBlurImage, "alpha", hiddenAlpha, visibleAlpha),
                ObjectAnimator.ofFloat(prevImage, "alpha", visibleAlpha, hiddenAlpha),
                ObjectAnimator.ofFloat(prevBlurImage, "alpha", visibleAlpha, hiddenAlpha)
        );
        // When the fade ends, this listener starts the zoom for page i.
        fadeSet.addListener(new ZoomTransitionListener(this, i));
        fadeSet.setDuration(fadeDuration).setInterpolator(new AccelerateInterpolator());
        runningAnimator = fadeSet;
        fadeSet.start();
    }

    /**
     * Recycles any earlier bitmaps, then keeps one decoded bitmap and one blurred copy per path in
     * memory, so memory use grows with the number of paths.
     */
    public void loadBitmaps() {
        if (playing) {
            return;
        }
        if (imgPaths == null || imgPaths.isEmpty()) {
            return;
        }

        recycleBitmaps();

        // Each image is decoded downsampled and also kept as a blurred copy for the background layer.
        for (String imgPath : imgPaths) {
            Bitmap loadedBitmap = BitmapUtils.decodeBitmap(
                    AppContext.get(), imgPath,
                    opt -> configureSampleSize(opt));

            pageBitmaps.add(loadedBitmap);

            Bitmap blurredBitmap = ImageUtils.fastBlur(
                    loadedBitmap,
                    1.0f,
                    20.0f
            );
            blurredBitmaps.add(blurredBitmap);
        }
    }

    /**
     * Sets inSampleSize in place from the image bounds and the 720x1280 target, then returns the
     * same options object.
     */
    private BitmapFactory.Options configureSampleSize(BitmapFactory.Options bitmapFactoryOptions) {
        bitmapFactoryOptions.inSampleSize = BitmapUtils.calculateInSampleSize(
                bitmapFactoryOptions,
                new Point(bitmapWidth, bitmapHeight),
                true,
                true);
        return bitmapFactoryOptions;
    }

    public void setImgPaths(List<String> imgPaths) {
        this.imgPaths = imgPaths;
    }

    public void setOnPlayEndListener(OnPlayEndListener onPlayEndListener) {
        this.onPlayEndListener = onPlayEndListener;
    }

    /**
     * Carries the index of the page whose fade it follows, so the next step knows which page comes
     * after it.
     */
    private class ZoomTransitionListener extends AnimatorListenerAdapter {
        private final ImageSlideshowView slideshow;
        private final int index;

        ZoomTransitionListener(final ImageSlideshowView widget, final int index) {
            slideshow = widget;
            this.index = index;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!slideshow.playing) {
                return;
            }
            // The zoom uses the view's scale fields as they are at this moment, over zoomDuration
            // with an accelerate-decelerate curve.
            AnimatorSet imageSet = new AnimatorSet();
            imageSet.playTogether(
                    ObjectAnimator.ofFloat(getCurrentImage(slideshow), "scaleX", getZoomFromScale(slideshow), getZoomToScale(slideshow)),
                    ObjectAnimator.ofFloat(getCurrentImage(slideshow), "scaleY", getZoomFromScale(slideshow), getZoomToScale(slideshow)),
                    ObjectAnimator.ofFloat(getCurrentBlurImage(slideshow), "scaleX", getBlurZoomFromScale(slideshow), getBlurZoomToScale(slideshow)),
                    ObjectAnimator.ofFloat(getCurrentBlurImage(slideshow), "scaleY", getBlurZoomFromScale(slideshow), getBlurZoomToScale(slideshow))
            );
            imageSet.addListener(new ZoomEndListener(this));
            imageSet.setDuration(getZoomDuration(slideshow)).setInterpolator(new AccelerateDecelerateInterpolator());
            // Updated so that detaching the view cancels the zoom rather than the finished fade.
            slideshow.runningAnimator = imageSet;
            imageSet.start();
        }

        private class ZoomEndListener extends AnimatorListenerAdapter {
            private final ZoomTransitionListener transition;

            ZoomEndListener(final ZoomTransitionListener transition) {
                this.transition = transition;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!transition.slideshow.playing) {
                    return;
                }
                // imgPaths is read again here, so a list changed mid-play decides whether another
                // page follows, as long as that page was loaded.
                if (peekImgPaths(transition.slideshow) != null
                        && peekImgPaths(transition.slideshow).size() > transition.index + 1
                        && transition.slideshow.pageBitmaps.size() > transition.index + 1) {
                    // Example with three paths: after page 1 the check is 3 > 2, so page 2 is
                    // shown; after page 2 the check is 3 > 3, which fails, and playback finishes.
                    advanceTo(transition.slideshow, transition.index + 1);
                } else {
                    notifyFinished(transition.slideshow);
                }
            }
        }

    }

    /**
     * Called from finishPlayback after playing has been cleared, so the listener may start
     * playback again. A detach or cancel does not call it.
     */
    public interface OnPlayEndListener {
        void onPlayEnd();
    }


    /**
     * These static helpers read the outer view's fields at call time for the nested listeners.
     */
    private static AppCompatImageView getCurrentImage(ImageSlideshowView slideshow) {
        return slideshow.currentImage;
    }

    private static float getZoomFromScale(ImageSlideshowView slideshow) {
        return slideshow.zoomFromScale;
    }

    private static float getZoomToScale(ImageSlideshowView slideshow) {
        return slideshow.zoomToScale;
    }

    private static AppCompatImageView getCurrentBlurImage(ImageSlideshowView slideshow) {
        return slideshow.currentBlurImage;
    }

    private static float getBlurZoomFromScale(ImageSlideshowView slideshow) {
        return slideshow.blurZoomFromScale;
    }

    private static float getBlurZoomToScale(ImageSlideshowView slideshow) {
        return slideshow.blurZoomToScale;
    }

    private static List peekImgPaths(ImageSlideshowView slideshow) {
        return slideshow.imgPaths;
    }

    private static void notifyFinished(ImageSlideshowView slideshow) {
        slideshow.finishPlayback();
    }

    private static void advanceTo(ImageSlideshowView slideshow, int targetIndex) {
        slideshow.showPage(targetIndex);
    }

    private static long getZoomDuration(ImageSlideshowView slideshow) {
        return slideshow.zoomDuration;
    }
}
