// Stand-in for the Tencent GDT (Youlianghui) ad SDK (not on Maven Central). Called members only.
package com.qq.e.ads.nativ;

public interface NativeUnifiedADAppMiitInfo {
    String getAppName();
}
