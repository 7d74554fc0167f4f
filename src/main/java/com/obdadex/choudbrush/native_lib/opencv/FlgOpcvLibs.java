/*
 * Binds native image routines from the wopcv library, loaded at class initialization. Most calls
 * take a packed int pixel array with its width and height and return an int pixel array. Only
 * getOriginColor takes no arguments.
 */
package com.obdadex.choudbrush.native_lib.opencv;

public final class FlgOpcvLibs {
    static {
        System.loadLibrary("wopcv");
    }

    /**
     * The background colour comes as three separate components, but tolerances are given only for
     * the first two.
     */
    public static native int[] removeBg(int[] pixels,
                                        int width,
                                        int height,
                                        int bgColorL,
                                        int bgColorA,
                                        int bgColorB,
                                        int tolL,
                                        int tolA);

    /**
     * The region is given as four edge coordinates, with one colour and one tolerance.
     */
    public static native int[] changeBg(int[] pixels, int width, int height, int left, int top, int right, int bottom, int bgColor, int tolerance);

    public static native int[] carving(int[] pixels, int width, int height, int updateCount);

    /**
     * Left and right are floats here, unlike the integer bounds the other calls take.
     */
    public static native int[] cvPerspective(int[] pixelArr, int width, int height, float left, float right);

    public static native int getOriginColor();

    /**
     * Takes one argument more than the WOpcvLibs version, namely dilateLevel.
     */
    public static native int[] findContour(int[] pixels, int width, int height, int left, int top, int right, int bottom, int updateCount, int dilateLevel);

    public static native int[] applyFilter(int[] pixels, int width, int height, int code, int level);

    public static native int[] ruihua(int[] pixels, int width, int height);
}
