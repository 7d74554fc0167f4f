/*
 * Computes a source crop rectangle for cover-style fitting, and a scale ratio that makes a length
 * match one chosen edge of a width and height pair.
 */
package app.bitmap;

import android.graphics.Rect;

public final class FitMath {

    // 按比例缩放填满目标尺寸时，源图中可见的裁剪区域
    public static Rect fitCropRect(int srcW, int srcH, int dstW, int dstH) {
        // The larger of the two ratios makes the scaled source cover the destination on both axes;
        // for example, a 400x300 source into 200x200 gives scale 0.667, a scaled size of 267x200,
        // xInset round(33.5 / 0.667) = 50 and yInset 0, so the crop is (50, 0, 350, 300).
        float scale = Math.max(dstW / (float) srcW, dstH / (float) srcH);
        int scaledW = Math.round(srcW * scale);
        int scaledH = Math.round(srcH * scale);
        int xInset = Math.round((scaledW - dstW) * 0.5f / scale);
        int yInset = Math.round((scaledH - dstH) * 0.5f / scale);
        return new Rect(xInset, yInset, srcW - xInset, srcH - yInset);
    }

    /**
     * 该函数的作用为根据 pivotEdge 计算一个缩放比例，使得指定值能够匹配目标宽度或高度。
     *
     * 具体来说，函数通过比较宽度和高度与指定值的比例，确定一个缩放比例，该比例可以用于调整图片或其他元素的大小。
     *
     * 该函数主要用于根据 pivotEdge 将指定值与目标宽度或高度进行对比，并根据比较结果返回一个合适的缩放比例。
     *
     * 例如，在 bitmap 处理过程中，可以利用该比例调整图片尺寸，以确保其尺寸与目标尺寸相匹配。
     *
     */
    public static float modeRatio(float width, float height, float value, int pivotEdge) {
        // A zero value returns 1 instead of dividing by zero, so callers get "no scaling".
        if (value == 0) return 1f;
        return applyMode(width, height, pivotEdge) / value;
    }

    // pivotEdge：1 取短边，2 取宽，3 取高，其余取长边
    public static float applyMode(float width, float height, int pivotEdge) {
        switch (pivotEdge) {
            case 1:
                return Math.min(width, height);
            case 2:
                return width;
            case 3:
                return height;
        }
        return Math.max(width, height);
    }
}
