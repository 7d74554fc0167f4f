/*
 * Checks the string and file codecs in Encoding and the query helpers in UrlUtils against fixed
 * expected strings. It also checks the size and sample pixels of the colour lookup bitmap that
 * ColorLut builds.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** CORE-14: md5/base64/url encoding, query parsing and the colour LUT. */
@RunWith(RobolectricTestRunner.class)
public class EncodingTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5OfStringAndOfFileAgree() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Encoding.md5Hex("abc"));
        File f = tmp.newFile("abc.txt");
        Files.write(f.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // Hashing the file's UTF-8 bytes must give the same hex digest as hashing the string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Encoding.md5OfFile(f));
        // A missing file gives null.
        assertNull(Encoding.md5OfFile(new File(tmp.getRoot(), "none")));
    }

    @Test
    public void base64PlainAndUrlSafe() {
        assertEquals("Pz8+", Encoding.base64Encode("??>"));
        // The URL-safe form differs only in writing '-' where the plain form has '+', and decoding
        // it returns the original text.
        assertEquals("Pz8-", Encoding.base64UrlEncode("??>"));
        assertEquals("??>", Encoding.base64UrlDecode("Pz8-"));
        assertEquals("hello", Encoding.base64Decode(Encoding.base64Encode("hello")));
    }

    @Test
    public void urlEncodeRoundTripsChinese() {
        String enc = Encoding.urlEncode("云 笔/a");
        // The space becomes %20, not '+', and '/' is escaped as %2F; each Chinese character
        // becomes its three UTF-8 bytes.
        assertEquals("%E4%BA%91%20%E7%AC%94%2Fa", enc);
        assertEquals("云 笔/a", Encoding.urlDecode(enc));
    }

    @Test
    public void parseQueryKeepsOnlySingleEqualsParts() {
        // 'b' has no '=' and 'c=x=y' has two, so both are dropped; the second 'a' overwrites the
        // first, which leaves one entry.
        Map<String, Object> m = UrlUtils.parseQuery("https://h/p?a=1&b&c=x=y&a=2");
        assertEquals(1, m.size());
        assertEquals("2", m.get("a"));
        assertTrue(UrlUtils.parseQuery("https://h/p").isEmpty());
    }

    @Test
    public void buildQueryAndSortedJson() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("b", 2);
        m.put("a", "x");
        // The query follows the map's iteration order, and LinkedHashMap makes that the insertion
        // order.
        assertEquals("b=2&a=x", UrlUtils.buildQuery(m));
        // The JSON sorts the keys and writes the integer 2 as the string "2".
        assertEquals("{\"a\":\"x\",\"b\":\"2\"}", UrlUtils.toSortedJson(m));
        assertNull(UrlUtils.toSortedJson(new LinkedHashMap<>()));
    }

    @Test
    public void colorLutMapsBlockAndPixelToRgb() {
        Bitmap lut = ColorLut.createColorLut();
        // Each 512-pixel side holds 8 blocks of 64 pixels, so the blue index is by * 8 + bx = 2 *
        // 8 + 3 = 19.
        assertEquals(512, lut.getWidth());
        assertEquals(512, lut.getHeight());
        // block bx=3, by=2 (blue index 19), pixel x=10, y=20 inside it
        int c = lut.getPixel(3 * 64 + 10, 2 * 64 + 20);
        // Red follows x inside the block, green follows y and blue follows the block; 10, 20 and
        // 19 out of 63, scaled to 255 and rounded, give 40, 81 and 77.
        assertEquals(0xff000000 | (40 << 16) | (81 << 8) | 77, c);
        // The last pixel is block 7,7 (blue 63) at 63,63 inside it, so every channel is full; the
        // first pixel has every channel at zero.
        assertEquals(0xffffffff, lut.getPixel(511, 511));
        assertEquals(0xff000000, lut.getPixel(0, 0));
    }
}
