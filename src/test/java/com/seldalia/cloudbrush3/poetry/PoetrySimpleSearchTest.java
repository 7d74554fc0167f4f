/*
 * Types a poet's name into the simple search screen, presses Enter as a key-down and key-up pair,
 * and checks that exactly one result screen starts with the keyword as its extra. That result
 * screen is then built from the started intent and polled until its poem and author lists are
 * filled from the local server.
 */
package com.seldalia.cloudbrush3.poetry;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.seldalia.cloudbrush3.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiConfig;
import host.Screens;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** CONT-25: the simple poetry search screen searches and opens the result screen. */
@RunWith(RobolectricTestRunner.class)
public class PoetrySimpleSearchTest {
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

    @Test
    public void enterSearchesAndTheResultScreenShowsWhatWasFound() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PoetrySimpleSearchActivity.class);
        PoetrySimpleSearchActivity search = Robolectric.buildActivity(PoetrySimpleSearchActivity.class, open).setup().get();
        EditText input = search.findViewById(R.id.et_input);
        input.setText("李白");
        // Both halves of the key press are sent, as a real keyboard would send them; the test
        // below expects only one of them to act.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        Intent started = Screens.waitForStartedActivity(3000);
        assertNotNull("the result screen was not started", started);
        assertEquals(PoetrySearchResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("李白", started.getStringExtra(PoetrySearchResultActivity.EXTRA_KEYWORD));
        // Enter is one search: its key-down starts nothing.
        assertEquals(null, Screens.waitForStartedActivity(300));

        // Building from the started intent hands the result screen the same keyword extra that the
        // search sent.
        PoetrySearchResultActivity result = Robolectric.buildActivity(PoetrySearchResultActivity.class, started).setup().get();
        assertTrue("no poems found", Screens.waitUntil(() -> !result.poetryAdapter.getData().isEmpty(), 10000));
        assertFalse(result.authorAdapter.getData().isEmpty());
    }
}
