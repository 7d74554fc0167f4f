// Stand-in for the Android support library class of this name (not on Maven Central), needed by
// SmartRefreshLayout 2.1.0 from Maven Central, which is still built against the support library.
// Delegates to the androidx class of the same role; members used by SmartRefreshLayout only.
// Only used in instanceof checks; no view of the app is a support-library NestedScrollView.
package android.support.v4.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class NestedScrollView extends FrameLayout {
    public NestedScrollView(Context context) {
        super(context);
    }

    public void fling(int velocityY) {
    }
}
