// Stand-in for the Agoo vendor push channel (Huawei) (not on Maven Central). Registers nothing.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
