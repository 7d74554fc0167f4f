/*
 * Equality checks for collections and for float, int and String arrays, plus a conversion from
 * List to String array. Each check first returns true for the same reference, including two nulls,
 * and false when only one side is null.
 */
package app.util;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public final class ListUtils {

    /**
     * Differing sizes return false. Otherwise the result comes from a.equals(b), so element order
     * matters for lists but not for sets. Two empty collections return true without that call.
     */
    public static <E> boolean isEqualCollection(final Collection<E> a, final Collection<E> b) {
        if (a == b) {
            // shortcut
            return true;
        }
        if (a == null || b == null) {
            // both collections can't be null because of above shortcut
            return false;
        }

        final int[] arr = new int[a.size()];
        if (a.size() != b.size()) {
            return false;
        }

        for (final int anArr : arr) {
            if (!a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares element by element with !=, so NaN never matches NaN, while 0.0f and -0.0f count as
     * equal.
     */
    public static boolean floatArraysEqual(float[] a, float[] b) {
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;

        int length = a.length;
        if (b.length != length)
            return false;

        for (int i = 0; i < length; i++) {
            if (a[i] != b[i])
                return false;
        }

        return true;
    }

    public static boolean intArraysEqual(int[] a, int[] b) {
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;

        int length = a.length;
        if (b.length != length)
            return false;

        for (int i = 0; i < length; i++) {
            if (a[i] != b[i])
                return false;
        }

        return true;
    }

    public static boolean stringArraysEqual(String[] a, String[] b) {
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;

        int length = a.length;
        if (b.length != length)
            return false;

        for (int i = 0; i < length; i++) {
            // Objects.equals lets a null entry match a null entry at the same index.
            if (!Objects.equals(a[i], b[i]))
                return false;
        }

        return true;
    }

    /**
     * list to Arrays
     */
    public static String[] toStringArray(List<String> list) {
        // A null list maps to null, not to an empty array.
        if (list == null) {
            return null;
        } else {
            String[] arr = new String[list.size()];
            // The array has exactly the list's size, so toArray fills it in place.
            list.toArray(arr);
            return arr;
        }
    }

    public static <E> boolean isEqual(final Collection<E> a, final Collection<E> b) {
        return isEqualCollection(a, b);
    }
}
