/*
 * Static helpers that extract a value's second-lowest byte and post a Runnable to a View's next
 * animation frame, with API level annotations marking the minimum platform each method targets.
 */
package buildcompat;

import android.annotation.TargetApi;
import android.view.View;

public class AndroidCompat {
    public static final int JELLY_BEAN_API = 16;

    public static int getSecondByteCompat(int x){
        return getSecondByte(x);
    }
    @TargetApi(5)
    public static int getSecondByteLegacy(int x){
        // Masking with 65280 keeps bits 8 to 15, and the shift moves them down; for example, x =
        // 0x1234 gives 0x12.
        return ((x & 65280) >> 8);//取x的次低字节
    }
    @TargetApi(11)
    public static int getSecondByte(int x){
        return ((x & 65280) >> 8);
    }

    public static void postOnAnimationSafe(View view, Runnable runnable){
        postOnAnimationApi16(view,runnable);
    }
    @TargetApi(JELLY_BEAN_API)
    public static void postOnAnimationApi16(View view, Runnable runnable){
        view.postOnAnimation(runnable);
    }
}
