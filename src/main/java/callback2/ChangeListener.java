/*
 * Single-method callback handed a brush item the annotation marks non-null.
 */
package callback2;

import androidx.annotation.NonNull;
import brush.BrushItem;

public interface ChangeListener {
    void onChange(@NonNull BrushItem brushItem);
}
