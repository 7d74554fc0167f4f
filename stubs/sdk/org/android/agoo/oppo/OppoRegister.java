// Stand-in for the Agoo vendor push channel (OPPO) (not on Maven Central). Registers nothing.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
