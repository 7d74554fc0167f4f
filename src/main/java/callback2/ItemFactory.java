/*
 * Builds a non-null item view from an Android context and a brush item.
 */
package callback2;

import android.content.Context;

import androidx.annotation.NonNull;
import brush.BrushItem;
import brush.ItemView;

public interface ItemFactory {
    @NonNull
    ItemView createItem(@NonNull Context context, @NonNull BrushItem brushItem);
}
