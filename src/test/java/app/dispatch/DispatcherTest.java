package app.dispatch;

import android.content.Intent;
import android.os.Looper;

import com.seldalia.cloudbrush3.app.HomeActivity;
import com.seldalia.cloudbrush3.tiezi.TieziActivity;
import com.seldalia.cloudbrush3.web.ExternalWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** START-14..20: links are routed, through the handlers registered at start-up, to the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {

    private static Intent dispatched(String link) {
        Dispatcher.dispatch(link);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void nativeLinkOpensItsScreenWithDecodedParameters() {
        // The title value is URL-decoded, and the text after a second '=' is dropped.
        Intent i = dispatched("native://tiezi?id=12&title=%E5%A4%A7%E5%AD%97=x");
        assertNotNull(i);
        assertEquals(TieziActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(12, i.getIntExtra("id", 0));
        assertEquals("大字", i.getStringExtra("title"));

        Intent home = dispatched("native://home");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue("started from the app context", (home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void webLinkIsRewrittenToTheWebRouteWithItsUrlIntact() {
        String url = "https://www." + ExternalWebActivity.DOMAIN + "/page?q=%E5%AD%97&n=1";
        Intent i = dispatched(url);
        assertNotNull(i);
        assertEquals(ExternalWebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("url"));
    }

    @Test
    public void unsupportedOrUnknownLinksOpenNothing() {
        assertNull(dispatched("HTTPS://www." + ExternalWebActivity.DOMAIN + "/"));
        assertNull(dispatched("ftp://host/file"));
        assertNull(dispatched("native://nosuchroute?id=1"));
    }
}
