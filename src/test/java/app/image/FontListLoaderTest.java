/*
 * Loads the font list twice through FontListLoader.requestFontList. The first load succeeds
 * against a fresh Server; for the second, the base URL points where nothing listens. Each answer
 * is appended to answers, and await polls that list, so both callbacks and the static fontList are
 * checked after the failure.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.seldalia.cloudbrush3.camera.bean.FontBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.ApiConfig;
import host.Screens;
import server.Server;

/** The seal panel's font list, loaded from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FontListLoaderTest {

    private Server server;
    /**
     * A concurrent list, so a callback may add from any thread while await reads its size.
     */
    private final List<List<FontBean>> answers = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        ApiConfig.setAllBaseUrls(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void await(int count) {
        assertTrue("no answer within 10 s", Screens.waitUntil(() -> answers.size() >= count, 10000));
    }

    @Test
    public void aFailedRequestKeepsTheFontsLoadedBefore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FontListLoader.requestFontList(context, answers::add);
        await(1);
        // With the server up, the first answer holds two fonts.
        assertEquals(2, answers.get(0).size());

        // Port 1 on loopback, so the request fails to connect.
        ApiConfig.setAllBaseUrls("http://127.0.0.1:1"); // nothing answers there
        FontListLoader.requestFontList(context, answers::add);
        await(2);
        assertNotNull("the failed request hands on the fonts loaded before", answers.get(1));
        assertEquals(2, answers.get(1).size());
        // The static fontList still holds the two fonts after the failed request.
        assertEquals(2, FontListLoader.fontList.size());
    }
}
