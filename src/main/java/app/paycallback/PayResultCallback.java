package app.paycallback;

import androidx.annotation.Nullable;

/**
 * Payment result: 0 paid (pending the VIP check), -1 error, -2 cancelled.
 */
public interface PayResultCallback {
    void onResult(int code, @Nullable String message);
}
