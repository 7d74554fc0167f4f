/*
 * Callback given an Android context together with the brush item a session starts for.
 */
package callback2;

import android.content.Context;

import androidx.annotation.NonNull;
import brush.BrushItem;

public interface SessionListener {
    void onSessionStart(@NonNull Context context, @NonNull BrushItem brushItem);
}
