/*
 * A deprecated subclass of CustomViewGroup with no behavior of its own; the one-argument
 * constructor passes null attributes to the two-argument one.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import customgroup.CustomViewGroup;

@Deprecated
public class LegacyGroupView extends CustomViewGroup {

    public LegacyGroupView(@NonNull Context context) {
        this(context, null);
    }

    public LegacyGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
