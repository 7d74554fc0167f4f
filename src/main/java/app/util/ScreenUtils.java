package app.util;

import com.blankj.utilcode.util.SizeUtils;

/**
 * Screen size and density helpers over blankj's SizeUtils/ScreenUtils.
 */
public final class ScreenUtils {

    /** Width of the design draft in rpx. */
    private static final float DESIGN_WIDTH = 750f;

    private ScreenUtils() {
    }

    public static int dpToPx(float dp) {
        return SizeUtils.dp2px(dp);
    }

    public static int dp2px(float dp) {
        return SizeUtils.dp2px(dp);
    }

    public static float pxToDp(float px) {
        return px / getDensity();
    }

    public static int getScreenWidth() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
    }

    public static float getDensity() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenDensity();
    }

    /** Converts a length in design rpx (750 per screen width) to pixels. */
    public static int designWidthToPx(float rpx) {
        return (int) (rpx * getScreenWidth() / DESIGN_WIDTH);
    }
}
