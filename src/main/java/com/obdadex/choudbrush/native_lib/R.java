package com.obdadex.choudbrush.native_lib;

public final class R {
    public static final class string {
        public static final int app_name = 2131820610;
    }
}
