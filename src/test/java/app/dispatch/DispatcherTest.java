/*
 * Sends links through Dispatcher.dispatch and checks which activity the application was asked to
 * start, with what extras and flags. The dispatched helper idles the main looper after each call,
 * so work that dispatch posted there runs before the started intent is read. The mini program link
 * is checked through a ContentProvider registered under the open SDK's authority. A package
 * carrying the signature the SDK expects is installed first.
 */
package app.dispatch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.seldalia.cloudbrush3.app.HomeActivity;
import com.seldalia.cloudbrush3.tiezi.TieziActivity;
import com.seldalia.cloudbrush3.web.ExternalWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** START-14..20: links are routed, through the handlers registered at start-up, to the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {

    /**
     * Returns null when the link started no activity, which the last test relies on.
     */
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
        // The id value "12" arrives as an int extra, not a string.
        assertEquals(12, i.getIntExtra("id", 0));
        assertEquals("大字", i.getStringExtra("title"));

        Intent home = dispatched("native://home");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is brought forward with CLEAR_TOP.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue("started from the app context", (home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void webLinkIsRewrittenToTheWebRouteWithItsUrlIntact() {
        // The query is percent-encoded, so the check below shows it is passed on without decoding.
        String url = "https://www." + ExternalWebActivity.DOMAIN + "/page?q=%E5%AD%97&n=1";
        Intent i = dispatched(url);
        assertNotNull(i);
        assertEquals(ExternalWebActivity.class.getName(), i.getComponent().getClassName());
        // The url extra equals the input exactly, with the query still encoded.
        assertEquals(url, i.getStringExtra("url"));
    }

    /** WeChat's side of the open SDK: keeps the arguments of the last mini program request. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static, so the test can read what the provider received. Each query overwrites it.
         */
        static String[] args;

        @Override public boolean onCreate() { return true; }
        /**
         * Records the selection args of the query and answers with an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { args = a; return new MatrixCursor(new String[0]); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void miniappLinkSendsItsNameAndPathThroughWeChat() throws Exception {
        // A WeChat installed with the signature that the SDK checks.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // Registers the provider under the authority the SDK queries, so its request lands in
        // WeChatProvider.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");

        // The percent-encoded path is decoded to "pages/index?id=7" before it reaches the
        // provider. The name is passed as given.
        dispatched("native://miniapp?name=gh_1234&path=pages%2Findex%3Fid%3D7");
        assertArrayEquals(new String[]{"", "gh_1234", "pages/index?id=7", "0", ""}, WeChatProvider.args);
    }

    @Test
    public void unsupportedOrUnknownLinksOpenNothing() {
        // Scheme matching is case-sensitive: the upper-case "HTTPS" form of a routable link starts
        // nothing.
        assertNull(dispatched("HTTPS://www." + ExternalWebActivity.DOMAIN + "/"));
        assertNull(dispatched("ftp://host/file"));
        // A native link with an unknown route starts nothing, whatever its parameters.
        assertNull(dispatched("native://nosuchroute?id=1"));
    }
}
