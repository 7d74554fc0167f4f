/*
 * Types a keyword into the poetry search screen, runs the search and switches the pager to the tab
 * for a type. It then waits until no list tab is loading and that tab has results. The test checks
 * that every result on the 作者 tab has the keyword as its poet and every result on the 原文 tab holds
 * it in its text.
 */
package com.seldalia.cloudbrush3.poetry;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.poetry.bean.PoetryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.api.ApiConfig;
import host.Screens;
import server.Server;
import wb.PoetryListFragment;

import static org.junit.Assert.assertTrue;

/** CONT-18: the 作者 tab (type 2) finds poems by their poet, the 原文 tab (type 3) by their text. */
@RunWith(RobolectricTestRunner.class)
public class PoetrySearchTypeTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        ApiConfig.setAllBaseUrls(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Searches for the keyword and returns what the tab of that type lists. */
    private static List<PoetryModel> results(PoetrySearchActivity search, String keyword, int type) {
        ((TextView) search.findViewById(R.id.poetry_search_input)).setText(keyword);
        search.findViewById(R.id.poetry_search_bar_search).performClick();
        ((ViewPager) search.findViewById(R.id.view_pager)).setCurrentItem(type, false);
        PoetryListFragment[] tab = new PoetryListFragment[1];
        Screens.waitUntil(() -> {
            boolean loading = false;
            for (Fragment f : search.getSupportFragmentManager().getFragments()) {
                // The fragment for the tab is found by its type field, not by its pager position.
                if (f instanceof PoetryListFragment && ((PoetryListFragment) f).type == type) tab[0] = (PoetryListFragment) f;
                // every tab searches; the next search is dropped by a tab still loading this one
                if (f instanceof PoetryListFragment) loading |= ((PoetryListFragment) f).poetryList.loading;
            }
            // The wait ends only when no tab is loading and the chosen tab has at least one
            // result; an empty list keeps it going.
            return !loading && tab[0] != null && !tab[0].poetryList.getAdapter().getData().isEmpty();
        }, 10000);
        return tab[0].poetryList.getAdapter().getData();
    }

    @Test
    public void authorTabFindsThePoetsPoemsAndTextTabTheVerses() {
        PoetrySearchActivity search = Robolectric.buildActivity(PoetrySearchActivity.class).setup().get();

        List<PoetryModel> byAuthor = results(search, "李白", 2);
        assertTrue("李白 under 作者", byAuthor.size() >= 2);
        // The poem's name is the assertion message, so a failing poem is named.
        for (PoetryModel p : byAuthor) assertTrue(p.getName(), p.getAuthor().getName().equals("李白"));

        // The same activity is reused, so this second search only goes through once the first
        // search's tabs have stopped loading, which the wait above ensures.
        List<PoetryModel> byText = results(search, "明月", 3);
        assertTrue("明月 under 原文", byText.size() >= 2);
        for (PoetryModel p : byText) assertTrue(p.getName(), p.getContent().contains("明月"));
    }
}
