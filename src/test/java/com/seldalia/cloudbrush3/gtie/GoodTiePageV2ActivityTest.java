package com.seldalia.cloudbrush3.gtie;

import android.content.Intent;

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
import static org.junit.Assert.assertTrue;

/** CONT-16: the page viewer of a tie that was never read (pic_read_page 0) opens at page 1. */
@RunWith(RobolectricTestRunner.class)
public class GoodTiePageV2ActivityTest {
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
    public void neverReadTieOpensAtPageOneWithItsCaption() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodTiePageV2Activity.class)
                .putExtra(GoodTiePageV2Activity.KEY_ID, 12);
        GoodTiePageV2Activity page = Robolectric.buildActivity(GoodTiePageV2Activity.class, intent).setup().get();
        assertTrue("pages loaded", Screens.waitUntil(() -> page.news != null, 10000));

        assertEquals(0, page.news.getPic_read_page());
        assertEquals(1, page.currentPage);
        assertEquals("1/2 ▼", page.getTitle().toString());
        assertEquals("多宝塔碑 第1页", page.captionText.getText().toString());
    }
}
