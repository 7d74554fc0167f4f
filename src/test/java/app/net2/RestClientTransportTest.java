/*
 * Drives RestClient against a fresh Server: a PNG download that succeeds, a download that gets
 * 404, and a string call that gets 401. The cache strategy callback stores its error in result and
 * sets resulted. The string call's start/end listener sets ended. await pumps the main looper for
 * up to about 10 s until the named condition holds.
 */
package app.net2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.Server;

/** CORE-4: the REST transport (RestClient + app.rest calls) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTransportTest {

    private Server server;
    private File dir;
    /**
     * JUnit builds a new instance per test, so these start false and null each time.
     */
    private boolean ended;
    private Throwable result;
    private boolean resulted;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(what + " within 10 s", done.getAsBoolean());
    }

    @Test
    public void downloadWritesTheFileAndReportsProgressAndSuccess() throws Exception {
        File target = new File(dir, "frame.png.tmp");
        String[] saved = new String[1];
        // Starts at -1, so reading 100 proves the last progress report reached 100.
        int[] percent = {-1};
        new RestClient().setUrl(server.baseUrl() + "/img/frame/1.png")
                .setDownloadFile(target)
                .setDownloadListener((current, total, p) -> percent[0] = p)
                .setResponseHandler(path -> saved[0] = path)
                .setCacheStrategy((error, response) -> { result = error; resulted = true; })
                .download()
                .execute();
        await("download", () -> saved[0] != null);

        assertEquals(target.getPath(), saved[0]);
        assertTrue(resulted);
        assertNull(result);
        assertEquals(100, percent[0]);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(target.getPath(), o);
        // Decoding only the bounds reads the header, and a width of 300 shows a valid PNG was
        // written to the target.
        assertEquals(300, o.outWidth);
    }

    @Test
    public void nonSuccessStatusGoesToTheErrorListenerAndEndsTheRequest() throws Exception {
        int[] status = {0};
        boolean[] succeeded = {false};
        File target = new File(dir, "missing.svg");
        RestClient download = new RestClient().setUrl(server.baseUrl() + "/svg/missing.svg")
                .setDownloadFile(target)
                .setResponseHandler(path -> succeeded[0] = true)
                .setUploadListener((code, message) -> status[0] = code)
                .setCacheStrategy((error, response) -> { result = error; resulted = true; })
                .download();
        download.execute();
        await("download answer", () -> resulted);
        // The 404 status arrives through the upload listener.
        assertEquals(404, status[0]);
        assertNotNull("the cache caller keeps no file on an error", result);
        assertFalse(succeeded[0]);
        // No file is left at the target after the error.
        assertFalse(target.exists());

        // A string call: 401 without a token, through the start/end listener pair.
        status[0] = 0;
        // No Authorization is set on this call, and the server answers 401.
        new RestClient().setUrl(server.baseUrl() + "/api/v3/user/getUserInfo")
                .setUploadListener((code, message) -> status[0] = code)
                .setResponseHandler(body -> succeeded[0] = true)
                .setStartListener(new app.rest.RequestListener() {
                    @Override public void onRequestStart() { }
                    @Override public void onRequestEnd() { ended = true; }
                    @Override public void onResponse(Throwable error, retrofit2.Response<String> r) { }
                })
                .execute();
        // ended is set only by onRequestEnd, so this waits for the request to finish even though
        // it failed.
        await("string answer", () -> ended);
        assertEquals(401, status[0]);
        assertFalse(succeeded[0]);
    }
}
