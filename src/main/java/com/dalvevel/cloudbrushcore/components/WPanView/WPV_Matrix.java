/*
 * Holds a 3 by 3 float matrix in nine fields reached by index 0 to 8 through get and set, and
 * composes, inverts and applies it for the pan view. The arithmetic reads the indices as three
 * columns, 0–2, 3–5 and 6–8, whatever the field names say. multiply forms m1 × m2 on that layout;
 * pre operations multiply a translate or scale on the right and post operations on the left.
 * mapRect and preTranslate keep translation at indices 6 and 7. The static methods write into a
 * caller-supplied destination only after reading all inputs, so the destination may be one of
 * them.
 */
package com.dalvevel.cloudbrushcore.components.WPanView;

import androidx.annotation.Keep;

import androidx.annotation.Nullable;

@Keep
public class WPV_Matrix {
    public float scaleX;
    public float skewX;
    public float transX;
    public float skewY;
    public float scaleY;
    public float transY;
    public float persp0;
    public float persp1;
    public float persp2;

    /**
     * Indices outside 0–8 are ignored without error.
     */
    public void set(int index, float value) {
        switch (index) {
            case 0:
                scaleX = value;
                break;
            case 1:
                skewX = value;
                break;
            case 2:
                transX = value;
                break;
            case 3:
                skewY = value;
                break;
            case 4:
                scaleY = value;
                break;
            case 5:
                transY = value;
                break;
            case 6:
                persp0 = value;
                break;
            case 7:
                persp1 = value;
                break;
            case 8:
                persp2 = value;
                break;
        }
    }

    /**
     * Leaves all nine values at zero, not identity; matrixIdentify or identify gives a starting
     * transform.
     */
    public WPV_Matrix() { }

    public WPV_Matrix(WPV_Matrix matrix) {
        for (int i=0;i<9;i++) {
            set(i, matrix.get(i));
        }
    }

    /**
     * Writes 1 at indices 0, 4 and 8 and 0 elsewhere, which is the identity in either row or
     * column reading.
     */
    public static void identify(WPV_Matrix dst) {
        dst.set(0, 1);
        dst.set(1, 0);
        dst.set(2, 0);
        dst.set(3, 0);
        dst.set(4, 1);
        dst.set(5, 0);
        dst.set(6, 0);
        dst.set(7, 0);
        dst.set(8, 1);
    }

    public static WPV_Matrix matrixIdentify() {
        WPV_Matrix matrix = new WPV_Matrix();
        identify(matrix);
        return matrix;
    }

    /**
     * Inverts src by the adjugate. Each capital letter is a cofactor, the determinant is expanded
     * along indices 0–2, and each output is a cofactor divided by it. Returns null and leaves dst
     * unchanged only when the determinant is exactly zero. Example: scale 2 with translation
     * (3,4), stored as [2,0,0, 0,2,0, 3,4,1], has determinant 4. It inverts to [0.5,0,0, 0,0.5,0,
     * -1.5,-2,1], which maps x = 5 back to 1.
     */
    public static @Nullable WPV_Matrix invert(WPV_Matrix dst, WPV_Matrix src) {
        float a = src.get(0);
        float b = src.get(1);
        float c = src.get(2);
        float d = src.get(3);
        float e = src.get(4);
        float f = src.get(5);
        float g = src.get(6);
        float h = src.get(7);
        float i = src.get(8);

        float A = e * i - f * h;
        float B = -(d * i - f * g);
        float C = d * h - e * g;
        float D = -(b * i - c * h);
        float E = a * i - c * g;
        float F = -(a * h - b * g);
        float G = b * f - c * e;
        float H = -(a * f - c * d);
        float I = a * e - b * d;
        float determinant = a * A + b * B + c * C;
        if (determinant == 0) {
            return null;
        }
        float determinantInv = 1.0F / determinant;
        dst.set(0, A * determinantInv);
        dst.set(1, D * determinantInv);
        dst.set(2, G * determinantInv);
        dst.set(3, B * determinantInv);
        dst.set(4, E * determinantInv);
        dst.set(5, H * determinantInv);
        dst.set(6, C * determinantInv);
        dst.set(7, F * determinantInv);
        dst.set(8, I * determinantInv);
        return dst;
    }

    /**
     * Computes m1 × m2 in the column reading. For example, result index 0 is row 0 of m1 (indices
     * 0, 3, 6) dotted with column 0 of m2 (indices 0, 1, 2). All eighteen inputs are read before
     * any write, so result may be m1 or m2.
     */
    public static WPV_Matrix multiply(WPV_Matrix result, WPV_Matrix m1, WPV_Matrix m2) {
        float a1 = m1.get(0);
        float b1 = m1.get(1);
        float c1 = m1.get(2);
        float d1 = m1.get(3);
        float e1 = m1.get(4);
        float f1 = m1.get(5);
        float g1 = m1.get(6);
        float h1 = m1.get(7);
        float i1 = m1.get(8);
        float a2 = m2.get(0);
        float b2 = m2.get(1);
        float c2 = m2.get(2);
        float d2 = m2.get(3);
        float e2 = m2.get(4);
        float f2 = m2.get(5);
        float g2 = m2.get(6);
        float h2 = m2.get(7);
        float i2 = m2.get(8);
        result.set(0, a2 * a1 + b2 * d1 + c2 * g1);
        result.set(1, a2 * b1 + b2 * e1 + c2 * h1);
        result.set(2, a2 * c1 + b2 * f1 + c2 * i1);
        result.set(3, d2 * a1 + e2 * d1 + f2 * g1);
        result.set(4, d2 * b1 + e2 * e1 + f2 * h1);
        result.set(5, d2 * c1 + e2 * f1 + f2 * i1);
        result.set(6, g2 * a1 + h2 * d1 + i2 * g1);
        result.set(7, g2 * b1 + h2 * e1 + i2 * h1);
        result.set(8, g2 * c1 + h2 * f1 + i2 * i1);
        return result;
    }

    public float get(int index) {
        switch (index) {
            case 0:
                return scaleX;
            case 1:
                return skewX;
            case 2:
                return transX;
            case 3:
                return skewY;
            case 4:
                return scaleY;
            case 5:
                return transY;
            case 6:
                return persp0;
            case 7:
                return persp1;
            case 8:
                return persp2;
        }
        // Indices outside 0–8 read as 0.
        return 0.0F;
    }

    /**
     * Right-multiplies by a translation, so the shift applies before the existing transform:
     * column 2 becomes dx times column 0 plus dy times column 1 plus itself. Example: on a scale-2
     * matrix, preTranslate(3,4) sets indices 6 and 7 to 6 and 8.
     */
    public void preTranslate(float dx, float dy) {
        float a1 = get(0);
        float b1 = get(1);
        float c1 = get(2);
        float d1 = get(3);
        float e1 = get(4);
        float f1 = get(5);
        float g1 = get(6);
        float h1 = get(7);
        float i1 = get(8);
        set(6, a1 * dx + d1 * dy + g1);
        set(7, b1 * dx + e1 * dy + h1);
        set(8, dx * c1 + dy * f1 + i1);
    }

    /**
     * Right-multiplies by a scale by multiplying column 0 by sx and column 1 by sy. Column 2, the
     * translation, is untouched, so the scale happens before the existing transform.
     */
    public void preScale(float sx, float sy) {
        set(0, get(0) * sx);
        set(1, get(1) * sx);
        set(2, get(2) * sx);
        set(3, get(3) * sy);
        set(4, get(4) * sy);
        set(5, get(5) * sy);
    }

    /**
     * Left-multiplies by a translation built on a fresh identity, so the shift applies after the
     * existing transform. multiply can overwrite this because it reads every value first.
     */
    public void postTranslate(float dx, float dy) {
        WPV_Matrix matrix = WPV_Matrix.matrixIdentify();
        matrix.preTranslate(dx, dy);
        multiply(this, matrix, this);
    }

    /**
     * Left-multiplies by a scale, which also scales the existing translation: translation (3,4)
     * becomes (6,8) after postScale(2,2).
     */
    public void postScale(float sx, float sy) {
        WPV_Matrix matrix = WPV_Matrix.matrixIdentify();
        matrix.preScale(sx, sy);
        multiply(this, matrix, this);
    }

    /**
     * Maps the top-left corner with the affine terms at indices 0, 1, 3, 4, 6 and 7, but scales
     * width and height only by indices 0 and 4. Skew and perspective do not change the size, and a
     * negative scale leaves a negative size. Example: with scale 2 and translation (3,4), rect
     * (1,1,5,5) becomes (5,6,10,10).
     */
    public void mapRect(WPV_Rect rect) {
        final float x = rect.x, y = rect.y;
        rect.x = x * get(0) + y * get(3) + get(6);
        rect.y = x * get(1) + y * get(4) + get(7);
        rect.width *= get(0);
        rect.height *= get(4);
    }
}
