/*
 * Zooms toward a random quadrant. prepare gives directionX and directionY a sign when they are
 * still 0, and moves the center a quarter of the way that way. It also sets a scale curve over
 * beginTime..hideTime. Preset directions are kept and carried over by copyTo.
 */
package app.gl.transition;

import render.GlCanvas;

public class RandomDirectionTransition extends BaseTransitionNode {
    public int directionX;
    public int directionY;
    public int directionZ;

    @Override
    public void copyTo(Drawable2<GlCanvas> drawable2) {
        super.copyTo(drawable2);
        if (drawable2 instanceof RandomDirectionTransition) {
            RandomDirectionTransition randomDirectionTransition = (RandomDirectionTransition) drawable2;
            randomDirectionTransition.directionX = directionX;
            randomDirectionTransition.directionY = directionY;
            randomDirectionTransition.directionZ = directionZ;
        }
    }

    @Override
    public RandomDirectionTransition copy() {
        RandomDirectionTransition equalTransition = new RandomDirectionTransition();
        copyTo(equalTransition);
        return equalTransition;
    }

    @Override
    public void prepare() {
        super.prepare();
        if (directionX == 0) {
            // A Math.random() result at or below 0.5 gives -1, otherwise 1. For example, -1 and 1
            // put the center at (0.25, 0.75).
            directionX = Math.random() - 0.5d <= 0.0d ? -1 : 1;
        }
        if (directionY == 0) {
            directionY = Math.random() - 0.5d <= 0.0d ? -1 : 1;
        }
        centerX = 0.5f + (directionX * 0.25f);
        centerY = 0.5f + (directionY * 0.25f);
        float f = beginTime;
        float f2 = hideTime;
        // Zoom out when directionZ is not negative, otherwise zoom in
        if (directionZ >= 0) {
            scaleValues = new float[]{1.0f, 1.0f, 1.4f};
        } else {
            scaleValues = new float[]{1.4f, 1.4f, 1.0f};
        }
        scaleTimes = new float[]{f, f, f2};
        scaleInterpolators = new int[]{1};
    }
}
