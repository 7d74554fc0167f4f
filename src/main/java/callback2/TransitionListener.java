/*
 * Callback reporting that a brush item goes from one non-null BrushTransform to another; the
 * RestrictTo annotation limits use of the method to the library, its library group and subclasses.
 */
package callback2;

import androidx.annotation.RestrictTo;
import androidx.annotation.RestrictTo.Scope;
import androidx.annotation.NonNull;
import brush.BrushItem;
import levels.BrushTransform;

/**
 * transition between different states (transformations)
 */
public interface TransitionListener {
    @RestrictTo({Scope.LIBRARY, Scope.LIBRARY_GROUP, Scope.SUBCLASSES})
    void onTransition(@NonNull BrushItem item,
                      @NonNull BrushTransform from,
                      @NonNull BrushTransform to
    );
}
