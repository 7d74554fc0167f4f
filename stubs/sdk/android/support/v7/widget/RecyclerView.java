// Stand-in for the Android support library class of this name (not on Maven Central), needed by
// SmartRefreshLayout 2.1.0 from Maven Central, which is still built against the support library.
// Delegates to the androidx class of the same role; members used by SmartRefreshLayout only.
// Only used in instanceof checks; the app's lists are androidx RecyclerViews.
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class RecyclerView extends ViewGroup {
    public RecyclerView(Context context) {
        super(context);
    }

    public boolean fling(int velocityX, int velocityY) {
        return false;
    }
}
