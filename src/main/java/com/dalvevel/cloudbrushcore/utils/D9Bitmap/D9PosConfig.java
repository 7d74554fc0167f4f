/*
 * Placement settings in display coordinates: a centre, width and height given as fractions of a
 * source size, a shared size coefficient, and pivot, rotation, eye, centre and scale values.
 * getRectBySize is the only computation here. It turns the fractional placement into a pixel
 * rectangle; the tf* fields and pivots are only stored, copied and compared. All 19 public fields
 * take part in the copy constructor, equals and hashCode.
 */
package com.dalvevel.cloudbrushcore.utils.D9Bitmap;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Objects;

// 在显示坐标系上设置位置、缩放、角度
@Keep
public class D9PosConfig {
    // 视图的位置、宽高比
    public float centerXR = 0.5f;
    public float centerYR = 0.5f;
    /**
     * widthR and heightR are multiplied by sizeCoefficient, so the final size fraction is their
     * product.
     */
    public float widthR = 0.8f;
    public float heightR = 0.8f;

    // 变换中心点
    public float pivotX = 0.5f;
    public float pivotY = 0.5f;

    // 缩放系数
    public float sizeCoefficient = 1.0f;

    // 角度旋转，分别对应x、y、z轴旋转角度，及相机的fov
    public float tfRotateX = 0;
    public float tfRotateY = 0;
    public float tfRotateZ = 0;
    public float tfFovy = 0;

    // eye
    public float tfEyeX = 0;
    public float tfEyeY = 0;
    public float tfEyeZ = 0;

    // center
    public float tfCenterX = 0;
    public float tfCenterY = 0;
    public float tfCenterZ = 0;

    // scale
    public float tfScale = 0;
    public float tfScaleZ = 0;

    public D9PosConfig(){}
    /**
     * A null source keeps the field initializers, for example a centre of 0.5 and size fractions
     * of 0.8.
     */
    public D9PosConfig(D9PosConfig config) {
        if (config == null)
            return;
        centerXR = config.centerXR;
        centerYR = config.centerYR;
        widthR = config.widthR;
        heightR = config.heightR;

        pivotX = config.pivotX;
        pivotY = config.pivotY;

        sizeCoefficient = config.sizeCoefficient;
        tfRotateX = config.tfRotateX;
        tfRotateY = config.tfRotateY;
        tfRotateZ = config.tfRotateZ;
        tfFovy = config.tfFovy;

        tfEyeX = config.tfEyeX;
        tfEyeY = config.tfEyeY;
        tfEyeZ = config.tfEyeZ;
        tfCenterX = config.tfCenterX;
        tfCenterY = config.tfCenterY;
        tfCenterZ = config.tfCenterZ;
        tfScale = config.tfScale;
        tfScaleZ = config.tfScaleZ;
    }

    /**
     * Kept out of fastjson output so the computed rectangle is not written alongside the stored
     * fields.
     */
    @JSONField(serialize = false)
    public RectF getRectBySize(PointF srcSize) {
        float width = srcSize.x;
        float height = srcSize.y;

        float x = width * centerXR;
        float y = height * centerYR;
        float w = width * widthR * sizeCoefficient;
        float h = height * heightR * sizeCoefficient;

        // For example, with srcSize 1000x500 and the defaults, x=500, y=250, w=800, h=400, so the
        // rectangle is (100, 50, 900, 450). With sizeCoefficient 0.5 it shrinks about the same
        // centre to (300, 150, 700, 350).
        RectF rect = new RectF(0, 0, w, h);
        rect.offsetTo(x - w / 2.0f, y - h / 2.0f);
        return rect;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof D9PosConfig)) return false;
        D9PosConfig that = (D9PosConfig) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f; hashCode
        // boxes the same fields, keeping the two consistent.
        return Float.compare(that.centerXR, centerXR) == 0 &&
               Float.compare(that.centerYR, centerYR) == 0 &&
               Float.compare(that.widthR, widthR) == 0 &&
               Float.compare(that.heightR, heightR) == 0 &&
               Float.compare(that.pivotX, pivotX) == 0 &&
               Float.compare(that.pivotY, pivotY) == 0 &&
               Float.compare(that.sizeCoefficient, sizeCoefficient) == 0 &&
               Float.compare(that.tfRotateX, tfRotateX) ==0 &&
               Float.compare(that.tfRotateY, tfRotateY) ==0 &&
               Float.compare(that.tfRotateZ, tfRotateZ) ==0 &&
               Float.compare(that.tfFovy, tfFovy) ==0 &&
               Float.compare(that.tfEyeX, tfEyeX) ==0 &&
               Float.compare(that.tfEyeY, tfEyeY) ==0 &&
               Float.compare(that.tfEyeZ, tfEyeZ) ==0 &&
               Float.compare(that.tfCenterX, tfCenterX) ==0 &&
               Float.compare(that.tfCenterY, tfCenterY) ==0 &&
               Float.compare(that.tfCenterZ, tfCenterZ) ==0 &&
               Float.compare(that.tfScale, tfScale) ==0 &&
               Float.compare(that.tfScaleZ, tfScaleZ) ==0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(centerXR, centerYR, widthR, heightR, pivotX, pivotY, sizeCoefficient,
                tfRotateX,tfRotateY,tfRotateZ,tfFovy,
                tfEyeX,tfEyeY,tfEyeZ,
                tfCenterX,tfCenterY,tfCenterZ,
                tfScale,tfScaleZ);
    }
}
