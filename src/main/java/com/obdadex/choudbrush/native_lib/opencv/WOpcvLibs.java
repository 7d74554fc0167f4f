/*
 * Binds native image routines from the wopcv-lib library, loaded at class initialization. Its
 * removeBg, changeBg and getOriginColor match the FlgOpcvLibs signatures, and findContour matches
 * too except that it has no dilateLevel.
 */
package com.obdadex.choudbrush.native_lib.opencv;

public final class WOpcvLibs {
    static {
        System.loadLibrary("wopcv-lib");
    }

    /**
     * Like the others, it takes a pixel array with its dimensions and returns an int array.
     */
    public static native int[] Bitmap2Grey(int[] pixels, int width, int height);

    public static native int[] removeBg(int[] pixels, int width, int height, int bgColorL, int bgColorA, int bgColorB, int tolL, int tolA);

    public static native int[] changeBg(int[] pixels, int width, int height, int left, int top, int right, int bottom, int bgColor, int tolerance);

    public static native int getOriginColor();

    public static native int[] findContour(int[] pixels, int width, int height, int left, int top, int right, int bottom, int updateCount);
}
