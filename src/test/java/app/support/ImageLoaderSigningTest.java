/*
 * Checks that ImageLoader builds Glide URLs that keep the image address unchanged and carry client
 * and signing headers. The signature is recomputed with SignedApiRequest.buildSignature from the
 * headers' own requestId and timeStamp. setUp stores a token under "token_new" in the "cloudbrush"
 * preferences, and both the Authorization header and the signature use it.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bumptech.glide.load.model.GlideUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.api.SignedApiRequest;
import app.util.Encoding;

/** CORE-5: word-image URLs for Glide carry the signing headers (FontPreviewFragment, WordHandWriteView). */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderSigningTest {

    /**
     * Loopback port 1; the tests only build the URL and never fetch it.
     */
    private static final String URL = "http://127.0.0.1:1/svg_png/150/2bd.png";

    @Before
    public void setUp() {
        // commit writes synchronously, so the token is stored before buildGlideUrl reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("cloudbrush", Context.MODE_PRIVATE)
                .edit().putString("token_new", "tok").commit();
    }

    @Test
    public void glideUrlKeepsTheAddressAndCarriesClientAndSigningHeaders() {
        GlideUrl glideUrl = ImageLoader.getDefault().buildGlideUrl(URL);
        Map<String, String> h = glideUrl.getHeaders();

        assertEquals(URL, glideUrl.toStringUrl());
        assertEquals("365", h.get("X-App-Build"));
        assertEquals("android", h.get("X-Client-OS"));
        assertEquals("Bearer tok", h.get("Authorization"));
        // requestId differs per request, so only its length is checked; timeStamp only has to be
        // all digits.
        assertEquals(16, h.get("requestId").length());
        assertTrue(h.get("timeStamp").matches("\\d+"));
    }

    @Test
    public void signCoversTheImageUrlTheTokenAndEmptyParams() {
        Map<String, String> h = ImageLoader.getDefault().buildGlideUrl(URL).getHeaders();
        String id = h.get("requestId");
        String ts = h.get("timeStamp");

        // The signature takes the token query part, the full URL, the URL-encoded empty JSON array
        // as params, and the headers' timestamp and id; reusing those values makes the expected
        // value fixed.
        assertEquals(SignedApiRequest.buildSignature("&token=Bearer+tok", URL, Encoding.urlEncode("[]"), ts, id),
                h.get("sign"));
        // Changing only the URL changes the signature, which shows that the URL is part of what is
        // signed.
        assertNotEquals(SignedApiRequest.buildSignature("&token=Bearer+tok", URL + "x", Encoding.urlEncode("[]"), ts, id),
                h.get("sign"));
    }
}
