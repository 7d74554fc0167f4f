/*
 * Reads an input stream to its end in 1024-byte chunks and returns the bytes, closing the input
 * even when a read throws; an empty stream yields an empty array.
 */
package app.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }

        byteArrayOutputStream.close();

        return byteArrayOutputStream.toByteArray();
    }
}
