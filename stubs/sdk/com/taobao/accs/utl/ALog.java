// Stand-in for the Taobao ACCS / Agoo push channel SDK (not on Maven Central). Called members only.
package com.taobao.accs.utl;

public class ALog {
    public static boolean isPrintLog = true;
}
