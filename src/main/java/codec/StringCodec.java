package codec;

import java.nio.charset.StandardCharsets;

/**
 * The app's text encoder for account values (phone, nickname) sent to the server: SessionManager
 * Base64-encodes the bytes returned here. The original encoding is hidden and is not reproduced;
 * this version gives the plain UTF-8 bytes, which the replacement server stores as opaque values.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static byte[] encode(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
