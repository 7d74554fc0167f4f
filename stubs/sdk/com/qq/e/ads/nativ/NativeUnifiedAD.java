// Stand-in for the Tencent GDT (Youlianghui) ad SDK (not on Maven Central). No ads: loadData answers onNoAD.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class NativeUnifiedAD {
    public static final int ERROR_NO_AD = 5004;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    public void loadData(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onNoAD(new AdError(ERROR_NO_AD, "no ad (stand-in SDK)"));
            }
        });
    }
}
