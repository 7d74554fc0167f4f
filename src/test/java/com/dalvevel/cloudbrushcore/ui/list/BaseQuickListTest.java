/*
 * Checks the paging of BaseQuickList with a minimal string adapter and a listener that records
 * each requested page number in pages and counts onNoMoreData calls in noMore. The tests follow
 * the caller's protocol: refresh asks for page 1, the test answers with onRequestSuccess or a fail
 * method, and triggerLoadMore stands in for the footer coming into view. A page size of 2 makes a
 * one-item page the end of the data. The last test stores the first page under a cache key and
 * restores it into a second list.
 */
package com.dalvevel.cloudbrushcore.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.PrefsUtils;

/** CORE-17: paging of BaseQuickList – first page, load more, end, failure and retry, cache. */
@RunWith(RobolectricTestRunner.class)
public class BaseQuickListTest {

    /**
     * Binds each string into text1 of the platform's simple_list_item_1 row layout.
     */
    static class Adapter extends BaseQuickAdapter<String, BaseViewHolder> {
        Adapter() {
            super(android.R.layout.simple_list_item_1);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, String item) {
            holder.setText(android.R.id.text1, item);
        }
    }

    private Activity activity;
    private BaseQuickList<Adapter, String> list;
    /**
     * JUnit creates a new instance for each test, so pages and noMore start empty every time.
     */
    private final List<Integer> pages = new ArrayList<>();
    private int noMore;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new BaseQuickList<>(activity);
        activity.setContentView(list);
        list.setAdapter(new Adapter());
        // With a page size of 2, a full page of two items keeps load-more open (Complete), while a
        // page of one ends it (End).
        list.setPageSize(2);
        list.setOnLoadDataListener(new BaseQuickList.OnLoadDataListener() {
            @Override
            public void loadData(int page) {
                pages.add(page);
            }

            @Override
            public void onNoMoreData() {
                noMore++;
            }
        });
    }

    /** A page as the callers build it (a mutable list, which the adapter keeps and appends to). */
    private static List<String> page(String... items) {
        // The list is copied into an ArrayList because Arrays.asList is fixed-size, and appending
        // a later page to it would throw UnsupportedOperationException.
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The footer's load-more trigger, as BRVAH fires it when the list end shows. */
    private void triggerLoadMore() {
        // Sets the footer to its loading state, which calls loadData with the next page; the idle
        // lets any posted work finish first.
        list.loadMoreModule().loadMoreToLoading();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View visibleChild(LoadingLayout l) {
        for (int i = 0; i < l.getChildCount(); i++) {
            // LoadingLayout has one child per state, and the first visible child is the view for
            // the current state.
            if (l.getChildAt(i).getVisibility() == View.VISIBLE) return l.getChildAt(i);
        }
        return null;
    }

    @Test
    public void firstPageThenLoadMoreUntilAShortPageEnds() {
        list.refresh();
        assertEquals(Arrays.asList(1), pages);
        assertTrue(list.isRequesting());
        // A refresh while isRequesting() is true must not ask for another page.
        list.refresh(); // ignored while the first page loads
        assertEquals(1, pages.size());

        list.onRequestSuccess(page("a", "b"));
        assertEquals(2, list.getAdapter().getData().size());
        assertFalse(list.loading);
        assertTrue(list.loadMoreModule().isEnableLoadMore());

        triggerLoadMore();
        assertEquals(Arrays.asList(1, 2), pages);
        // One item is fewer than the page size of 2, so the status becomes End and onNoMoreData
        // fires once.
        list.onRequestSuccess(page("c"));
        assertEquals(Arrays.asList("a", "b", "c"), list.getAdapter().getData());
        assertEquals(LoadMoreStatus.End, list.loadMoreModule().getLoadMoreStatus());
        assertEquals(1, noMore);
    }

    @Test
    public void fullPageKeepsLoadMoreOpenAndRefreshReplacesData() {
        list.refresh();
        list.onRequestSuccess(page("a", "b"));
        triggerLoadMore();
        list.onRequestSuccess(page("c", "d"));
        assertEquals(LoadMoreStatus.Complete, list.loadMoreModule().getLoadMoreStatus());
        assertEquals(0, noMore);

        list.refresh();
        // After pages 1 and 2, refresh starts again at page 1.
        assertEquals(Arrays.asList(1, 2, 1), pages);
        list.onRequestSuccess(page("x"));
        // A refresh answer replaces the earlier items instead of appending to them.
        assertEquals(Arrays.asList("x"), list.getAdapter().getData());
    }

    @Test
    public void firstPageFailureShowsErrorAndRetryAsksPageOneAgain() {
        list.refresh();
        list.failLoad();
        // A failed first page resets the request count to 0 and clears the requesting flag.
        assertEquals(0, list.getRequestTimes());
        assertFalse(list.isRequesting());
        LoadingLayout l = list.getLoadingLayout();
        assertEquals(LoadingLayout.STATE_ERROR, l.getState());
        View error = visibleChild(l);
        // The error view is a ViewGroup whose first child holds the failure message.
        assertEquals("数据加载失败", ((TextView) ((android.view.ViewGroup) error).getChildAt(0)).getText().toString());

        // Clicking the error view asks for page 1 again.
        error.performClick();
        assertEquals(Arrays.asList(1, 1), pages);
    }

    @Test
    public void loadMoreFailureShowsTheMessageAndRetriesTheSamePage() {
        list.refresh();
        list.onRequestSuccess(page("a", "b"));
        triggerLoadMore();
        list.failLoadWithMessage("网络错误");
        assertEquals(LoadMoreStatus.Fail, list.loadMoreModule().getLoadMoreStatus());
        // The message reaches the load-more footer's failText, and the rows already loaded stay in
        // place.
        assertEquals("网络错误", list.loadMoreView.failText);
        assertEquals(2, list.getAdapter().getData().size()); // page 1 stays

        triggerLoadMore();
        // The retry asks for page 2 again, not page 3.
        assertEquals(Arrays.asList(1, 2, 2), pages);
    }

    @Test
    public void firstPageIsCachedAndLoadCacheShowsItWithoutLoadMore() {
        list.setCacheKey("bql_test_cache");
        // Clearing the cache before the refresh means the stored value can only come from this
        // run.
        list.clearCache();
        list.refresh();
        list.onRequestSuccess(page("a", "b"));
        // Only the first page is stored, as a JSON array of its items.
        assertEquals("[\"a\",\"b\"]", PrefsUtils.getString3("bql_test_cache", null));

        BaseQuickList<Adapter, String> other = new BaseQuickList<>(activity);
        other.setAdapter(new Adapter());
        other.setCacheKey("bql_test_cache");
        // loadCache takes the element class to parse the stored JSON; a list filled from the cache
        // leaves load-more off.
        other.loadCache(String.class);
        assertEquals(Arrays.asList("a", "b"), other.getAdapter().getData());
        assertFalse(other.loadMoreModule().isEnableLoadMore());
    }
}
