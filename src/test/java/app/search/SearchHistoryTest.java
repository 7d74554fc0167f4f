/*
 * Robolectric tests that drive BaseSearchActivity through two small subclasses that differ only in
 * their record key. A search is made by typing into the input and clicking the confirm button, and
 * the history list is read back by laying out its RecyclerView. History is stored per record key
 * and outlives a single activity, since tests open fresh activities with the same key and expect
 * the saved entries. For that reason the helper-based tests call clearStored first, so that
 * earlier tests leave nothing behind. One test uses the real article and tie search screens
 * against a local server to check that their histories stay apart.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvevel.cloudbrushcore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.ApiConfig;
import com.seldalia.cloudbrush3.gtie.GoodTieSearchActivity;
import com.seldalia.cloudbrush3.tiezi.ArticleSearchActivity;
import server.Server;


/** CORE-16: the search screen base and its per-key history. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    /**
     * Minimal concrete screen with a fixed record key and no content view. It logs every keyword
     * handed to onSearchSubmitted so tests can check what reached the subclass and in which order.
     */
    public static class SearchA extends BaseSearchActivity {
        public final List<String> submitted = new ArrayList<>();

        @Override
        public String getRecordKey() {
            return "TEST_SEARCH_A";
        }

        @Override
        public void onContentViewReady(FrameLayout view) {
        }

        @Override
        public void onSearchSubmitted(String finalKeyword) {
            // Kept in call order; tests read the last element to see the most recent submission.
            submitted.add(finalKeyword);
        }
    }

    /**
     * Keeps SearchA's recording but stores under a different key, so it shows whether histories
     * are kept apart by key.
     */
    public static class SearchB extends SearchA {
        @Override
        public String getRecordKey() {
            return "TEST_SEARCH_B";
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and stored history
     * are ready when it returns.
     */
    private static <T extends SearchA> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * Acts like a user search; whether anything is submitted is up to the activity, and blank text
     * is not.
     */
    private static void search(BaseSearchActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_input)).setText(text);
        a.findViewById(R.id.btn_confirm).performClick();
    }

    /** The titles the history list shows, top to bottom. */
    private static List<String> shown(BaseSearchActivity a) {
        // A RecyclerView creates no child views until it is measured and laid out, so this
        // explicit 1000x3000 pass is needed before getChildCount reflects the adapter; the tall
        // height leaves room for every entry these tests create.
        RecyclerView rv = a.historyView.findViewById(R.id.rv_history);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        List<String> out = new ArrayList<>();
        // Children are read in layout order, which is the list's top-to-bottom order.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return out;
    }

    /**
     * Opens one screen per key only to reach its adapter and wipe that key's stored history.
     */
    private static void clearStored() {
        open(SearchA.class).historyView.historyAdapter.clearHistory();
        open(SearchB.class).historyView.historyAdapter.clearHistory();
    }

    @Test
    public void articleSearchScreenRemembersItsSearchesApartFromTheTieSearch() throws Exception {
        // Port 0 lets the server pick a free port, and all API base URLs point at it so the
        // article screen's search request goes there.
        Server server = Server.start(0);
        ApiConfig.setAllBaseUrls(server.baseUrl());
        try {
            ArticleSearchActivity a = Robolectric.buildActivity(ArticleSearchActivity.class).setup().get();
            // Clears the article key's stored history so the later check sees only this search.
            a.historyView.historyAdapter.clearHistory();
            search(a, "兰亭");
            assertEquals("兰亭", a.keyword);

            // A second instance of the same screen reads back the history the first one saved.
            ArticleSearchActivity again = Robolectric.buildActivity(ArticleSearchActivity.class).setup().get();
            assertEquals(Arrays.asList("兰亭"), shown(again));
            GoodTieSearchActivity tie = Robolectric.buildActivity(GoodTieSearchActivity.class).setup().get();
            // The tie search screen shows nothing, so it does not read the article screen's saved
            // search.
            assertEquals(new ArrayList<String>(), shown(tie));
        } finally {
            // the screen's search is answered before the server goes, so no late reply reaches the next test
            for (int i = 0; i < 500 && app.net2.RestCreator.ClientHolder.getClient().dispatcher().runningCallsCount() > 0; i++) {
                // Polls at most 500 times at 20 ms, about 10 s, and stops early once the shared
                // client has no calls in flight.
                Thread.sleep(20);
            }
            // Runs callbacks already posted to the main looper before the server stops.
            shadowOf(Looper.getMainLooper()).idle();
            server.stop();
        }
    }

    @Test
    public void searchesAreSavedAndRestoredPerKey() {
        clearStored();
        SearchA a = open(SearchA.class);
        // Leading and trailing spaces exercise the trimming.
        search(a, "  兰亭序 ");
        assertEquals("兰亭序", a.keyword); // the keyword, the history and the subclass get the trimmed text
        search(a, "祭侄稿");
        assertEquals(Arrays.asList("兰亭序", "祭侄稿"), a.submitted);
        // Drains posted main-looper tasks so any work the searches queued has run before a new
        // screen reads the stored history.
        shadowOf(Looper.getMainLooper()).idle();

        // a new screen with the same key shows the saved history, newest first
        assertEquals(Arrays.asList("祭侄稿", "兰亭序"), shown(open(SearchA.class)));
        // another key has its own history
        assertEquals(new ArrayList<String>(), shown(open(SearchB.class)));
    }

    @Test
    public void repeatedSearchMovesToTheFrontAndClickingAnEntrySearchesIt() {
        clearStored();
        SearchA a = open(SearchA.class);
        search(a, "a");
        search(a, "b");
        search(a, "a");
        // Searching "a" again adds no duplicate and moves it to the top, so the list is a, b
        // rather than a, b, a.
        assertEquals(Arrays.asList("a", "b"), shown(a));

        RecyclerView rv = a.historyView.findViewById(R.id.rv_history);
        // After the layout done by shown(a), child 0 is "a" and child 1 is "b".
        rv.getChildAt(1).performClick(); // "b"
        assertEquals("b", a.submitted.get(a.submitted.size() - 1));
        // The clicked entry is searched again and so moves to the front.
        assertEquals(Arrays.asList("b", "a"), shown(a));
    }

    @Test
    public void deleteAndClearRemoveEntriesFromTheStore() {
        clearStored();
        SearchA a = open(SearchA.class);
        search(a, "a");
        search(a, "b");
        // Lays out the list so its children exist before one is clicked below.
        shown(a);
        RecyclerView rv = a.historyView.findViewById(R.id.rv_history);
        rv.getChildAt(0).findViewById(R.id.btn_delete).performClick(); // deletes "b"
        // Read through a fresh screen so the check covers the stored history, not only the adapter
        // in memory.
        assertEquals(Arrays.asList("a"), shown(open(SearchA.class)));

        a.historyView.findViewById(R.id.btn_clearHistory).performClick();
        // Clearing removes the key from the "_preferences" file entirely rather than leaving an
        // empty value.
        assertFalse(a.getSharedPreferences("_preferences", 0).contains("TEST_SEARCH_A"));
        assertEquals(new ArrayList<String>(), shown(open(SearchA.class)));
    }

    @Test
    public void blankInputIsNotSubmittedAndEnterSubmitsOnce() {
        clearStored();
        SearchA a = open(SearchA.class);
        // Whitespace trims to empty, which is not submitted.
        search(a, "   ");
        assertTrue(a.submitted.isEmpty());

        EditText input = a.findViewById(R.id.et_input);
        input.setText("x");
        // Both the key-down and the key-up of Enter are delivered, yet only one submission
        // results.
        a.onEditorAction(input, 0, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        a.onEditorAction(input, 0, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("x"), a.submitted);
    }

    @Test
    public void backHidesVisibleTipsBeforeClosing() {
        clearStored();
        SearchA a = open(SearchA.class);
        search(a, "x");
        a.searchInput.requestFocus(); // focusing the input opens the tips panel
        assertEquals(View.VISIBLE, a.tipsView.getVisibility());
        // The first back press only hides the tips panel and leaves the activity running; the
        // second press finishes it.
        a.onBackPressed();
        assertEquals(View.GONE, a.tipsView.getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
