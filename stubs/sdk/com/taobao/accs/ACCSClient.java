// Stand-in for the Taobao ACCS / Agoo push channel SDK (not on Maven Central). Connects nothing.
package com.taobao.accs;

import android.content.Context;

public class ACCSClient {
    public static boolean init(Context context, AccsClientConfig config) {
        return true;
    }
}
