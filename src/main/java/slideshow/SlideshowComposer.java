/*
 * Turns a list of image paths into video frames, one step per image. prepare() must run first: it
 * derives the number of frames per image from durationMs and fps, then builds one step per image,
 * each with a random effect that differs from the previous image's. Each call to next() renders a
 * new bitmap by drawing every step at its own local time, which is the global time minus the
 * step's index, so neighbouring images overlap while one fades in and the other fades out. Steps
 * decode their images lazily and release them once their time has passed or when finish() runs.
 */
package slideshow;

import app.util.BitmapUtils;
import app.util.Easing;
import app.util.RectUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.blankj.utilcode.util.ImageUtils;

import androidx.annotation.Nullable;

import app.AppContext;

import encoder.FrameSource;

import java.util.ArrayList;
import java.util.List;

public class SlideshowComposer implements FrameSource {
    private static final int EFFECT_SLIDE_HORIZONTAL = 3;
    private static final int EFFECT_SLIDE_VERTICAL = 4;
    private static final int EFFECT_ZOOM = 5;
    private static final int EFFECT_STATIC = 6;

    public final List<String> imagePaths;
    public final int fps;
    public final int durationMs;
    @Nullable
    public final String outputPath;
    public final int width;
    public final int height;

    public int frameIndex = 0;
    /**
     * These are the effect codes prepare() chooses from. Code 0 has no case in createStep and
     * yields a plain CompositeStep; EFFECT_STATIC is not listed here.
     */
    public final int[] effectTypes = new int[]{0, EFFECT_SLIDE_HORIZONTAL, EFFECT_SLIDE_VERTICAL, EFFECT_ZOOM};
    public List<BaseStep> steps;

    public int framesPerStep;
    public int totalFrames;

    public SlideshowComposer(int width, int height, int fps, int durationMs, @Nullable String outputPath, List<String> imagePaths) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.durationMs = durationMs;
        this.outputPath = outputPath;
        this.imagePaths = imagePaths;
    }

    @Override
    public void releaseFrame(Bitmap frame) {
        // Each frame is a fresh bitmap from next(), so it is recycled when released; the
        // isRecycled check turns a repeated release into a no-op.
        if (!frame.isRecycled()) frame.recycle();
    }

    @Override
    public long getTimestamp() {
        return -1;
    }

    @Nullable
    @Override
    public String getSourcePath() {
        return outputPath;
    }

    @Override
    public long getDuration() {
        return -1;
    }

    public final int pickOtherEffect(int current) {
        int length = effectTypes.length;
        // With fewer than two effects no different one can be found, so the first is returned even
        // if it equals current.
        if (length < 2) {
            return effectTypes[0];
        }
        while (true) {
            // Math.random() lies in [0, 1), so the index runs from 0 to length − 1. Draws repeat
            // until an effect other than current comes up; with the four default entries each draw
            // succeeds with probability 3/4.
            int random = (int) (Math.random() * length);
            int targetEffectType = effectTypes[random];
            if (targetEffectType != current) {
                return targetEffectType;
            }
        }
    }

    public final BaseStep createStep(int effectType, String imagePath, Point size) {
        // Every effect except EFFECT_STATIC yields a CompositeStep. For the slide and zoom effects
        // the effect step becomes its source, so that effect animates the image before the
        // composite zoom takes over.
        switch (effectType) {
            case EFFECT_SLIDE_HORIZONTAL:
                return new CompositeStep(imagePath, size, new SlideHorizontalStep(imagePath, size));
            case EFFECT_SLIDE_VERTICAL:
                return new CompositeStep(imagePath, size, new SlideVerticalStep(imagePath, size));
            case EFFECT_ZOOM:
                return new CompositeStep(imagePath, size, new ZoomStep(imagePath, size));
            case EFFECT_STATIC:
                return new StaticStep(imagePath, size);
            default:
                return new CompositeStep(imagePath, size);
        }
    }

    @Override
    public void finish() {
        // steps is still null if prepare() returned early or never ran.
        if (steps != null) {
            for (StepDrawer step : steps) {
                step.finish();
            }
        }
        Log.d("Gallery", "合成结束");
    }

    @Override
    public boolean hasNext() {
        return frameIndex < totalFrames;
    }

    @Override
    public Bitmap next() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final int stepsCount = steps.size();
        // This is the global time in step units, read before frameIndex is incremented. With
        // framesPerStep 90, frame 100 gives 1.111: step 0 then draws at local time 1.111 (fading
        // out, between holdEnd 1 and endTime 1.15) and step 1 at 0.111 (fading in).
        final float time = frameIndex++ / (float) framesPerStep;
        // Steps are drawn in list order, so a later image paints over an earlier one where they
        // overlap; a step outside its time window draws nothing.
        for (int i = 0; i < stepsCount; ++i) {
            final float offset = i;
            steps.get(i).drawFrame(canvas, width, height, time - offset);
        }
        return bitmap;
    }

    @Override
    public void prepare() {
        Log.d("Gallery", "合成开始");
        // Integer arithmetic: 3000 ms at 30 fps gives 3000 × 30 / 1000 = 90 frames per image, and
        // a duration shorter than one frame truncates to 0.
        framesPerStep = this.durationMs * fps / 1000;

        // Leaves steps null and totalFrames 0, so hasNext() is false from the start.
        if (framesPerStep <= 0) {
            return;
        }

        // Each image gets exactly framesPerStep frames, so the final step is last drawn at local
        // time 1 − 1/framesPerStep.
        totalFrames = imagePaths.size() * framesPerStep;
        steps = new ArrayList<>(imagePaths.size());
        // The first image uses effect 0; each later image takes a random effect that differs from
        // its predecessor's.
        int effectType = 0;
        Point size = new Point(width, height);
        for (String imagePath : imagePaths) {
            final BaseStep step = createStep(effectType, imagePath, size);
            steps.add(step);
            effectType = pickOtherEffect(effectType);
        }
    }

    @Override
    public int size() {
        return totalFrames;
    }

    public interface StepDrawer {
        /**
         * Draws the story frame on the canvas with the required visual effects.
         *
         * @param canvas Drawing canvas
         * @param width  Canvas width
         * @param height Canvas height
         * @param time   Normalized story time
         */
        void drawFrame(Canvas canvas, int width, int height, float time);

        /**
         * Releases the resources of the story elements.
         */
        void finish();
    }

    /**
     * Draws one image over a local timeline measured in step units. A blurred, dimmed copy fills
     * the canvas and the sharp image sits on top; both fade from alpha 0 to 255 between 0 and
     * fadeInEnd, and back to 0 between holdEnd and endTime. The source bitmap is decoded on first
     * use and the blurred copy is derived from it; finish() drops both, and they are rebuilt if
     * requested again. Subclasses change the sharp image's rectangles or add layers.
     */
    public static class BaseStep implements StepDrawer {
        public Paint paint;
        public String imagePath;
        public Bitmap sourceBitmap;
        public Bitmap blurredBitmap;
        public Rect fitRect;
        public Rect centerRect;
        public Rect fullRect;
        public Point size;

        public float startTime = 0.f;
        public float fadeInEnd = 0.15f;
        public float holdEnd = 1;
        /**
         * Field initializers run in order, so endTime is 1.15 and timeKeys is {0, 0.15, 1, 1.15},
         * both fixed at construction; changing fadeInEnd or holdEnd later does not update them.
         */
        public float endTime = fadeInEnd + holdEnd;
        public boolean blurEnabled = true;


        // alpha animation
        public float[] timeKeys = {0, fadeInEnd, holdEnd, endTime};
        public float[] alphaKeys = {0, 255, 255, 0};
        public int[] blurKeys = {2, 2, 3, 3};

        public BaseStep(String imagePath, Point size) {
            this.imagePath = imagePath;
            this.size = size;
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        public static BitmapFactory.Options applySampleSize(BitmapFactory.Options options) {
            // This is the decode callback: BitmapUtils.calculateSampleSize picks inSampleSize from
            // the given options and a limit of 20 × 1024 × 1024 = 20,971,520.
            options.inSampleSize = BitmapUtils.calculateSampleSize(options, 20L * 1024 * 1024);
            return options;
        }

        @Override
        public void drawFrame(Canvas canvas, int width, int height, float time) {
            if (time < startTime) {
                return;
            }
            // Past endTime the step releases its bitmaps on every call and draws nothing; a later
            // call with an earlier time would decode them again.
            if (time >= endTime) {
                finish();
                return;
            }
            drawBlurred(canvas, width, height, time);
            drawSharp(canvas, width, height, time);
        }

        public void drawBlurred(Canvas canvas, int width, int height, float time) {
            final int alpha = alphaAt(time);
            if (0 >= alpha) {
                return;
            }
            paint.setAlpha(alpha);
            if (blurEnabled) {
                final Rect src = getSrcRect(time, width, height);
                final Rect dst = getDestRect(time, width, height);
                final Bitmap blurredBitmap = getBlurredBitmap();
                canvas.drawBitmap(blurredBitmap, src, dst, paint);
                // Scales the fade alpha down to a maximum of 50 and moves it into the top byte,
                // which gives a translucent black overlay: alpha 255 becomes 50 << 24, black at
                // 50/255 opacity.
                final int dimAlpha = (int) (alpha / 255.0f * 50.0f) << 24;
                canvas.drawColor(dimAlpha);
            } else {
                // Without blur the background is plain black at the fade alpha; for example, 255
                // << 24 is opaque black.
                canvas.drawColor(alpha << 24);
            }
        }

        public void drawSharp(Canvas canvas, int width, int height, float time) {
            final int alpha = alphaAt(time);
            if (0 >= alpha) {
                return;
            }
            paint.setAlpha(alpha);

            // A null source rectangle makes drawBitmap use the whole bitmap.
            final Rect src = getSharpSrcRect(time, width, height);
            final Rect dst = getSharpDestRect(time, width, height);
            canvas.drawBitmap(getSourceBitmap(), src, dst, paint);
        }

        public int alphaAt(float t) {
            // Adding 0.5 before the int cast rounds to the nearest value for non-negative results.
            return (int) (Easing.interpolateKeyedEased(t, timeKeys, alphaKeys, blurKeys) + 0.5);
        }

        @Nullable
        public Rect getSrcRect(float time, int width, int height) {
            return getFitRect(width, height);
        }

        public Rect getDestRect(float time, int width, int height) {
            return getFullRect(width, height);
        }

        @Nullable
        public Rect getSharpSrcRect(float time, int width, int height) {
            return null;
        }

        public Rect getSharpDestRect(float time, int width, int height) {
            return getCenterRect(width, height);
        }

        public final Rect getFullRect(int width, int height) {
            // The rectangle is cached on the first call, so later width and height arguments are
            // ignored; fitRect and centerRect behave the same way.
            if (fullRect == null) {
                fullRect = new Rect(0, 0, width, height);
            }
            return fullRect;
        }

        public final Rect getFitRect(int width, int height) {
            if (fitRect == null) {
                // RectUtils.cropRect is applied to the blurred bitmap's size against the canvas
                // size, and the result is then scaled by 0.75 in each direction.
                fitRect = RectUtils.cropRect(getBlurredBitmap().getWidth(), getBlurredBitmap().getHeight(), width, height);
                fitRect = RectUtils.scaleRect(fitRect, .75f, .75f);
            }
            return fitRect;
        }

        public final Rect getCenterRect(int width, int height) {
            if (centerRect == null) {
                centerRect = RectUtils.fitInsideRect(getSourceBitmap().getWidth(), getSourceBitmap().getHeight(), width, height);
            }
            return centerRect;
        }

        public Bitmap getBlurredBitmap() {
            if (blurredBitmap == null || blurredBitmap.isRecycled()) {
                // blur radius scales with the image size, capped at 25
                int ex = (int) (Math.max(getSourceBitmap().getWidth(), getSourceBitmap().getHeight()) / 750.0f * 15 + 0.5);
                // For example, a 1000-pixel long side gives 1000 / 750 × 15 = 20, while 1500 gives
                // 30, which is cut to 25.
                ex = ex > 25 ? 25 : ex;
                blurredBitmap = ImageUtils.fastBlur(getSourceBitmap(), 1.0f, ex);
            }
            return blurredBitmap;
        }

        @Override
        public void finish() {
            // Both references are set to null after recycling, so the getters decode and blur
            // again if the step is drawn afterwards.
            if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
            if (null != blurredBitmap && !blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
                blurredBitmap = null;
            }
        }

        public Bitmap getSourceBitmap() {
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                // Decodes with the app-wide context and passes applySampleSize as the options
                // callback.
                sourceBitmap = BitmapUtils.decodeBitmap(AppContext.getContext(), imagePath,
                        BaseStep::applySampleSize);
            }
            return sourceBitmap;
        }


    }

    /**
     * Draws the source image stretched over the whole canvas with a null paint, so there is no
     * fade or blur. Unlike BaseStep, it does not call finish() after endTime, so its bitmap stays
     * until finish() is called on it.
     */
    public static class StaticStep extends BaseStep {
        public StaticStep(String imagePath, Point size) {
            super(imagePath, size);
        }

        @Override
        public void drawFrame(Canvas canvas, int width, int height, float time) {
            if (time < startTime) {
                return;
            }
            if (time >= endTime) {
                return;
            }
            Bitmap sourceBitmap = getSourceBitmap();
            canvas.drawBitmap(sourceBitmap, null, new Rect(0, 0, width, height), null);
        }
    }

    /**
     * Grows the sharp image from 0.2 to 1.0 of its fitted size during the fade-in. sharpKeys reads
     * startTime and fadeInEnd, which the superclass has already set when these initializers run,
     * so it holds {0, 0.15}.
     */
    public static class ZoomStep extends BaseStep {
        // animation parameters
        public final float[] sharpKeys = {startTime, fadeInEnd};
        public final float[] sharpValues = {0.2f, 1.0f};
        public final int[] sharpCurves = {4};

        public ZoomStep(String imagePath, Point size) {
            super(imagePath, size);
        }

        @Override
        public Rect getSharpDestRect(float time, int width, int height) {
            final Bitmap bitmap = getSourceBitmap();
            // Not cached, unlike centerRect, because the scaled result depends on time.
            Rect rect = RectUtils.fitInsideRect(bitmap.getWidth(), bitmap.getHeight(), width, height);
            float scale = Easing.interpolateKeyedEased(time, sharpKeys, sharpValues, sharpCurves);
            rect = RectUtils.scaleRect(rect, scale, scale);
            return rect;
        }
    }

    /**
     * Slides the sharp image in from the right: at time 0 its fitted rectangle is offset by the
     * full canvas width, for example 1080 pixels on a 1080-wide canvas, easing to 0 by fadeInEnd.
     */
    public static class SlideHorizontalStep extends BaseStep {

        public final float[] sharpKeys = {startTime, fadeInEnd};
        public final int[] sharpCurves = {4};

        public SlideHorizontalStep(String imagePath, Point size) {
            super(imagePath, size);
        }

        @Override
        public Rect getSharpDestRect(float time, int width, int height) {
            final Bitmap bitmap = getSourceBitmap();
            Rect rect = RectUtils.fitInsideRect(bitmap.getWidth(), bitmap.getHeight(), width, height);
            int offset = (int) (Easing.interpolateKeyedEased(time, sharpKeys, new float[]{width, 0}, sharpCurves) + 0.5);
            rect.offset(offset, 0);
            return rect;
        }
    }

    /**
     * Works like the horizontal slide, but offsets the fitted rectangle downward by the canvas
     * height, easing to 0 during the fade-in.
     */
    public static class SlideVerticalStep extends BaseStep {

        public final float[] sharpKeys = {startTime, fadeInEnd};
        public final int[] sharpCurves = {4};

        public SlideVerticalStep(String imagePath, Point size) {
            super(imagePath, size);
        }

        @Override
        public Rect getSharpDestRect(float time, int width, int height) {
            final Bitmap bitmap = getSourceBitmap();
            Rect rect = RectUtils.fitInsideRect(bitmap.getWidth(), bitmap.getHeight(), width, height);
            int offset = (int) (Easing.interpolateKeyedEased(time, sharpKeys, new float[]{height, 0}, sharpCurves) + 0.5);
            rect.offset(0, offset);
            return rect;
        }
    }

    /**
     * Draws its source's sharp image until fadeEnd, then overlays a cropped view of the same
     * bitmap on the whole canvas that either pans or shrinks, with its own alpha timeline. With
     * the defaults, fadeStart is about 0.25, fadeEnd about 0.30 and the pan keys about {0.25,
     * 0.32, 0.70}. The overlay alpha rises from 0 at fadeStart to 255 at fadeEnd and falls back to
     * 0 at 1.15.
     */
    public static class FadeStep extends BaseStep {

        public BaseStep source;
        // cropping parameters
        public float fadeStart = fadeInEnd + 0.1f;
        public float fadeEnd = fadeStart + 0.05f;
        public final float[] offsetTimeline = {fadeStart, fadeEnd + 0.02f, holdEnd - 0.3f};
        public final float[] scaleTimeline = {fadeStart, endTime};
        // alpha animation
        public final float[] alphaTimeline = {fadeStart, fadeEnd, 1, endTime};
        public final float[] alphaValues = {0, 255, 255, 0};
        public Rect canvasRect;

        public FadeStep(String imageUri, Point size) {
            super(imageUri, size);
            // Pointing source at this step makes drawSharp and getSourceBitmap take their own
            // BaseStep paths instead of recursing.
            this.source = this;
        }

        public FadeStep(String imagePath, Point size, BaseStep source) {
            super(imagePath, size);
            this.source = source;
        }

        @Override
        public void drawSharp(Canvas canvas, int width, int height, float time) {
            if (time < startTime) {
                return;
            }
            if (time >= endTime) {
                return;
            }

            // base
            if (time < fadeEnd) {
                // The check is by type, so any FadeStep source, not only this one, is replaced by
                // this step's own base drawing.
                if (source instanceof FadeStep) {
                    super.drawSharp(canvas, width, height, time);
                } else {
                    source.drawSharp(canvas, width, height, time);
                }
            }

            // crop zoom top
            if (time > fadeStart) {
                final Bitmap bitmap = getSourceBitmap();
                final Rect src = getZoomSrcRect(time, width, height);
                final Rect dst = getFadeDestRect(time, width, height);
                int alpha = getAlpha(time);
                paint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, src, dst, paint);
            }
        }

        public final Rect getCanvasRect(int width, int height) {
            if (canvasRect == null) {
                canvasRect = new Rect(0, 0, width, height);

            }
            return canvasRect;
        }

        public final int getAlpha(float time) {
            return (int) (Easing.interpolateKeyed(time, alphaTimeline, alphaValues) + 0.5);
        }

        public final Rect getFadeDestRect(float time, int width, int height) {
            return getCanvasRect(width, height);
        }

        @Nullable
        public Rect getZoomSrcRect(float time, int width, int height) {
            if (time < fadeStart) return null;
            final Bitmap bitmap = getSourceBitmap();
            Rect src = RectUtils.cropRect(bitmap.getWidth(), bitmap.getHeight(), width, height);
            // Doubling the crop's left and top offsets gives the end point of the pan; the crop
            // origin stays at 0 until about 0.32 and reaches that point at about 0.70.
            final int altRange = src.left * 2;
            final int altUpRange = src.top * 2;
            if (altRange != 0 || altUpRange != 0) {
                src.offsetTo((int) (Easing.interpolateKeyed(time, offsetTimeline, new float[]{0, 0, altRange}) + 0.5),
                        (int) (Easing.interpolateKeyed(time, offsetTimeline, new float[]{0, 0, altUpRange}) + 0.5));
            } else {
                // When the crop has no offset to pan across, the view shrinks instead, from scale
                // 1 at fadeStart to 0.9 at endTime.
                float scale = Easing.interpolateKeyed(time, scaleTimeline, new float[]{1, .9f});
                src = RectUtils.scaleRect(src, scale, scale);
            }
            return src;
        }

        @Override
        public void finish() {
            super.finish();
            // A FadeStep source is not finished here; when it is this step, super.finish() has
            // already released its bitmaps.
            if (source != null && !(source instanceof FadeStep)) {
                source.finish();
            }
        }

        @Override
        public Bitmap getSourceBitmap() {
            // With a separate source, the source's bitmap is also stored in sourceBitmap, so
            // super.finish() recycles it as well; the source's own finish() then sees it is
            // recycled and skips it.
            return source instanceof FadeStep ? super.getSourceBitmap() : (sourceBitmap = source.getSourceBitmap());
        }

    }

    /**
     * Wraps an effect step. Until panOutStart the source's sharp drawing, such as its slide or
     * zoom, is shown; from then on this step draws the shared bitmap in its fitted rectangle,
     * growing from scale 1 at panOutStart to 1.4 at holdEnd. The blurred background and the start
     * and end checks come from this step's own BaseStep code, while the source contributes only
     * drawSharp and its bitmap.
     */
    public static class CompositeStep extends BaseStep {
        // animation parameters
        public final int[] scaleTimelineCurves = {4};
        public final float[] scaleKeys;
        public final float[] scaleValues;
        public BaseStep source;
        // time at which the zoom-out of the sharp image starts
        public float panOutStart;
        public RectF baseRectF;

        public CompositeStep(String imagePath, Point size) {
            super(imagePath, size);
            // 0.15 + 0.1 = 0.25, so the effect runs through the fade-in plus a tenth of a step
            // before the zoom starts.
            panOutStart = fadeInEnd + .1f;
            scaleKeys = new float[]{panOutStart, holdEnd};
            scaleValues = new float[]{1, 1.4f};
            this.source = this;
        }

        public CompositeStep(String imagePath, Point size, BaseStep source) {
            super(imagePath, size);
            panOutStart = fadeInEnd + .1f;
            scaleKeys = new float[]{panOutStart, holdEnd};
            scaleValues = new float[]{1, 1.4f};
            this.source = source;
        }

        @Override
        public void drawSharp(Canvas canvas, int width, int height, float time) {
            // base
            if (time < panOutStart) {
                // Any CompositeStep source, including this step itself, falls back to
                // BaseStep.drawSharp to avoid recursion.
                if (source instanceof CompositeStep) {
                    super.drawSharp(canvas, width, height, time);
                } else {
                    source.drawSharp(canvas, width, height, time);
                }
            }

            if (time >= panOutStart) {
                Bitmap bitmap = getSourceBitmap();
                final Rect src = getCropRect(time, width, height);
                final RectF dst = getScaledRectF(time, width, height);
                // The paint may still hold a fade alpha set by drawBlurred or by the base drawing,
                // so it is reset to fully opaque.
                paint.setAlpha(255);
                canvas.drawBitmap(bitmap, src, dst, paint);
            }
        }

        @Override
        public void finish() {
            super.finish();
            if (source != null && !(source instanceof CompositeStep)) {
                source.finish();
            }
        }

        @Override
        public Bitmap getSourceBitmap() {
            // Sharing the source's bitmap means one decode serves both steps, and finish() here
            // recycles it once for both.
            return this.source instanceof CompositeStep ? super.getSourceBitmap() : (sourceBitmap = this.source.getSourceBitmap());
        }

        @Nullable
        public Rect getCropRect(float time, int width, int height) {
            return null;
        }

        public final RectF getBaseRectF(int width, int height) {
            if (baseRectF == null) {
                final Bitmap bitmap = getSourceBitmap();
                Rect imageBounds;
                imageBounds = RectUtils.fitInsideRect(bitmap.getWidth(), bitmap.getHeight(), width, height);
                baseRectF = RectUtils.toRectF(imageBounds);
            }
            return baseRectF;

        }

        public final RectF getScaledRectF(float time, int width, int height) {
            RectF src = getBaseRectF(width, height);
            // At holdEnd the fitted rectangle is scaled 1.4 times, so a rectangle 1000 pixels wide
            // becomes 1400 pixels wide.
            float scale = Easing.interpolateKeyedEased(time, scaleKeys, scaleValues, scaleTimelineCurves);
            src = RectUtils.scaleRectF(src, scale, scale);
            return src;
        }
    }
}
