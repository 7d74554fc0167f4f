/*
 * Base for animators that turn a progress fraction into a value, with a replaceable interpolator
 * that starts out linear.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

public abstract class Animator2 {
    public TimeInterpolator interpolator = new LinearInterpolator();

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public abstract Object update(float fraction);
}
