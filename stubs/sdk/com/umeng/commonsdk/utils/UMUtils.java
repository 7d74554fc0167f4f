// Stand-in for the Umeng common SDK (not on Maven Central). Called members only.
package com.umeng.commonsdk.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public final class UMUtils {
    private UMUtils() {
    }

    /** True when this process is the app's main process (its name is the package name). */
    public static boolean isMainProgress(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            return name == null || name.equals(context.getPackageName());
        }
        return true;
    }
}
