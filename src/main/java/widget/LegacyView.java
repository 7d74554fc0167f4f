/*
 * A deprecated subclass of CustomView with no behavior of its own; the short constructor forwards
 * null attributes.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import customview.CustomView;

@Deprecated
public class LegacyView extends CustomView {

    public LegacyView(Context context) {
        this(context, null);
    }

    public LegacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
