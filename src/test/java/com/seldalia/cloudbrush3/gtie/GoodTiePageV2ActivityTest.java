/*
 * Runs the good-tie screens against a local test server: each test starts a server, points every
 * API base URL at it and stops it afterwards. The page viewer is opened by tie id and polled until
 * its news field is set. The tests then check its title, caption, current page, bottom-bar word
 * button and saved page bitmap. One test also reads the fine list straight from the list adapter's
 * request.
 */
package com.seldalia.cloudbrush3.gtie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.gtie.view.GoodTieListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.ApiConfig;
import app.bean.Article;
import app.dict.remote.CollectApi;
import app.dict.remote.SessionManager;
import host.Screens;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CONT-3: the good-tie list holds the fine ties only. CONT-16: the page viewer opens at the page the
 * tie was left at, or page 1 for a tie never read (pic_read_page 0); in background mode 1 the page it
 * saves is ink on the paper colour.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodTiePageV2ActivityTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        // Without this the app would send its requests to its configured hosts instead of the test
        // server.
        ApiConfig.setAllBaseUrls(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the page viewer on the tie, as TypeBottomView does, and waits for its pages. */
    private static GoodTiePageV2Activity openTie(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodTiePageV2Activity.class)
                .putExtra(GoodTiePageV2Activity.KEY_ID, id);
        GoodTiePageV2Activity page = Robolectric.buildActivity(GoodTiePageV2Activity.class, intent).setup().get();
        // Pages arrive asynchronously, so the helper polls for news for up to 10000 ms before any
        // test reads it.
        assertTrue("pages loaded", Screens.waitUntil(() -> page.news != null, 10000));
        return page;
    }

    @Test
    public void neverReadTieOpensAtPageOneWithItsCaption() {
        GoodTiePageV2Activity page = openTie(12);

        assertEquals(0, page.news.getPic_read_page());
        // A pic_read_page of 0 maps to page 1, which the title shows as "1/2 ▼", page 1 of the
        // tie's 2 pages.
        assertEquals(1, page.currentPage);
        assertEquals("1/2 ▼", page.getTitle().toString());
        assertEquals("多宝塔碑 第1页", page.captionText.getText().toString());
    }

    @Test
    public void wordButtonOpensTheWordScreenAlsoWhenTheTiesWordScreenIsOpenBelow() {
        Intent word = new Intent(RuntimeEnvironment.getApplication(), GoodTieWordActivity.class)
                .putExtra(GoodTieWordActivity.EXTRA_ID, 12);
        // The word screen for the same tie is created first, so it is already open below the
        // viewer when the button is clicked.
        Robolectric.buildActivity(GoodTieWordActivity.class, word).setup();
        GoodTiePageV2Activity page = openTie(12);

        page.typeBottomView.wordButton.performClick();
        Intent started = Screens.waitForStartedActivity(3000);
        assertNotNull("the word screen was not started", started);
        assertEquals(GoodTieWordActivity.class.getName(), started.getComponent().getClassName());
        // The started screen must carry the same tie id, 12, that the viewer was opened with.
        assertEquals(12, started.getIntExtra(GoodTieWordActivity.EXTRA_ID, 0));
    }

    @Test
    public void fineListHoldsOnlyTheFineTiesByHits() {
        // Articles 19..33 of the server's data carry no is_fine: they are not fine.
        List<Article>[] got = new List[1];
        // The callback stores the list in a one-slot array because a lambda can only change the
        // contents of an effectively final variable.
        GoodTieListAdapter.requestFineListV2(1, 20, "hits", null, list -> got[0] = list);
        assertTrue("list answered", Screens.waitUntil(() -> got[0] != null, 10000));
        List<Integer> ids = new ArrayList<>();
        got[0].forEach(a -> ids.add(a.getId()));
        // Order is part of the check: the list must hold exactly 11, 12 and 13 in that order, with
        // none of the articles that are not fine.
        assertEquals(Arrays.asList(11, 12, 13), ids);
    }

    @Test
    public void tieLeftAtPageTwoOpensShowingPageTwo() {
        boolean[] done = {false, false};
        // The report needs a session, so a uuid login runs first and the test waits for its
        // callback.
        SessionManager.loginWithUuid(false, (e, s) -> done[0] = true);
        assertTrue(Screens.waitUntil(() -> done[0], 10000));
        CollectApi.report(11, 1, 2, 2, ok -> done[1] = ok);
        assertTrue("page 2 stored", Screens.waitUntil(() -> done[1], 10000));

        GoodTiePageV2Activity page = openTie(11);
        shadowOf(Looper.getMainLooper()).idle();
        // Drawing the strip selects the page it shows.
        page.pageFullView.draw(new Canvas(Bitmap.createBitmap(page.pageFullView.getWidth(),
                page.pageFullView.getHeight(), Bitmap.Config.ARGB_8888)));

        // The strip's index is zero-based, so index 1 is page 2, which matches the "2/2 ▼" title.
        assertEquals(1, page.pageFullView.getCurrentIndex());
        assertEquals("2/2 ▼", page.getTitle().toString());
        assertEquals("兰亭序 第2页", page.captionText.getText().toString());
    }

    @Test
    public void pageInBackgroundModeOneIsInkOnThePaperColour() {
        GoodTiePageV2Activity page = openTie(12);
        shadowOf(Looper.getMainLooper()).idle();
        // The background button switches the viewer to mode 1, which bgTypeIndex confirms below.
        page.findViewById(R.id.bg_btn).performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.pageFullView.getWidth(),
                page.pageFullView.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing the strip loads the page in the mode it is in.
        assertTrue("mode-1 page loaded", Screens.waitUntil(() -> {
            // Each poll draws again, because drawing is what starts the load of the page in the
            // current mode.
            page.pageFullView.draw(canvas);
            return page.getCurrentBitmap() != null;
        }, 10000));

        Bitmap saved = page.getCurrentBitmap();
        assertEquals(1, page.bgTypeIndex);
        // The corner, away from the strokes, must be the opaque paper colour, and the centre, on
        // the ink, must be opaque black.
        assertEquals(0xffeedfbb, saved.getPixel(0, 0));
        assertEquals(0xff000000, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }
}
