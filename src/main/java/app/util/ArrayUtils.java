/*
 * Generic array helpers: join concatenates the elements' toString values, and shuffle reorders an
 * array in place through swap.
 */
package app.util;

/**
 * Description: array的相关工具类
 */
public class ArrayUtils {
    public  static <T> String join(T[] arr, String separator) {
        StringBuilder builder = new StringBuilder();
        boolean flag = true;
        // The separator precedes every element except the first, so [a, b, c] with "," gives
        // "a,b,c"; a null element throws.
        for(T lineFeedFilename : arr) {
            if(flag) {
                flag = false;
            } else{
                builder.append(separator);
            }
            builder.append(lineFeedFilename.toString());
        }

        return builder.toString();
    }

    public static <T> void shuffle(T[] arr) {
        for(int i = arr.length; i > 1; i--) {
            // Fisher–Yates: slot i-1 swaps with a random index from 0 to i-1.
            swap(arr, (int)(Math.random() * i), i - 1);
        }
    }

    public static <T> void swap(T[] arr, int i, int j) {
        T temp = arr[i];
        arr[i] = arr[j];
        arr[j] = temp;
    }


}
