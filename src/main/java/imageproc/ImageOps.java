package imageproc;

import android.graphics.Bitmap;

import com.seldalia.cloudbrush3.camera.bean.CameraItem;

/**
 * The pixel work of the image transformations, in plain Java on int[] ARGB pixels (the original
 * app used an OpenCV library). The input bitmap is never changed; every method returns a new
 * ARGB_8888 bitmap of the same size.
 * <p>
 * Ink and paper are told apart by luminance: the paper level is taken from the picture's border,
 * the ink level from the dark end of its histogram, and the cut lies half way between them,
 * shifted by the threshold (a positive threshold takes more pixels as ink).
 * The colour {@link CameraItem#ORIGIN_COLOR} means "keep the pixel's own colour"; 0 means
 * transparent.
 */
public final class ImageOps {

    private ImageOps() {
    }

    // ---- public operations ----

    /**
     * Recolours ink and paper. The crop mode is accepted for the callers' sake and not used.
     *
     * @param inkColor   colour for ink pixels (ORIGIN_COLOR keeps them)
     * @param bgColor    colour for paper pixels (ORIGIN_COLOR keeps them, 0 makes them transparent)
     * @param sampleSize block size hint: &gt; 0 estimates the paper level per block of
     *                   sampleSize × 8 pixels, which copes with uneven light
     * @param blurRadius radius of the box blur applied to the ink mask
     * @param threshold  shift of the ink/paper cut (−80..50)
     */
    public static Bitmap changeBackground(Bitmap bitmap, int inkColor, int bgColor, int sampleSize,
                                          int blurRadius, int threshold, int cropMode) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = pixels(bitmap);
        float[] mask = inkMask(px, w, h, sampleSize, threshold);
        if (blurRadius > 0) {
            mask = boxBlur(mask, w, h, blurRadius);
        }
        int origin = CameraItem.ORIGIN_COLOR;
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int ink = inkColor == origin ? px[i] : inkColor;
            int paper = bgColor == origin ? px[i] : bgColor;
            out[i] = blend(paper, ink, mask[i]);
        }
        return create(out, w, h);
    }

    /**
     * Replaces the paper with paperColor (0 transparent, ORIGIN_COLOR keeps the pixel) and keeps the
     * ink, coloured with inkColor (ORIGIN_COLOR keeps the ink's own colour); edgeWidth shifts the
     * cut like a threshold.
     */
    public static Bitmap removeBackground(Bitmap bitmap, int inkColor, int paperColor, int sampleSize,
                                          int edgeWidth, int cropMode) {
        return changeBackground(bitmap, inkColor, paperColor, sampleSize, 0, edgeWidth, cropMode);
    }

    /**
     * Draws the outline of the ink: pixels of the ink mask grown by level pixels but not in the
     * mask itself take the given colour; everything else takes the paper colour (0 transparent,
     * ORIGIN_COLOR keeps the pixel).
     */
    public static Bitmap findContour(Bitmap bitmap, int mode, int color, int paperColor, int sampleSize,
                                     int threshold, int level) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = pixels(bitmap);
        float[] mask = inkMask(px, w, h, sampleSize, threshold);
        boolean[] ink = new boolean[mask.length];
        for (int i = 0; i < mask.length; i++) ink[i] = mask[i] >= 0.5f;
        boolean[] grown = dilate(ink, w, h, Math.max(1, level));
        int origin = CameraItem.ORIGIN_COLOR;
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            if (grown[i] && !ink[i]) {
                out[i] = color == origin ? px[i] : color;
            } else {
                out[i] = paperColor == origin ? px[i] : paperColor;
            }
        }
        return create(out, w, h);
    }

    /**
     * A static colour filter chosen by its server id, mixed in by strength (−80..50: 0 is the
     * plain look, negative values weaken it, positive values add contrast).
     */
    public static Bitmap applyFilter(Bitmap bitmap, int id, int strength) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = pixels(bitmap);
        float[] m = lookMatrix(id);
        float amount = clamp(1f + strength / 100f, 0f, 1.5f);
        float mix = Math.min(1f, amount);
        float contrast = 1f + Math.max(0f, amount - 1f);
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            float nr = m[0] * r + m[1] * g + m[2] * b + m[3];
            float ng = m[4] * r + m[5] * g + m[6] * b + m[7];
            float nb = m[8] * r + m[9] * g + m[10] * b + m[11];
            nr = r + (nr - r) * mix;
            ng = g + (ng - g) * mix;
            nb = b + (nb - b) * mix;
            nr = (nr - 128f) * contrast + 128f;
            ng = (ng - 128f) * contrast + 128f;
            nb = (nb - 128f) * contrast + 128f;
            out[i] = argb(a, nr, ng, nb);
        }
        return create(out, w, h);
    }

    /** Sharpens with the 3×3 kernel [0 −1 0; −1 5 −1; 0 −1 0]. */
    public static Bitmap sharpen(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = pixels(bitmap);
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                int l = px[y * w + Math.max(0, x - 1)], r = px[y * w + Math.min(w - 1, x + 1)];
                int t = px[Math.max(0, y - 1) * w + x], b = px[Math.min(h - 1, y + 1) * w + x];
                out[y * w + x] = argb(c >>> 24,
                        5 * ch(c, 16) - ch(l, 16) - ch(r, 16) - ch(t, 16) - ch(b, 16),
                        5 * ch(c, 8) - ch(l, 8) - ch(r, 8) - ch(t, 8) - ch(b, 8),
                        5 * ch(c, 0) - ch(l, 0) - ch(r, 0) - ch(t, 0) - ch(b, 0));
            }
        }
        return create(out, w, h);
    }

    /** Emboss ("carving"): grey relief from the difference along the diagonal, depth n. */
    public static Bitmap carve(Bitmap bitmap, int n) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = pixels(bitmap);
        int d = Math.max(1, n);
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                int p = px[Math.max(0, y - d) * w + Math.max(0, x - d)];
                int q = px[Math.min(h - 1, y + d) * w + Math.min(w - 1, x + d)];
                float v = 128f + (lum(q) - lum(p));
                out[y * w + x] = argb(c >>> 24, v, v, v);
            }
        }
        return create(out, w, h);
    }

    // ---- helpers ----

    private static float[] inkMask(int[] px, int w, int h, int sampleSize, int threshold) {
        int[] lum = new int[px.length];
        int[] hist = new int[256];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int l = (c >>> 24) < 16 ? 255 : lum(c);
            lum[i] = l;
            hist[l]++;
        }
        // Dark end of the histogram: the 5th percentile.
        int inkLevel = 0, acc = 0, limit = Math.max(1, px.length / 20);
        for (int v = 0; v < 256; v++) {
            acc += hist[v];
            if (acc >= limit) {
                inkLevel = v;
                break;
            }
        }
        int globalPaper = borderLevel(lum, w, h);
        int block = sampleSize > 0 ? Math.max(8, sampleSize * 8) : 0;
        int bw = block > 0 ? (w + block - 1) / block : 1, bh = block > 0 ? (h + block - 1) / block : 1;
        int[] blockPaper = new int[bw * bh];
        if (block > 0) {
            for (int by = 0; by < bh; by++) {
                for (int bx = 0; bx < bw; bx++) {
                    int max = 0;
                    for (int y = by * block; y < Math.min(h, (by + 1) * block); y++)
                        for (int x = bx * block; x < Math.min(w, (bx + 1) * block); x++)
                            max = Math.max(max, lum[y * w + x]);
                    // A block that holds only ink keeps the global paper level.
                    blockPaper[by * bw + bx] = max < globalPaper - 48 ? globalPaper : max;
                }
            }
        }
        float[] mask = new float[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int paper = block > 0 ? blockPaper[(y / block) * bw + x / block] : globalPaper;
                if (paper - inkLevel < 24) {
                    // A flat picture: nothing stands out as ink.
                    mask[y * w + x] = lum[y * w + x] < paper - 24 + threshold ? 1f : 0f;
                    continue;
                }
                float cut = (paper + inkLevel) / 2f + threshold;
                mask[y * w + x] = clamp((cut - lum[y * w + x]) / 16f + 0.5f, 0f, 1f);
            }
        }
        return mask;
    }

    private static int borderLevel(int[] lum, int w, int h) {
        long sum = 0;
        int n = 0;
        for (int x = 0; x < w; x++) {
            sum += lum[x] + lum[(h - 1) * w + x];
            n += 2;
        }
        for (int y = 0; y < h; y++) {
            sum += lum[y * w] + lum[y * w + w - 1];
            n += 2;
        }
        return n == 0 ? 255 : (int) (sum / n);
    }

    private static float[] boxBlur(float[] src, int w, int h, int r) {
        float[] tmp = new float[src.length];
        float[] out = new float[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float s = 0;
                int n = 0;
                for (int k = Math.max(0, x - r); k <= Math.min(w - 1, x + r); k++) {
                    s += src[y * w + k];
                    n++;
                }
                tmp[y * w + x] = s / n;
            }
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                float s = 0;
                int n = 0;
                for (int k = Math.max(0, y - r); k <= Math.min(h - 1, y + r); k++) {
                    s += tmp[k * w + x];
                    n++;
                }
                out[y * w + x] = s / n;
            }
        }
        return out;
    }

    private static boolean[] dilate(boolean[] src, int w, int h, int r) {
        boolean[] out = new boolean[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (!src[y * w + x]) continue;
                for (int dy = -r; dy <= r; dy++) {
                    int yy = y + dy;
                    if (yy < 0 || yy >= h) continue;
                    for (int dx = -r; dx <= r; dx++) {
                        int xx = x + dx;
                        if (xx >= 0 && xx < w) out[yy * w + xx] = true;
                    }
                }
            }
        }
        return out;
    }

    /** Row-major 3×4 colour matrices for the static looks (ids 21–25, 32–54). */
    private static float[] lookMatrix(int id) {
        switch (Math.floorMod(id, 6)) {
            case 0: // grey
                return new float[]{0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0};
            case 1: // sepia
                return new float[]{0.393f, 0.769f, 0.189f, 0, 0.349f, 0.686f, 0.168f, 0, 0.272f, 0.534f, 0.131f, 0};
            case 2: // warm
                return new float[]{1.1f, 0, 0, 10, 0, 1.0f, 0, 0, 0, 0, 0.85f, -10};
            case 3: // cool
                return new float[]{0.9f, 0, 0, -10, 0, 1.0f, 0, 0, 0, 0, 1.1f, 10};
            case 4: // high contrast
                return new float[]{1.4f, 0, 0, -51, 0, 1.4f, 0, -51, 0, 0, 1.4f, -51};
            default: // faded
                return new float[]{0.8f, 0.1f, 0.1f, 20, 0.1f, 0.8f, 0.1f, 20, 0.1f, 0.1f, 0.8f, 20};
        }
    }

    private static int blend(int paper, int ink, float t) {
        if (t <= 0f) return paper;
        if (t >= 1f) return ink;
        int a = (int) ((paper >>> 24) + ((ink >>> 24) - (paper >>> 24)) * t + 0.5f);
        float r = ch(paper, 16) + (ch(ink, 16) - ch(paper, 16)) * t;
        float g = ch(paper, 8) + (ch(ink, 8) - ch(paper, 8)) * t;
        float b = ch(paper, 0) + (ch(ink, 0) - ch(paper, 0)) * t;
        return argb(a, r, g, b);
    }

    private static int[] pixels(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    private static Bitmap create(int[] px, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static int ch(int c, int shift) {
        return (c >> shift) & 0xff;
    }

    private static int lum(int c) {
        return (ch(c, 16) * 299 + ch(c, 8) * 587 + ch(c, 0) * 114) / 1000;
    }

    private static int argb(int a, float r, float g, float b) {
        return (clampInt(a) << 24) | (clampInt(Math.round(r)) << 16) | (clampInt(Math.round(g)) << 8) | clampInt(Math.round(b));
    }

    private static int clampInt(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : Math.min(hi, v);
    }
}
