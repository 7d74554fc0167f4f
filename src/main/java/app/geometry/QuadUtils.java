package app.geometry;

import android.graphics.Point;

import com.blankj.utilcode.util.StringUtils;

import androidx.annotation.Nullable;

/**
 * Quad utilities.
 * <p>
 * A quad is described by 8 values: one point for each of its four corners,
 * and each point is in an x, y order.
 * <p>
 * A "quads" array is a set of quads of 8 values each.
 */
public final class QuadUtils {
    public static final Point MAX_SIZE;

    static {
        MAX_SIZE = new Point(3600, 5000);
    }


    /**
     * make quads
     *
     * @param quad FlatQuads
     * @return quads
     */
    public static float[][] toRows(final float[] quad) {
        // The length must be a multiple of 8. Example: 10 values allocate one row, and index 8
        // then throws ArrayIndexOutOfBoundsException.
        int length = quad.length;
        float[][] quads = new float[length / 8][8];
        for (int i = 0; i < length; i++) {
            quads[i / 8][i % 8] = quad[i];
        }
        return quads;
    }

    /**
     * make flatQuads
     *
     * @param quads quads
     * @return FlatQuads
     */
    public static float[] flatten(final float[][] quads) {
        int quad_count = quads.length;
        float[] result = new float[8 * quad_count];
        // Every row must hold at least 8 values, and any extra values are dropped.
        for (int i = 0; i < quad_count; i++) {
            for (int j = 0; j < 8; j++) {
                result[i * 8 + j] = quads[i][j];
            }
        }

        return result;
    }

    /**
     * Converts a point array to a flattened array.
     *
     * @param points Array of at least four points.
     * @return A float[8] with the x,y values for each of the first four points, or null if there are fewer
     * than four points or one of them is null.
     */
    @Nullable
    public static float[] toFlatArray(final Point[] points) {
        // Throws NullPointerException on a null array. Points after the fourth are ignored.
        if (points.length < 4) return null;

        float[] result = new float[8];
        for (int i = 0; i < 4; i++) {

            if (points[i] == null) {
                return null;
            }

            // The output order is x0, y0, x1, y1, x2, y2, x3, y3.
            result[i * 2] = points[i].x;
            result[i * 2 + 1] = points[i].y;
        }
        return result;
    }

    public static Point[] toPoints(float[] flat) {
        Point[] res = new Point[4];
        int I;
        for (int i = 0; i < 4; i++) {
            I = i * 2;
            // Adding .5 and then truncating rounds half up for non-negative values only. For
            // example, 2.5 gives 3, but -1.7 gives -1 because the cast truncates toward zero. flat
            // needs at least 8 values.
            res[i] = new Point((int) (flat[I] + .5), (int) (flat[I + 1] + .5));
        }
        return res;
    }

    /**
     * Tells if the given flattened quad is considered valid.
     *
     * @param quad Quad to check.
     * @return True if valid, false otherwise.
     */
    public static boolean isValid(float[] quad) {
        // Only the length is checked, so NaN or infinite coordinates still count as valid.
        return quad != null && quad.length == 8;
    }

    /**
     * Converts the given quad flattened in a float array into a comma separated values string.
     * <p>
     * Inverse of {@link #parseCsv}.
     *
     * @param quad The flattened quad array to be converted.
     * @return A comma separated values string.
     */
    @Nullable
    public static String toCsv(float[] quad) {
        if (quad == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Needs at least 8 values and writes only the first 8. Each value uses Float.toString, so
        // 1 becomes "1.0".
        for (int i = 0; i < 8; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(quad[i]);
        }
        return sb.toString();
    }

    public static String pointsToCsv(Point[] points) {
        if (points == null) return null;
        // Also returns null when there are fewer than four points or one of them is null.
        return toCsv(toFlatArray(points));
    }

    /**
     * Parses the given comma separated values string into a flattened quad float array.
     * <p>
     * Inverse of {@link #toCsv}.
     *
     * @param csv The comma separated values string.
     * @return A new array of floats with the first 8 values in the comma separated value string.
     * @throws NumberFormatException If one of the first 8 values isn't a valid float.
     */
    @Nullable
    public static float[] parseCsv(String csv) {
        if (StringUtils.isTrimEmpty(csv)) return null;

        float quad[] = new float[8];

        // Fewer than 8 fields throws ArrayIndexOutOfBoundsException, and fields past the eighth
        // are ignored. Float.parseFloat trims surrounding whitespace, so "1, 2" parses.
        String[] splits = csv.split(",");
        for (int i = 0; i < 8; i++) {
            quad[i] = Float.parseFloat(splits[i]);
        }
        return quad;
    }

    /**
     * Callback receiving a set of labels with their quads.
     */
    public interface QuadListener {
        /**
         * @param labels    Set of String labels.
         * @param quads     Set of flattened quads.
         * @param textureId Integer values passed along with the quads.
         */
        void onQuads(String[] labels, float[][] quads, int[] textureId);
    }

    /**
     * Callback deciding whether to accept a quad with its label.
     */
    public interface QuadFilter {
        /**
         * @param label            The label of the quad.
         * @param quad             The quad to test.
         * @param supportedTexture An integer value passed along with the quad.
         * @return true to accept this quad, false to reject it.
         */
        boolean accept(String label, float[] quad, int supportedTexture);
    }

}
