package com.hw.photomovie;

public final class R {
    public static final class attr {
        public static final int wh_ratio = 0x7f030689;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060051;
        public static final int activity_vertical_margin = 0x7f060052;
    }
    public static final class string {
        public static final int action_settings = 0x7f110027;
        public static final int app_name = 0x7f110042;
        public static final int hello_world = 0x7f110098;
    }
    public static final class styleable {
        public static final int GLView_wh_ratio = 0;
        public static final int[] GLViewWhRatioIds = { 0x7f030689 };
    }
}
