/*
 * Resolves colour and string resource ids through the application context from AppContext, so they
 * can be read without an activity; getColor2 and getString2 only delegate.
 */
package app.util;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import app.AppContext;

/**
 * Colours and strings of the app resources, read through the application context.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(AppContext.get(), resId);
    }

    public static int getColor2(@ColorRes int resId) {
        return getColor(resId);
    }

    public static String getString(@StringRes int resId) {
        return AppContext.get().getString(resId);
    }

    public static String getString2(@StringRes int resId) {
        return getString(resId);
    }
}
