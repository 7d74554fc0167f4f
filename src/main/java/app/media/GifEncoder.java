/*
 * Streams GIF89a bytes straight to the given OutputStream. start writes the signature. The first
 * addFrame also writes the screen descriptor, sized from that frame, then the shared palette and,
 * when setRepeat gave 0 or more, the loop extension. Each addFrame then writes a delay block, an
 * image descriptor and the LZW-packed pixels, and finish writes the trailer and flushes. setRepeat
 * only takes effect if called before the first addFrame.
 */
package app.media;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF: start(out), addFrame(bitmap) for each frame, finish(). Colours are
 * reduced to a fixed 256-colour palette (3 bits red, 3 green, 2 blue) and packed with LZW.
 * setQuality sets the frame delay in hundredths of a second (at least 1).
 */
public class GifEncoder {
    private OutputStream out;
    private int repeat = -1;
    private int delay = 10;
    private boolean first = true;

    public void start(OutputStream out) throws IOException {
        this.out = out;
        out.write("GIF89a".getBytes("US-ASCII"));
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setQuality(int quality) {
        delay = Math.max(1, quality);
    }

    public void addFrame(Bitmap image) throws IOException {
        int w = image.getWidth();
        int h = image.getHeight();
        if (first) {
            writeShort(w);
            writeShort(h);
            // The packed byte 0xF7 declares a 256-entry global colour table; the background index
            // and aspect ratio are 0.
            out.write(new byte[]{(byte) 0xF7, 0, 0});
            for (int i = 0; i < 256; i++) {
                // Entry i splits as rrrgggbb, e.g. i 255 gives 255,255,255 and i 0 gives black.
                out.write((i >> 5) * 255 / 7);
                out.write(((i >> 2) & 7) * 255 / 7);
                out.write((i & 3) * 255 / 3);
            }
            if (repeat >= 0) {
                out.write(new byte[]{0x21, (byte) 0xFF, 11});
                out.write("NETSCAPE2.0".getBytes("US-ASCII"));
                out.write(new byte[]{3, 1});
                writeShort(repeat);
                out.write(0);
            }
            first = false;
        }
        // A graphics control block with no disposal or transparency holds the delay, transparent
        // index 0 and the block terminator; the image separator 0x2C follows.
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShort(delay);
        out.write(new byte[]{0, 0, 0x2C});
        writeShort(0);
        writeShort(0);
        writeShort(w);
        writeShort(h);
        out.write(0);
        int[] argb = new int[w * h];
        image.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] indices = new byte[w * h];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Keeps the top 3 bits of red and green and the top 2 of blue, so the byte is the
            // palette index, e.g. white 0xFFFFFFFF gives 0xE0|0x1C|0x03 = 255. Alpha is dropped.
            indices[i] = (byte) ((((c >> 16) & 0xE0)) | (((c >> 8) & 0xE0) >> 3) | ((c & 0xC0) >> 6));
        }
        // An LZW minimum code size of 8 matches the 256-entry palette.
        out.write(8);
        writeBlocks(lzw(indices));
    }

    public void finish() throws IOException {
        out.write(0x3B);
        out.flush();
    }

    /** Variable-width LZW of 8-bit indices, as GIF wants it (clear code 256, end 257, up to 12 bits). */
    private static byte[] lzw(byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The dictionary is keyed by prefix code*256 + next byte and holds the code for that
        // string, or -1.
        int[] table = new int[4096 * 256];
        java.util.Arrays.fill(table, -1);
        int width = 9;
        int next = 258;
        long bits = 0;
        int count = 0;
        bits |= 256L << count;
        count += width;
        int prefix = data.length == 0 ? -1 : data[0] & 0xff;
        for (int i = 1; i < data.length; i++) {
            int k = data[i] & 0xff;
            int key = prefix * 256 + k;
            if (table[key] >= 0) {
                prefix = table[key];
                continue;
            }
            bits |= (long) prefix << count;
            count += width;
            while (count >= 8) {
                bytes.write((int) (bits & 0xff));
                bits >>>= 8;
                count -= 8;
            }
            if (next < 4096) {
                table[key] = next++;
                // The width grows once the next code no longer fits, e.g. assigning code 512 makes
                // next 513 and codes become 10 bits.
                if (next > (1 << width) && width < 12) {
                    width++;
                }
            } else {
                // At 4096 codes a clear code is sent and the dictionary restarts at 258 with 9-bit
                // codes.
                bits |= 256L << count;
                count += width;
                java.util.Arrays.fill(table, -1);
                width = 9;
                next = 258;
            }
            prefix = k;
        }
        if (prefix >= 0) {
            bits |= (long) prefix << count;
            count += width;
        }
        bits |= 257L << count;
        count += width;
        // Flushes the remaining bits, padding the last byte with zeros.
        while (count > 0) {
            bytes.write((int) (bits & 0xff));
            bits >>>= 8;
            count -= 8;
        }
        return bytes.toByteArray();
    }

    private void writeBlocks(byte[] data) throws IOException {
        // Writes sub-blocks of at most 255 bytes, e.g. 600 bytes become 255, 255 and 90, and a 0
        // ends the data.
        for (int i = 0; i < data.length; i += 255) {
            int n = Math.min(255, data.length - i);
            out.write(n);
            out.write(data, i, n);
        }
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }
}
