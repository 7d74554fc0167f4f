/*
 * Text view for list headers that sets an equal padding of 15dp, converted to pixels by
 * ScreenUtils, on all four sides.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.util.ScreenUtils;

/**
 * A padded text line used as a list header.
 */
public class HeaderTextView extends AppCompatTextView {

    public HeaderTextView(@NonNull Context context) {
        this(context, null);
    }

    public HeaderTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Set after the superclass constructor, so this padding replaces any padding given in XML
        // attributes.
        int padding = ScreenUtils.dpToPx(15);
        setPadding(padding, padding, padding, padding);
    }
}
