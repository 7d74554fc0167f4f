/*
 * Single-method callback given a non-null brush item; one of CompositeListener's two parents.
 */
package callback2;

import androidx.annotation.NonNull;
import brush.BrushItem;

public interface ReadyListener {
    void onReady(@NonNull BrushItem brushItem);
}
