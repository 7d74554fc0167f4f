// Stand-in for the Android support library class of this name (not on Maven Central), needed by
// SmartRefreshLayout 2.1.0 from Maven Central, which is still built against the support library.
// Only used in instanceof checks (DesignUtil); no view of the app is a support-library one.
package android.support.design.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }
}
