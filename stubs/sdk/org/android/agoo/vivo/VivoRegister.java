// Stand-in for the Agoo vendor push channel (vivo) (not on Maven Central). Registers nothing.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
