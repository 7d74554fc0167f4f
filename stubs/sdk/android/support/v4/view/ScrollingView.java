// Stand-in for the Android support library class of this name (not on Maven Central), needed by
// SmartRefreshLayout 2.1.0 from Maven Central, which is still built against the support library.
// Delegates to the androidx class of the same role; members used by SmartRefreshLayout only.
// Only used in instanceof checks; androidx views implement the androidx interface instead.
package android.support.v4.view;

public interface ScrollingView {
}
