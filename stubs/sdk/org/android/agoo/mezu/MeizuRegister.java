// Stand-in for the Agoo vendor push channel (Meizu) (not on Maven Central). Registers nothing.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
