/*
 * Produces a new bitmap that holds an input image scaled to fit, padded by the inset fill from
 * insetConfig, and optionally framed by a nine-slice background and masked by an overlay. measure
 * works out the content size for a constraint, and render repeats the same inset and padding
 * arithmetic to size the output canvas and place the content in it. drawContent and applyMask put
 * the content on that canvas. render then draws the mainSlice frame on top, rotating it a quarter
 * turn when isFlipped says the frame's direction does not match the content's orientation. All
 * state is in public fields, which callers set before calling render or measure.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9EdgeInsetsF;

import androidx.annotation.Nullable;

public class InsetRenderer {
    @Nullable
    public NineSliceBitmap mainSlice;
    @Nullable
    public NineSliceBitmap overlaySlice;
    public D9EdgeInsetsF innerInsets;
    public D9EdgeInsetsF outerInsets;
    public float scaleX = 1f, scaleY = 1f, zoom = 1f;
    public int direction;
    public int easing;
    public InsetFill insetConfig = new InsetFill();
    public Paint paint;
    public InsetRenderer() {
    }
    /**
     * The two slice holders get fresh wrappers, and the bitmaps inside them stay shared. The
     * insets, the paint and the inset fill are copied as they are, except that a non-null
     * insetConfig is copied into a new InsetFill.
     */
    public InsetRenderer(InsetRenderer it) {
        this.mainSlice = it.mainSlice == null ? null : new NineSliceBitmap(it.mainSlice);
        this.overlaySlice = it.overlaySlice == null ? null : new NineSliceBitmap(it.overlaySlice);
        this.innerInsets = it.innerInsets;
        this.outerInsets = it.outerInsets;
        this.scaleX = it.scaleX;
        this.direction = it.direction;
        this.zoom = it.zoom;
        this.scaleY = it.scaleY;
        this.easing = it.easing;
        this.insetConfig = it.insetConfig != null ? new InsetFill(it.insetConfig) : null;
        this.paint = it.paint;
    }
    /**
     * Only direction 1 with a portrait size or direction 2 with a landscape size returns true, so
     * 1 with 100x200 flips and 1 with 200x100 does not. Any other direction never flips, and
     * square sizes never flip.
     */
    public boolean isFlipped(float imageWidth, float imageHeight) {
        return direction == 1 && imageWidth < imageHeight || direction == 2 && imageHeight < imageWidth;
    }
    public void reset() {
        mainSlice = null;
        overlaySlice = null;
    }
    public Bitmap transform(Bitmap input, @Nullable Point containerSize, boolean isInverse, boolean containerCenter) {
        return render(input, containerSize, isInverse, containerCenter);
    }
    /**
     * insetConfig must be non-null here, because it is dereferenced before anything else. The
     * output size is the measured content size plus the fill padding, enlarged further by the
     * frame's insets when a valid mainSlice is present.
     */
    public final Bitmap render(Bitmap input, @Nullable Point containerSize, boolean isInverse, boolean containerCenter) {
        D9EdgeInsetsF tempInset = insetConfig.getInsetScale();
        float tl = tempInset.left, tt = tempInset.top, tr = tempInset.right, tb = tempInset.bottom;
        Point s = measure(input, containerSize, isInverse, containerCenter);
        int w = s.x, h = s.y;
        RectF rect = new RectF(0, 0, w, h);
        final float insetFactor = FitMath.applyMode(w, h, insetConfig.pivotEdge);
        // The padding is scaled by the factor from applyMode and added on both sides. For example,
        // with tl = tr = 1 and a factor of 10, a width of 100 becomes 120. rect stays at the
        // unpadded size and is moved to the padded origin.
        w = (int) (w + (tr + tl) * insetFactor + 0.5f);
        h = (int) (h + (tb + tt) * insetFactor + 0.5f);
        rect.offsetTo(tl * insetFactor, insetFactor * tt);
        // With no usable frame, the padded canvas is the whole output and the content is drawn at
        // rect.
        if (mainSlice == null || !mainSlice.isValid()) {
            Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            drawContent(canvas, input, new RectF(0, 0, w, h), rect, getPaint());
            return output;
        }
        boolean flipped = isFlipped(w, h);
        if (flipped) {
            int newWidth = h;
            h = w;
            w = newWidth;
        }
        int imageWidth = mainSlice.getWidth();
        int imageHeight = mainSlice.getHeight();
        // Step 1. Calculate inset geometry
        float newInL = 0, newInT = 0, newInR = 0, newInB = 0;
        if (innerInsets != null) {
            newInL = innerInsets.left * imageWidth;
            newInT = innerInsets.top * imageHeight;
            newInR = innerInsets.right * imageWidth;
            newInB = innerInsets.bottom * imageHeight;
        }
        float newOutL = 0, newOutT = 0, newOutR = 0, newOutB = 0;
        if (outerInsets != null) {
            newOutL = outerInsets.left * imageWidth;
            newOutT = outerInsets.top * imageHeight;
            newOutR = outerInsets.right * imageWidth;
            newOutB = outerInsets.bottom * imageHeight;
        }
        // Step 2. Adjust width and height dynamically using insets
        float midWidthOld = imageWidth - newInL - newInR;
        float midHeightOld = imageHeight - newInT - newInB;
        // Both the frame insets and the content area later use the scale returned by
        // FitMath.modeRatio.
        float maxScale = imageWidth * scaleX * zoom;
        float scale = FitMath.modeRatio(w, h, maxScale, easing);
        newInL = (int) (newInL * scale + 0.5f);
        newInR = (int) (newInR * scale + 0.5f);
        newInT = (int) (newInT * scale + 0.5f);
        newInB = (int) (newInB * scale + 0.5f);

        float midWidthNew = (w - (newOutR + newOutL) * scale);
        // The ratio cancels out, so this gives midWidthNew rounded to an int, or 0 when the
        // frame's middle band has no width.
        midWidthNew = (int) (midWidthOld * (midWidthOld == 0 ? 0 : midWidthNew / midWidthOld) + 0.5f);

        float midHeightNew = (h - (newOutB + newOutT) * scale);
        midHeightNew = (int) (midHeightOld * (midHeightOld == 0 ? 0 : midHeightNew / midHeightOld) + 0.5f);

        int newImageWidth = (int) (newInL + newInR + midWidthNew + 0.5f);
        int newImageHeight = (int) (newInT + newInB + midHeightNew + 0.5f);

        // Step 3. Finalize drawing area
        float bl = newInL - newOutL * scale;
        float bt = newInT - newOutT * scale;
        float br = (int) (Math.ceil(bl) + w);
        float bb = (int) (Math.ceil(bt) + h);
        bl = (int) bl;
        bt = (int) bt;

        RectF bkg = new RectF(0, 0, newImageWidth, newImageHeight);
        RectF edg = new RectF(bl, bt, br, bb);

        int bw = newImageWidth;
        int bh = newImageHeight;
        if (flipped) {
            // Turn the content area a quarter so it matches the rotated background
            float newBL = bkg.bottom - edg.bottom;
            float newBT = edg.left;
            float newBR = bkg.bottom - edg.top;
            float newBB = edg.right;
            edg.left = newBL;
            edg.top = newBT;
            edg.right = newBR;
            edg.bottom = newBB;

            int newW = bh;
            bh = bw;
            bw = newW;
        }
        Bitmap output = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // rect carries the padding offset, and this shifts it into the content area so that the
        // image sits inside the fill.
        rect.offset(edg.left, edg.top);
        drawContent(canvas, input, edg, rect, getPaint());
        if (flipped) {
            canvas.save();
            // Translating by the rotated width and then turning 90 degrees lets the frame be drawn
            // in its unrotated coordinates, with bkg, and still land on the swapped canvas.
            canvas.translate(bw, 0);
            canvas.rotate(90f);
        }
        // Step 4. Render bkg
        mainSlice.draw(canvas, innerInsets, scale, bkg, getPaint());
        if (flipped) canvas.restore();
        return output;
    }
    /**
     * When the inset fill is in use and the overlay is valid, the overlay masks the fill rectangle
     * and the bitmap is drawn unmasked. Without an inset fill, a valid overlay masks the bitmap
     * instead. The shared paint's xfermode is cleared after a masked draw so that later draws are
     * not composited with SRC_OUT.
     */
    public void drawContent(Canvas canvas, Bitmap bitmap, RectF bounds, RectF rect, Paint paint) {
        boolean isOutsetFilled = overlaySlice != null && overlaySlice.isValid();
        int insetMask = 0;
        if (insetConfig.isUseful()) {
            Paint p = InsetFill.createInsetPaint(insetConfig, new Point((int) rect.width(), (int) rect.height()));
            insetMask = applyMask(canvas, bounds, p);
            canvas.drawRect(bounds, p);
            // Once the overlay has masked the inset fill, the bitmap is drawn without it
            if (insetMask != 0) {
                p.setXfermode(null);
                canvas.restoreToCount(insetMask);
                isOutsetFilled = false;
            }
        } 
        int outsetMask = 0;
        if (isOutsetFilled) {
            outsetMask = applyMask(canvas, rect, paint);
        }
        drawBitmap(canvas, bitmap, rect, paint);
        if (outsetMask != 0) {
            paint.setXfermode(null);
            canvas.restoreToCount(outsetMask);
        }
    }
    /**
     * Returns 0 when there is no valid overlay, and callers read 0 as "no layer to restore".
     * Otherwise, after the overlay is drawn into a new layer, the paint stays set to SRC_OUT. The
     * caller's next draw then survives only where the overlay left the layer transparent, until
     * restoreToCount merges the layer.
     */
    public int applyMask(Canvas canvas, RectF bounds, Paint paint) {
        if  (overlaySlice == null || !overlaySlice.isValid()) {
            return 0;
        }
        int mask = canvas.saveLayer(bounds, paint, Canvas.ALL_SAVE_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // The overlay uses scaleY without zoom, fitted to the masked bounds rather than to the
        // output size.
        float maxScale = overlaySlice.getWidth() * scaleY;
        maxScale = FitMath.modeRatio(bounds.width(), bounds.height(), maxScale, easing);
        overlaySlice.draw(canvas, outerInsets, maxScale, bounds, paint);
        return mask;
    }
    public void drawBitmap(Canvas canvas, Bitmap bitmap, RectF bounds, Paint paint) {
        canvas.drawBitmap(bitmap, null, bounds, paint);
    }
    /**
     * Creates the anti-aliased paint on first use and keeps it, so every draw in a render shares
     * one Paint and its xfermode state.
     */
    public Paint getPaint() {
        if  (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        return paint;
    }
    /**
     * A null constraint returns the input's own size unchanged.
     */
    public Point measure(Bitmap input, @Nullable Point constraintSize, boolean isInverse, boolean containerCenter) {
        if (constraintSize == null) {
            return new Point(input.getWidth(), input.getHeight());
        }
        // Source and target sizes
        int sw = constraintSize.x;
        int sh = constraintSize.y;
        int tw = input.getWidth();
        int th = input.getHeight();
        // Bitmap geometry information
        D9EdgeInsetsF tempInset = insetConfig.getInsetScale();
        float tl = tempInset.left, tt = tempInset.top, tr = tempInset.right, tb = tempInset.bottom;
        final float ef = FitMath.applyMode(tw, th, insetConfig.pivotEdge);
        tw = (int) ((tl + tr) * ef + tw + 0.5f);
        th = (int) (ef * (tt + tb) + th + 0.5f);

        if (mainSlice == null || !mainSlice.isValid()) {
            // With isInverse set, the constraint is turned to match the padded content's
            // orientation before fitting.
            if (isInverse && (sw > sh) != (tw > th)) {
                int sgn = sw; sw = sh; sh = sgn;
            }
            // The fit scale is taken against the padded size but applied to the raw input, which
            // leaves room for the padding. For a 200x100 constraint and a padded size of 400x100,
            // the scale is 0.5, so a 380x80 input gives 190x40. When containerCenter is set and
            // the padded size fits strictly inside the constraint, the input keeps its natural
            // size.
            if (!containerCenter || !(tw < sw && th < sh)) {
                float scale = Math.min(sw / (float) tw, sh / (float) th);
                tw = (int) (input.getWidth() * scale + 0.5f);
                th = (int) (input.getHeight() * scale + 0.5f);
            } else {
                tw = input.getWidth();
                th = input.getHeight();
            }
            return new Point(tw, th);
        }
        boolean flipped = isFlipped(tw, th);
        if (flipped) {
            int newWidth = th;
            th = tw;
            tw = newWidth;
        }
        int imageWidth = mainSlice.getWidth();
        int imageHeight = mainSlice.getHeight();
        // Step 1. Calculate inset geometry
        float newInL = 0, newInT = 0, newInR = 0, newInB = 0;
        if (innerInsets != null) {
            newInL = innerInsets.left * imageWidth;
            newInT = innerInsets.top * imageHeight;
            newInR = innerInsets.right * imageWidth;
            newInB = innerInsets.bottom * imageHeight;
        }
        float newOutL = 0, newOutT = 0, newOutR = 0, newOutB = 0;
        if (outerInsets != null) {
            newOutL = outerInsets.left * imageWidth;
            newOutT = outerInsets.top * imageHeight;
            newOutR = outerInsets.right * imageWidth;
            newOutB = outerInsets.bottom * imageHeight;
        }
        // Step 2. Adjust width and height dynamically using insets
        float newImageWidth = (newInL - newOutL) + (newInR - newOutR);
        float newImageHeight = (newInT - newOutT) + (newInB - newOutB);
        float maxScale = imageWidth * scaleX * zoom;
        float scale = FitMath.modeRatio(tw, th, maxScale, easing);
        float fw = tw + newImageWidth * scale;
        float fh = th + newImageHeight * scale;
        // The frame's growth was worked out in the flipped orientation, so it is swapped back
        // before being compared with the constraint.
        if (flipped) {
            float sgn = fw; fw = fh; fh = sgn;
        }
        // Step 3. Finalize drawing area
        if (isInverse && (sw > sh) != (fw > fh)) {
            int sgn = sw; sw = sh; sh = sgn;
        }
        if (!containerCenter || !(fw < sw && fh < sh)) {
            scale = Math.min(sw / fw, sh / fh);
            tw = (int) (input.getWidth() * scale + 0.5f);
            th = (int) (input.getHeight() * scale + 0.5f);
        } else {
            tw = input.getWidth();
            th = input.getHeight();
        }
        return new Point(tw, th);
    }
}
