package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.annotation.Nullable;

/**
 * 图片处理流程
 * 支持多状态处理（关闭、合成）
 */
public class MaskedBitmapFilter extends InsetRenderer {
    
    /**
     * Only MODE_OFF and MODE_COMPOSE are handled in transform; any other value, MODE_UNSET
     * included, passes the parent's result through unchanged.
     */
    public static final int MODE_UNSET = -1;
    public static final int MODE_OFF = 0;
    public static final int MODE_COMPOSE = 2;
    
    // 当前处理模式
    public int mode;
    // 叠加层（镂空图）
    public Bitmap overlayBitmap;
    // 背景图（用于合成）
    public Bitmap backgroundBitmap;

    public MaskedBitmapFilter() {
    }
    
    /**
     * Mode and both bitmaps are shared by reference only when the previous renderer is also a
     * MaskedBitmapFilter; otherwise mode stays 0, which equals MODE_OFF.
     */
    public MaskedBitmapFilter(InsetRenderer preFilter) {
        super(preFilter);
        if (preFilter instanceof MaskedBitmapFilter) {
            MaskedBitmapFilter filter = (MaskedBitmapFilter) preFilter;
            this.mode = filter.mode;
            this.overlayBitmap = filter.overlayBitmap;
            this.backgroundBitmap = filter.backgroundBitmap;
        }
    }

    /**
     * 辅助函数：缩放 Bitmap 到指定尺寸
     * @param src 原始 Bitmap
     * @param newWidth 目标宽度
     * @param newHeight 目标高度
     * @return 缩放后的 Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap src, int newWidth, int newHeight) {
        // Example: 200x100 scaled to 400x50 gives factors 2.0 and 0.5, so the aspect ratio is not
        // preserved.
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / w;
        float scaleHeight = ((float) newHeight) / h;
        matrix.postScale(scaleWidth, scaleHeight);
        // 执行变换生成新的 Bitmap
        // filter=true 开启双线性过滤，提升缩放后的画质
        Bitmap resizedBitmap = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
        return resizedBitmap;
    }

    @Override
    public void reset() {
        super.reset();
        // Resets to MODE_OFF, not MODE_UNSET.
        this.mode = MODE_OFF;
        this.overlayBitmap = null;
        this.backgroundBitmap = null;
    }

    @Override
    public Bitmap transform(Bitmap preFilter, @Nullable Point outputSize, boolean postFitMode, boolean zoomIn) {
        // 先执行父类处理
        Bitmap afterEditFilter = super.transform(preFilter, outputSize, postFitMode, zoomIn);
        if (mode == MODE_OFF) {
            // 如果模式为关闭，直接返回预处理后的结果
            return afterEditFilter;
        }
        
        // Without an explicit size, the composite targets the parent's output dimensions.
        if (outputSize == null) {
            outputSize = new Point(afterEditFilter.getWidth(), afterEditFilter.getHeight());
        }
        // 合成处理
        Bitmap compose = null;
        if (mode == MODE_COMPOSE) {
            compose = composeLayers(afterEditFilter,
                    overlayBitmap,
                    backgroundBitmap,
                    outputSize.x, outputSize.y);
        }
        if (compose == null) {
            compose = afterEditFilter;
        }
        // 释放中间图资源，避免内存泄漏
        // 注意：afterEditFilter 和 compose 可能是同一个对象（如果透传），需防止自我回收
        if (afterEditFilter != compose) {
            // The parent's bitmap is recycled only when composing produced a different one, so
            // callers must not touch it afterwards.
            afterEditFilter.recycle();
        }
        return compose;
    }

    /**
     * 合成逻辑：
     * 1. 按 layer0 的宽高比将目标尺寸适配为 viewW x viewH。
     * 2. layer0 和 layer1 缩放到目标宽的 0.823、目标高的 0.860；layer2 缩放到目标尺寸。
     * 3. 在离屏图层上先画 layer1，再以 SRC_OUT 画 layer0，只保留 layer0 落在 layer1 透明处的部分。
     * 4. 最后在其上整体绘制 layer2。
     *
     * @param layer0  源图
     * @param layer1  叠加层（镂空图）
     * @param layer2  背景图，缩放到目标尺寸后最后绘制
     * @param viewW   目标宽度
     * @param viewH   目标高度
     * @return 处理后的新 Bitmap
     */
    public final Bitmap composeLayers(Bitmap layer0, Bitmap layer1, Bitmap layer2,
                                 int viewW, int viewH) {
        // 1. 基础尺寸计算
        // 获取原始图的宽高
        int w0 = layer0.getWidth();
        int h0 = layer0.getHeight();
        
        // 保持原始宽高比，以长边为基准适配目标尺寸
        if (w0 >= h0) {
            // Integer math example: layer0 at 1000x500 with 800x800 requested gives viewH = 400. A
            // portrait source scales the width instead.
            viewH = h0 * viewW / w0;
        } else {
            viewW = w0 * viewH / h0;
        }
        
        // 2. 内层区域尺寸：宽占 0.823，高占 0.860
        int w1 = viewW * 823 / 1000;
        // Continuing the example: w1 = 658, h1 = 344, top = 28 and left = 44 (44.8 truncated).
        int h1 = viewH * 860 / 1000;
        
        // === 图片1：源图 ===
        layer0 = scaleBitmap(layer0, w1, h1);
        
        // === 图片2：底部背景（Background） ===
        // 底部背景缩放到目标尺寸
        layer2 = scaleBitmap(layer2, viewW, viewH);
        
        // === 图片3：叠加层（Overlay，挖空图） ===
        // 将挖空图也缩放到 w1 x h1，确保它和源图尺寸一致，能对齐
        layer1 = scaleBitmap(layer1, w1, h1);
        
        // 3. 计算垂直居中偏移
        int top = (viewH - h1) / 2;
        
        // 获取最终画布尺寸
        int width2 = layer2.getWidth();
        int height2 = layer2.getHeight();
        
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 开启抗锯齿，边缘平滑
        
        // 创建离屏画布
        Bitmap stickerTmp = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
        // The canvas takes layer2's scaled size, so everything is drawn inside a viewW x viewH
        // bitmap.
        Canvas newCanvas = new Canvas(stickerTmp);
        
        // 开启 saveLayer，在独立图层上进行混合
        newCanvas.saveLayer(0, 0, width2, height2, paint, Canvas.ALL_SAVE_FLAG);
        
        // 水平偏移
        float left = (int) (viewW * 0.056);
        
        // (1) 先画挖空图作为目标 (Destination)
        newCanvas.drawBitmap(layer1, left, top, paint);
        
        // (2) 重置 Paint，准备画源图 (Source)
        paint.reset();
        paint.setAntiAlias(true);
        // SRC_OUT：只保留源图中目标图透明处的部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // Under SRC_OUT, layer1 is erased where layer0 lands. Both share size and position, so
        // layer1 acts only as a stencil and none of it remains in that rect.
        newCanvas.drawBitmap(layer0, left, top, paint);
        
        // (3) 在已合成内容之上绘制背景图
        paint.reset();
        paint.setAntiAlias(true);
        // The paint uses the default SRC_OVER, so layer2's opaque pixels cover the stencilled
        // result.
        newCanvas.drawBitmap(layer2, 0, 0, paint);
        
        // 恢复画布图层
        newCanvas.restore();
        
        return stickerTmp;
    }

}
