/*
 * Checks ResourceCache.DOWNLOADER while ThreadUtils' cached pool is saturated. The callback reads
 * the cache itself, to show the file is already there when it runs. A latch holds every pool task,
 * and the main looper is pumped in 10 ms rounds until the callback answers. The latch is released
 * after about 5 s.
 */
package app.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.ThreadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;

import server.Server;

/** The resource cache's downloader against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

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
    public void theCallbackFindsTheDownloadedFileInTheCache() throws Exception {
        String url = server.baseUrl() + "/img/frame/1.png";
        // All 128 threads of the background pool are busy, as on a loaded device, for the first 5 s.
        CountDownLatch busy = new CountDownLatch(1);
        // Submits 256 tasks, each blocked on the latch, so the pool has no free thread when the
        // load is requested.
        for (int i = 0; i < 256; i++) {
            ThreadUtils.getCachedPool().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        boolean[] answered = {false};
        Bitmap[] cached = new Bitmap[1];
        ResourceCache.DOWNLOADER.requestLoad(url, value -> {
            answered[0] = true;
            // Reads from the cache inside the callback, so the assertion concerns the file at
            // callback time.
            cached[0] = ResourceCache.loadBitmap(url);
        });
        // Up to 1500 rounds, about 15 s. At round 500, about 5 s in, the latch opens and the
        // blocked tasks finish.
        for (int i = 0; i < 1500 && !answered[0]; i++) {
            if (i == 500) {
                busy.countDown();
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Opens the latch again in case the answer came before round 500, so no pool task stays
        // blocked afterwards.
        busy.countDown();
        assertTrue("no answer within 15 s", answered[0]);
        assertNotNull("the cache file is there when the callback runs", cached[0]);
    }
}
