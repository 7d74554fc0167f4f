/*
 * Drives SignedApiRequest against a fresh Server, with every API base URL pointed at it. It covers
 * a GET round trip, a 401 answer, the headers built with and without auth, and the encoding of
 * signed params. Asynchronous calls report through callback, which stores the error and body and
 * sets done. await pumps the main looper until done is set.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import server.Server;

/** CORE-1: requests through SignedApiRequest against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignedApiRequestTest {

    /**
     * Started anew in setUp before each test and stopped in tearDown after it.
     */
    private Server server;
    private Exception error;
    private String result;
    /**
     * Only callback sets this. await polls it.
     */
    private boolean done;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        ApiConfig.setAllBaseUrls(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void callback(Exception e, String r) {
        error = e;
        result = r;
        done = true;
    }

    private void await() throws InterruptedException {
        // Runs up to 1000 rounds of idling plus a 10 ms sleep, about 10 s in all. Idling runs the
        // callback if it was posted to the main looper.
        for (int i = 0; i < 1000 && !done; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer within 10 s", done);
    }

    @Test
    public void getReachesTheServerAndHandsTheBodyToTheCallback() throws Exception {
        // type=1 and limit=2 go to the tag list endpoint, which answers with a list of two tags.
        SignedApiRequest.newInstance()
                .setUrl("/poetry/getTagsList")
                .addParam("type", 1)
                .addParam("limit", 2)
                .withCallback(this::callback)
                .get()
                .execute();
        await();
        assertNull(error);
        JSONArray list = new JSONObject(result).getJSONArray("list");
        assertEquals(2, list.length());
        assertEquals("思乡", list.getJSONObject(0).getString("name"));
    }

    @Test
    public void unauthorizedAnswerReportsTheStatusAndAsksToLogInAgain() throws Exception {
        // With relogin disabled, the 401 reaches the callback as result "401" along with an error
        // carrying the tip_relogin message.
        SignedApiRequest.newInstance()
                .setUrl("/user/getUserInfo")
                .disableRelogin()
                .withCallback(this::callback)
                .get()
                .execute();
        await();
        assertEquals("401", result);
        assertNotNull(error);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.seldalia.cloudbrush3.R.string.tip_relogin),
                error.getMessage());
    }

    @Test
    public void requestHeadersCarryClientFieldsAndAuthUnlessDisabled() {
        SignedApiRequest signed = SignedApiRequest.newInstance().setUrl("/x");
        // get() is what fills the headers, so they are read only after it.
        signed.get();
        Map<String, String> h = signed.getHeaders();
        assertEquals("365", h.get("X-App-Build"));
        assertEquals("android", h.get("X-Client-OS"));
        // The requestId header is 16 characters long.
        assertEquals(16, h.get("requestId").length());
        assertTrue(h.get("Authorization").startsWith("Bearer "));
        assertTrue(h.containsKey("sign"));
        // The path "/x" resolves under the server base with "/api/v3" put in front of it.
        assertTrue(signed.url.startsWith(server.baseUrl() + "/api/v3/x"));

        // disableAuth drops both the sign and Authorization headers, while the client headers
        // stay.
        SignedApiRequest open = SignedApiRequest.newInstance().setUrl("/x").disableAuth();
        open.get();
        assertEquals("2.5.8", open.getHeaders().get("X-App-Version"));
        assertFalse(open.getHeaders().containsKey("sign"));
        assertFalse(open.getHeaders().containsKey("Authorization"));
    }

    @Test
    public void signedParamsJsonIsSortedQuotedAndEscaped() {
        SignedApiRequest r = SignedApiRequest.newInstance()
                .addParam("b", 2)
                .addParam("a", "x/云")
                .addParam("secret", "s")
                .excludeParam("secret");
        // encodeParamsJson returns URL-encoded text, so it is decoded before comparing.
        assertEquals("{\"a\":\"x\\/\\u4e91\",\"b\":\"2\"}", Uri.decode(r.encodeParamsJson()));
        // With no params at all the encoding is the empty array "[]", not "{}".
        assertEquals("[]", Uri.decode(SignedApiRequest.newInstance().encodeParamsJson()));
    }
}
