/*
 * Common contract for a loadable feed ad view with a width cap.
 */
package ads.feed;

import android.widget.FrameLayout;

public interface FeedAdContainer {
    void loadAd();

    void destroy();

    FrameLayout getView();

    void setMaxWidth(int maxWidth);
}
