/*
 * One bitmap-in, bitmap-out step that TransformUtil chains in order.
 */
package transform;

import android.content.Context;
import android.graphics.Bitmap;

public interface Transformation {
    Bitmap transform(Context ctx, Bitmap source);
}
