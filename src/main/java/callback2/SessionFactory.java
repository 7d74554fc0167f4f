/*
 * Builds a non-null session view from an Android context and a brush item.
 */
package callback2;

import android.content.Context;

import androidx.annotation.NonNull;
import brush.BrushItem;
import brush.SessionView;

public interface SessionFactory {
    @NonNull
    SessionView createSession(@NonNull Context context, @NonNull BrushItem brushItem);
}
