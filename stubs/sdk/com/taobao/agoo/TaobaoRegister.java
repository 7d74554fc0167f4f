// Stand-in for the Taobao ACCS / Agoo push channel SDK (not on Maven Central). Called members only.
package com.taobao.agoo;

import android.content.Context;

public class TaobaoRegister {
    public static void setAccsConfigTag(Context context, String tag) {
    }
}
