// Stands in for the image and glyph file hosts of the original backend: draws small placeholder
// pictures (PNG/JPEG) and glyph outlines (bare SVG <path> elements) on request.
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import javax.imageio.ImageIO;

/** Draws the pictures that the server hands out for image paths. */
final class Images {
    private Images() {
    }

    /** Paper-like background with a framed coloured block; colour and size follow the path. */
    static byte[] placeholder(String path, int width, int height, boolean jpeg) throws IOException {
        int hash = path.hashCode();
        Color main = Color.getHSBColor(((hash >>> 8) & 0xff) / 255f, 0.35f, 0.75f);
        BufferedImage img = new BufferedImage(width, height, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF5EBD7));
        g.fillRect(0, 0, width, height);
        int m = Math.max(2, Math.min(width, height) / 10);
        g.setColor(main);
        g.fillRoundRect(m, m, width - 2 * m, height - 2 * m, m, m);
        g.setColor(main.darker().darker());
        int r = Math.min(width, height) / 4;
        g.fillOval(width / 2 - r / 2, height / 2 - r / 2, r, r);
        g.dispose();
        return encode(img, jpeg);
    }

    /** A picture frame: a coloured border ring around a transparent centre. */
    static byte[] frame(String path, int size) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        Color main = Color.getHSBColor(((path.hashCode() >>> 8) & 0xff) / 255f, 0.5f, 0.55f);
        int b = size / 10;
        g.setColor(main);
        g.fillRect(0, 0, size, b);
        g.fillRect(0, size - b, size, b);
        g.fillRect(0, 0, b, size);
        g.fillRect(size - b, 0, b, size);
        g.setColor(main.brighter());
        g.setStroke(new BasicStroke(Math.max(1, b / 6f)));
        g.drawRect(b / 2, b / 2, size - b, size - b);
        g.dispose();
        return encode(img, false);
    }

    /**
     * A glyph picture for dictionary item srcId: brush-like strokes drawn from the id, dark ink on
     * paper (full image) or on a transparent ground (thumbnails, which the app tints).
     */
    static byte[] glyph(int srcId, int size, boolean transparent, boolean jpeg) throws IOException {
        boolean rgb = jpeg || !transparent;
        BufferedImage img = new BufferedImage(size, size, rgb ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (rgb) {
            g.setColor(transparent ? Color.WHITE : new Color(0xF5EBD7));
            g.fillRect(0, 0, size, size);
        }
        g.setColor(new Color(0x1A1A1A));
        float scale = size / 400f;
        for (float[] s : strokes(srcId)) {
            g.setStroke(new BasicStroke(s[4] * scale, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.drawLine(Math.round(s[0] * scale), Math.round(s[1] * scale), Math.round(s[2] * scale), Math.round(s[3] * scale));
        }
        g.dispose();
        return encode(img, jpeg);
    }

    /** The same strokes as bare SVG path elements in a 400x400 box (no svg wrapper). */
    static String glyphSvg(int srcId) {
        StringBuilder sb = new StringBuilder();
        for (float[] s : strokes(srcId)) {
            double dx = s[2] - s[0], dy = s[3] - s[1];
            double len = Math.max(1, Math.hypot(dx, dy));
            double nx = -dy / len * s[4] / 2, ny = dx / len * s[4] / 2;
            sb.append(String.format(Locale.ROOT,
                    "<path d=\"M%.1f %.1fL%.1f %.1fL%.1f %.1fL%.1f %.1fZ\" fill=\"#000000\"/>",
                    s[0] + nx, s[1] + ny, s[2] + nx, s[3] + ny, s[2] - nx, s[3] - ny, s[0] - nx, s[1] - ny));
        }
        return sb.toString();
    }

    /** An identity colour lookup table (8x8 tiles of 64x64, 512x512), shifted per variant. */
    static byte[] lut(int variant) throws IOException {
        BufferedImage img = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        for (int b = 0; b < 64; b++) {
            int ox = (b % 8) * 64, oy = (b / 8) * 64;
            for (int gy = 0; gy < 64; gy++) {
                for (int rx = 0; rx < 64; rx++) {
                    int r = rx * 255 / 63, gg = gy * 255 / 63, bb = b * 255 / 63;
                    switch (variant % 4) {
                        case 2: r = Math.min(255, r + 20); bb = Math.max(0, bb - 20); break;
                        case 3: r = Math.max(0, r - 20); bb = Math.min(255, bb + 20); break;
                        case 0: int y = (r * 299 + gg * 587 + bb * 114) / 1000; r = gg = bb = y; break;
                        default: break;
                    }
                    img.setRGB(ox + rx, oy + gy, (r << 16) | (gg << 8) | bb);
                }
            }
        }
        return encode(img, false);
    }

    private static float[][] strokes(int srcId) {
        Random rnd = new Random(srcId * 7919L + 17);
        int n = 3 + rnd.nextInt(4);
        float[][] out = new float[n][];
        for (int i = 0; i < n; i++) {
            boolean horizontal = rnd.nextBoolean();
            float a = 70 + rnd.nextInt(260), b = 60 + rnd.nextInt(120), l = 80 + rnd.nextInt(180);
            float slant = rnd.nextInt(60) - 30;
            out[i] = horizontal
                    ? new float[]{b, a, Math.min(340, b + l), a + slant / 3, 22 + rnd.nextInt(18)}
                    : new float[]{a, b, a + slant, Math.min(340, b + l), 22 + rnd.nextInt(18)};
        }
        return out;
    }

    private static byte[] encode(BufferedImage img, boolean jpeg) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, jpeg ? "jpg" : "png", out);
        return out.toByteArray();
    }
}
