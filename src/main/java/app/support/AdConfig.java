package app.support;

import android.content.Context;

import com.blankj.utilcode.util.StringUtils;

import app.util.PrefsUtils;

/**
 * Settings of the return ad ("hot start" ad), stored from the server bootstrap by SessionManager.
 */
public final class AdConfig {

    private AdConfig() {
    }

    /**
     * The return ad is enabled when the bootstrap gave a position id for it.
     */
    public static boolean isAdEnabled(Context context) {
        return !StringUtils.isEmpty(PrefsUtils.getString3("hotStartPosId", ""));
    }

    /**
     * Minimum time in the background before the return ad shows, in ms. The server gives seconds;
     * a missing value (-1) or a value <= 0 turns the ad off.
     */
    public static long getIntervalMillis() {
        long seconds = PrefsUtils.getLong2("hotStartPosInterval", -1L);
        if (seconds <= 0) {
            return -1L;
        }
        return seconds * 1000L;
    }
}
