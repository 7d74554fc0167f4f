/*
 * Describes how an area is filled: with a solid color, or with a bitmap tiled by a repeating
 * shader. For bitmap fills, getShaderBitmap scales the bitmap so that forSizeRate times its width
 * maps onto the edge chosen by pivotEdge, and it caches that result. The setters that change the
 * scale clear the cache. createInsetPaint, drawToCanvas and toBitmap turn the fill into a paint or
 * a bitmap; drawToCanvas and toBitmap first force alwaysUseful to true so the shader is still
 * built when the fill is empty, then restore the flag.
 */
package app.bitmap;

import app.util.BitmapUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;

import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9EdgeInsetsF;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import java.util.Objects;

public class InsetFill {

    public static final int TYPE_COLOR = 0;
    public static final int TYPE_BITMAP = TYPE_COLOR + 1;
    public static final int TYPE_SELF = TYPE_BITMAP + 1;

    private int type = TYPE_COLOR;
    @ColorInt
    private int color = Color.TRANSPARENT;
    @Nullable
    private Bitmap bitmap;
    //填充图片宽度的缩放比例
    private float forSizeRate = 1;
    //指定按什么边填充
    public int pivotEdge;
    /**
     * Cached scaled bitmap used by the shader; null means it must be rebuilt.
     */
    private Bitmap mShaderBitmap;
    /**
     * View width the cached shader bitmap was built for.
     */
    private int mSWForShaderBitmap;
    //填充的范围
    private D9EdgeInsetsF insetScale = D9EdgeInsetsF.Empty();
    //构造一个始终有效的Inset，而不是根据是否空图决定
    private boolean alwaysUseful = false;

    public InsetFill() {
    }

    /**
     * 构造一个与另一个相同的Inset
     */
    public InsetFill(InsetFill other) {
        // The shader cache is not copied, so the copy rebuilds it on first use; the source bitmap
        // is shared by reference.
        this.type = other.type;
        this.color = other.color;
        this.bitmap = other.bitmap;
        this.forSizeRate = other.forSizeRate;
        this.pivotEdge = other.pivotEdge;
        this.insetScale = new D9EdgeInsetsF(other.insetScale);
        this.alwaysUseful = other.alwaysUseful;
    }

    /**
     * Only TYPE_BITMAP gets a shader; any other type paints its color. When getShaderBitmap
     * returns null, the paint keeps no shader and its default color.
     */
    public static Paint createInsetPaint(InsetFill insetFillRule, Point outputSize) {
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (insetFillRule.getType() == InsetFill.TYPE_BITMAP) {
            Bitmap shaderBitmap = insetFillRule.getShaderBitmap(outputSize.x, outputSize.y);
            if (shaderBitmap != null) {
                Shader.TileMode m = Shader.TileMode.REPEAT;
                BitmapShader shader = new BitmapShader(shaderBitmap, m, m);
                borderPaint.setShader(shader);
            }
        } else {
            borderPaint.setColor(insetFillRule.getColor());
        }
        return borderPaint;
    }

    /**
     * bitmap, forSizeRate, pivotEdge and alwaysUseful keep their values here.
     */
    public void clean() {
        type = TYPE_COLOR;
        color = Color.TRANSPARENT;
        insetScale = D9EdgeInsetsF.Empty();
        mShaderBitmap = null;
        mSWForShaderBitmap = 0;
    }

    public void drawToCanvas(Canvas canvas, @Nullable Rect halfOutSizeRect, @Nullable Rect resultOutSizeRect) {
        //确定输出范围
        if (resultOutSizeRect == null) {
            resultOutSizeRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        //如果没有半成品参考，那么以结果为参考
        if (halfOutSizeRect == null) {
            halfOutSizeRect = resultOutSizeRect;
        }
        // The paint is built at the size of halfOutSizeRect but fills resultOutSizeRect, so the
        // tile scale follows the reference size rather than the drawn area.
        boolean preAlwaysUseful = alwaysUseful;
        setAlwaysUseful(true);
        Point point = new Point(halfOutSizeRect.width(), halfOutSizeRect.height());
        Paint createInsetPaint = InsetFill.createInsetPaint(this, point);
        setAlwaysUseful(preAlwaysUseful);
        canvas.drawRect(resultOutSizeRect, createInsetPaint);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof InsetFill)) return false;
        InsetFill item = (InsetFill) obj;
        // Bitmaps are compared by reference, and the cached shader bitmap is left out of equality.
        return item.type == this.type &&
                item.color == this.color &&
                item.bitmap == this.bitmap &&
                item.forSizeRate == this.forSizeRate &&
                item.pivotEdge == this.pivotEdge &&
                item.insetScale.equals(this.insetScale) &&
                item.alwaysUseful == this.alwaysUseful;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getColor() {
        return color;
    }

    public float getForSizeRate() {
        return forSizeRate;
    }

    public D9EdgeInsetsF getInsetScale() {
        return insetScale;
    }

    public int getPivotEdge() {
        return pivotEdge;
    }

    @Nullable
    public Bitmap getShaderBitmap(int viewWidth, int viewHeight) {
        if (!isUseful()) return null;
        if (bitmap == null) return null;
        // The cache is reused unless the width moves by more than 1 px (cached at 1080, a request
        // at 1081 reuses it, 1082 rebuilds); a change in height alone never triggers a rebuild.
        if (mShaderBitmap == null || Math.abs(viewWidth - mSWForShaderBitmap) > 1) {
            mSWForShaderBitmap = viewWidth;
            float fwidth = bitmap.getWidth() * forSizeRate;
            // For a 200 px bitmap, forSizeRate 1 and a 1080x1920 view, pivotEdge 2 gives 1080 /
            // 200 = 5.4, so one tile spans the width; pivotEdge 0 gives 1920 / 200 = 9.6.
            float rate = FitMath.modeRatio(viewWidth, viewHeight, fwidth, pivotEdge);
            // A non-positive scaled width, or a ratio of exactly 1, keeps the bitmap at its own
            // size as a copy.
            if (fwidth <= 0 || rate == 1) {
                mShaderBitmap = BitmapUtils.copy(bitmap);
            } else {
                mShaderBitmap = BitmapUtils.scale(bitmap, rate);
            }
        }
        return mShaderBitmap;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, color, bitmap, forSizeRate,
                pivotEdge, insetScale, alwaysUseful);
    }

    /**
     * A bitmap fill is empty without a bitmap; every other type counts as empty when its color is
     * fully transparent.
     */
    public boolean isEmpty() {
        if (type == TYPE_BITMAP) {
            return bitmap == null;
        }
        return color == Color.TRANSPARENT;
    }

    /**
     * 是否可用的
     * 非空并且有ins缩放
     */
    public boolean isUseful() {
        if (alwaysUseful) return true;
        return !isEmpty() && !insetScale.isEmpty();
    }

    public void setAlwaysUseful(boolean alwaysUseful) {
        this.alwaysUseful = alwaysUseful;
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        if (bitmap != this.bitmap) {
            mShaderBitmap = null;
        }
        this.bitmap = bitmap;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setForSizeRate(float forSizeRate) {
        if (forSizeRate != this.forSizeRate) {
            mShaderBitmap = null;
        }
        this.forSizeRate = forSizeRate;
    }

    /**
     * The shader cache does not depend on the insets, so it is not cleared here.
     */
    public void setInsetScale(D9EdgeInsetsF insetScale) {
        this.insetScale = insetScale;
    }

    public void setPivotEdge(int pivotEdge) {
        if (pivotEdge != this.pivotEdge) {
            mShaderBitmap = null;
        }
        this.pivotEdge = pivotEdge;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The color parameter is the pixel config of the new bitmap, and the shader is scaled against
     * the full width and height.
     */
    public Bitmap toBitmap(int width, int height, Bitmap.Config color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, color);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (getType() == TYPE_BITMAP) {
            boolean preaAwaysUseful = this.alwaysUseful;
            setAlwaysUseful(true);
            Bitmap shaderBitmap = getShaderBitmap(width, height);
            setAlwaysUseful(preaAwaysUseful);
            if (shaderBitmap != null) {
                Shader.TileMode mode = Shader.TileMode.REPEAT;
                BitmapShader shader = new BitmapShader(shaderBitmap, mode, mode);
                paint.setShader(shader);
            }
        } else {
            paint.setColor(getColor());
        }
        canvas.drawRect(new Rect(0, 0, width, height), paint);
        return bitmap;
    }
}
