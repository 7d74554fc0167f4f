/*
 * Checks FAuthorSelectActivity, the author picker, against a local server that setUp starts and
 * tearDown stops, with every API base URL pointed at it. open waits for the list to fill. picked
 * asserts that the screen finished and parses its result with the picker's own parser and request
 * code. One test taps an author row and the other taps the header.
 */
package com.seldalia.cloudbrush3.dict;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.seldalia.cloudbrush3.tiezi.view.TAuthorList.TAuthorBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.api.ApiConfig;
import host.Screens;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DICT-24: the calligrapher picker lists authors and returns the one picked. */
@RunWith(RobolectricTestRunner.class)
public class FAuthorSelectTest {
    /**
     * A new server for each test, so each test gets its own port and its own base URLs.
     */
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

    private static FAuthorSelectActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FAuthorSelectActivity.class);
        FAuthorSelectActivity a = Robolectric.buildActivity(FAuthorSelectActivity.class, intent).setup().get();
        // The list fills asynchronously from the server; an empty list after 10 s fails the test.
        assertTrue("no authors listed", Screens.waitUntil(() -> !a.authorListView.isListEmpty(), 10000));
        return a;
    }

    private static TAuthorBean picked(Activity a) {
        ShadowActivity shadow = shadowOf(a);
        assertTrue(a.isFinishing());
        // The result is parsed as the calling screen would parse it, so the request code and the
        // result intent must both match what the picker sets.
        return FAuthorSelectActivity.parseSelectedAuthor(FAuthorSelectActivity.REQUEST_CODE,
                shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void tappingAnAuthorReturnsIt() {
        FAuthorSelectActivity a = open();
        // Adapter position 1 holds the second author, because the header is not an adapter item.
        String second = a.authorListView.getAdapter().getItem(1).getName();
        RecyclerView rv = a.authorListView.list.getRecyclerView();
        // Row 0 is the header; row 2 is the second author.
        Screens.waitUntil(() -> rv.getChildCount() > 2, 3000);
        // Among the RecyclerView's children the header is at index 0, so index 2 is adapter item
        // 1.
        rv.getChildAt(2).performClick();
        assertEquals(second, picked(a).getName());
    }

    @Test
    public void theHeaderReturnsAnAuthorWithNoName() {
        FAuthorSelectActivity a = open();
        // The header row holds the header view, which takes the click.
        a.authorListView.getAdapter().getHeaderLayout().getChildAt(0).performClick();
        // The header yields an author with a null name, not a missing result.
        assertNull(picked(a).getName());
    }
}
