/*
 * Checks that a FilterImageCache download outlives a caller that has already given up, and that
 * its end doesn't hold the main thread. A caller thread runs the blocking fetch and returns. A
 * watchdog then arms a 5 s alarm while the main thread waits for the file and idles the main
 * looper to deliver the download's end.
 */
package app.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.Encoding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import host.Screens;
import server.Server;

/** FilterImageCache's blocking download against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FilterImageCacheTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aDownloadEndingAfterTheCallerGaveUpLeavesTheMainThreadFree() throws Exception {
        String url = server.baseUrl() + "/img/frame/1.png";
        // The main looper, which delivers the end of the download, does not run until the caller's
        // 10 s wait is over.
        Thread caller = new Thread(() -> FilterImageCache.getCachedBitmap(url));
        caller.start();
        // Returns only after getCachedBitmap has given up, so the rest runs with the download
        // still pending.
        caller.join();

        Thread main = Thread.currentThread();
        boolean[] blocked = {false};
        // If still sleeping after 5 s, the watchdog marks the main thread blocked and interrupts
        // it, so a stuck idle can break out.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                blocked[0] = true;
                main.interrupt();
            } catch (InterruptedException ignored) {
            }
        });
        watchdog.start();
        // The cache file is named by the base64url form of the URL.
        File file = FilterImageCache.getPictureFile(Encoding.base64UrlEncode(url));
        boolean downloaded = Screens.waitUntil(file::exists, 10000);
        ShadowLooper.idleMainLooper();
        // Cuts the watchdog's sleep short, so it ends without marking blocked when idling finished
        // in time.
        watchdog.interrupt();
        watchdog.join();
        // Clears any interrupt the watchdog left on this thread, so it can't break later waits.
        Thread.interrupted();
        assertTrue("downloaded within 10 s", downloaded);
        assertFalse("the download's end blocked the main thread", blocked[0]);
    }
}
