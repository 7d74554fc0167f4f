/*
 * Draws one movie picture as a node. prepare builds a TextureHolder from the photo's bitmap and
 * uploads it unless autoUpload is off. layout and updateBounds then fit the picture into the
 * surface as viewRect. renderFrame paints an optional background and then the picture, placed by
 * the keyframes. copy clones the settings but not the texture, so a copy builds its own texture in
 * prepare, and release drops the holder so the next prepare rebuilds it.
 */
package app.gl.transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.hw.photomovie.model.PhotoData;

import app.util.Easing;
import app.util.RectUtils;
import render.BitmapTexture;
import render.GlCanvas;
import util.ScaleType;

/**
 * One picture of the movie. Over its progress (beginTime 0 to hideTime 1) the picture is scaled by
 * the scale keyframes about its view rect and placed by the x and y keyframes: 0.5 centres it on
 * the surface, 0 and 1 push it to one side or the other. Without keyframes it stays at scale 1 and
 * at (centerX, centerY).
 */
public class BaseTransitionNode extends GlFrame {
    /**
     * In this class only beginTime and hideTime are read, by isActive; showTime and finishTime are
     * only carried over by copyTo.
     */
    public float beginTime = 0f;
    public float showTime = 0.2f;
    public float finishTime = 1f;
    public float hideTime = 1f;
    /**
     * Keyframe tracks: the times and values arrays must both be set or valueAt falls back, and the
     * interpolator arrays go to Easing as given.
     */
    public float[] scaleTimes;
    public float[] scaleValues;
    public int[] scaleInterpolators;
    public float[] xTimes;
    public float[] xValues;
    public int[] xInterpolators;
    public float[] yTimes;
    public float[] yValues;
    public int[] yInterpolators;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public TextureHolder textureHolder;
    /**
     * When false, initOverlay does not upload the texture and the owner must call uploadTexture
     * itself.
     */
    public boolean autoUpload = true;
    public PhotoData photo;
    public int backgroundColor;
    public ScaleType scaleType = ScaleType.CENTER_CROP;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF drawRect = new RectF();

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /** The number of pictures this node takes from the movie. */
    public int getTotalCount() {
        return 1;
    }

    /** The view rect: the picture fitted inside the surface, or covering it for CENTER_CROP. */
    public void updateBounds() {
        // With no picture size or an empty surface, the view rect simply equals the surface.
        if (textureHolder == null || textureHolder.bounds.isEmpty() || surfaceRect.isEmpty()) {
            viewRect.set(surfaceRect);
            return;
        }
        int w = textureHolder.bounds.width();
        int h = textureHolder.bounds.height();
        if (getScaleType() == ScaleType.FIT_CENTER) {
            viewRect.set(RectUtils.fitInsideRect(w, h, (int) surfaceRect.width(), (int) surfaceRect.height()));
        } else {
            RectUtils.centerCrop(viewRect, w, h, surfaceRect.width(), surfaceRect.height());
        }
        // The fit and crop helpers get only sizes, so their result is shifted by the surface
        // origin into the surface's coordinates.
        viewRect.offset(surfaceRect.left, surfaceRect.top);
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        // updateBounds reads the new surfaceRect, so it must run after super.layout.
        updateBounds();
        if (textureHolder != null) {
            textureHolder.updateBounds(surfaceRect);
        }
    }

    /** Makes the texture from the picture. */
    public void initOverlay() {
        Bitmap bitmap = photo == null ? null : photo.getBitmap();
        // No photo or no bitmap leaves textureHolder null, so renderFrame draws nothing and the
        // next prepare tries again.
        if (bitmap == null) {
            return;
        }
        textureHolder = new TextureHolder();
        textureHolder.scaleType = getScaleType();
        textureHolder.texture = new BitmapTexture(bitmap);
        textureHolder.bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        textureHolder.updateBounds(surfaceRect);
        if (autoUpload) {
            uploadTexture();
        }
    }

    public void uploadTexture() {
        if (textureHolder != null && textureHolder.texture != null) {
            textureHolder.texture.upload();
        }
    }

    @Override
    public void prepare() {
        // The texture is built only once; a later prepare just refits the view rect.
        if (textureHolder == null) {
            initOverlay();
        }
        updateBounds();
    }

    public void drawBackground(GlCanvas glCanvas, float t) {
        if (backgroundColor != 0) {
            paint.setColor(backgroundColor);
            glCanvas.getCanvas().drawRect(viewRect, paint);
        }
    }

    /** Draws the picture at time t, with progress as a further scale. */
    public void drawWithLayout(GlCanvas glCanvas, float t, float progress) {
        // Worked numbers: a surface 0..1000 wide and a view rect 800 wide at scale 1 give w 800.
        // Then x 0.5 puts left at 200*0.5=100, x 0 puts it at 0 and x 1 at 200. A CENTER_CROP rect
        // 1200 wide gives (1000-1200)*0.5=-100, so it overhangs both sides evenly.
        float scale = valueAt(t, scaleTimes, scaleValues, scaleInterpolators, 1f) * progress;
        float x = valueAt(t, xTimes, xValues, xInterpolators, centerX);
        float y = valueAt(t, yTimes, yValues, yInterpolators, centerY);
        float w = viewRect.width() * scale;
        float h = viewRect.height() * scale;
        float left = surfaceRect.left + (surfaceRect.width() - w) * x;
        float top = surfaceRect.top + (surfaceRect.height() - h) * y;
        drawRect.set(left, top, left + w, top + h);
        Canvas canvas = glCanvas.getCanvas();
        // Opaque black gives the paint full alpha, so a translucent backgroundColor left by
        // drawBackground does not fade the picture.
        paint.setColor(0xFF000000);
        canvas.drawBitmap(textureHolder.texture.bitmap, null, drawRect, paint);
    }

    private static float valueAt(float t, float[] times, float[] values, int[] easings, float fallback) {
        // A missing array means no track, e.g. a null scaleTimes keeps the scale at 1 and a null
        // xTimes keeps x at centerX.
        return times == null || values == null ? fallback : Easing.interpolateKeyedEased(t, times, values, easings);
    }

    @Override
    public void renderFrame(GlCanvas glCanvas, float t) {
        // Draws only when a holder exists and recycleIfReady answers true; drawWithLayout
        // dereferences textureHolder itself, so this check must stay in front of it.
        if (textureHolder != null && textureHolder.recycleIfReady()) {
            drawBackground(glCanvas, t);
            drawWithLayout(glCanvas, t, 1f);
        }
    }

    @Override
    public boolean isActive(float progress) {
        return progress >= beginTime && progress < hideTime;
    }

    @Override
    public void copyTo(Drawable2<GlCanvas> drawable2) {
        super.copyTo(drawable2);
        if (drawable2 instanceof BaseTransitionNode) {
            BaseTransitionNode node = (BaseTransitionNode) drawable2;
            node.beginTime = beginTime;
            node.showTime = showTime;
            node.finishTime = finishTime;
            node.hideTime = hideTime;
            node.centerX = centerX;
            node.centerY = centerY;
            // The keyframe arrays are shared by reference, so changing an element in one node also
            // changes it in the copy.
            node.scaleTimes = scaleTimes;
            node.scaleValues = scaleValues;
            node.scaleInterpolators = scaleInterpolators;
            node.xTimes = xTimes;
            node.xValues = xValues;
            node.xInterpolators = xInterpolators;
            node.yTimes = yTimes;
            node.yValues = yValues;
            node.yInterpolators = yInterpolators;
            node.photo = photo;
            node.scaleType = scaleType;
            node.backgroundColor = backgroundColor;
            node.autoUpload = autoUpload;
        }
    }

    @Override
    public BaseTransitionNode copy() {
        BaseTransitionNode node = new BaseTransitionNode();
        copyTo(node);
        return node;
    }

    @Override
    public void release() {
        super.release();
        if (textureHolder != null) {
            textureHolder.release();
            textureHolder = null;
        }
    }
}
