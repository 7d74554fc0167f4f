/*
 * Estimates how far a RecyclerView with a LinearLayoutManager has scrolled, in pixels. It adds up
 * cached heights of the items above the first visible one, then subtracts that item's top. Heights
 * are recorded only when items become visible, so items that were never laid out count as zero
 * until seen. Construct it with the RecyclerView, then call getScrollOffset, for example from a
 * scroll listener.
 */
package app.util;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ScrollOffsetTracker {
    public WeakReference<RecyclerView> recyclerView;
    public Map<Integer, Integer> heightCache;
    public int lastFirstPosition;
    public LinearLayoutManager layoutManager;
    public ScrollOffsetTracker cachedTracker;

    public ScrollOffsetTracker() {
    }

    /**
     * Example: items 0 and 1 are cached at 100 px each, and the first visible item is 2 with top
     * -30, giving 200 + 30 = 230.
     */
    public synchronized int getScrollOffset() {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstPosition; i <= lastPosition; i++) {
            View view = layoutManager.findViewByPosition(i);
            if (view != null && !heightCache.containsKey(i)) {
                int height = view.getHeight();
                // A height of 0 means the view is not measured yet; breaking here skips caching
                // the rest of this pass so a zero is never stored.
                if (height == 0) break;
                heightCache.put(i, height);
            }
        }
        int scrollOffset = 0;
        // Height of items above the view.
        for (int i = 0; i < firstPosition; i++) {
            Integer cachedHeight = heightCache.get(i);
            if (cachedHeight != null) scrollOffset += cachedHeight;
        }
        if (firstPosition != lastFirstPosition) {
            lastFirstPosition = firstPosition;
        }
        // Height of top piece of partially-visible view.
        View firstItem = layoutManager.findViewByPosition(firstPosition);
        if (firstItem != null)
            scrollOffset -= firstItem.getTop();
        return scrollOffset;

    }

    public ScrollOffsetTracker(RecyclerView recyclerView) {
        this.recyclerView = new WeakReference<>(recyclerView);
        this.heightCache = new HashMap<>();
        this.lastFirstPosition = 0;
        // Throws ClassCastException unless a LinearLayoutManager (or subclass) is already set on
        // the RecyclerView.
        this.layoutManager = (LinearLayoutManager) this.recyclerView.get().getLayoutManager();
    }

    /**
     * Returns the first tracker created through this instance; later calls ignore their
     * recyclerView argument.
     */
    public ScrollOffsetTracker getOrCreate(RecyclerView recyclerView) {
        if (cachedTracker == null) {
            cachedTracker = new ScrollOffsetTracker(recyclerView);
        }
        return cachedTracker;
    }

}
