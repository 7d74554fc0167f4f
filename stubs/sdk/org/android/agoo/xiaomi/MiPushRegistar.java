// Stand-in for the Agoo vendor push channel (Xiaomi) (not on Maven Central). Registers nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
