/*
 * Runs transformations over a bitmap in list order, each output feeding the next; the single and
 * list forms both end in the cancellable loop with no cancel signal.
 */
package transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class TransformUtil {
    public static Bitmap transform(Context context, Bitmap source, Transformation transformation) {
        List<Transformation> array = new ArrayList<Transformation>();
        array.add(transformation);
        return transformAll(context, source, array);
    }
    public static Bitmap transformAll(Context context, Bitmap source, List<Transformation> transformations) {
        return transformAllCancellable(context, source, transformations, null);
    }
    @Nullable
    public static Bitmap transformAllCancellable(Context context, Bitmap source, List<Transformation> transformations, @Nullable CancelSignal cancel) {
        Bitmap temporary = source;

        for (Transformation transformation : transformations) {
            // The signal is checked before each step, so a cancel returns null instead of a
            // half-processed bitmap; an empty list returns source itself.
            if (cancel != null && cancel.get()) {
                return null;
            }

            // Null entries are skipped.
            if (transformation != null) {
                temporary = transformation.transform(context, temporary);
            }
        }

        return temporary;
    }

    public interface CancelSignal {
        boolean get();
    }
}
