/*
 * Runs the steps a subclass creates in the constructor as one transition. Viewport changes,
 * preparation, drawing and release pass to every step in array order. The total image count is the
 * sum of the steps' counts. prepare first hands each step its texture holders.
 */
package app.gl.transition;

import java.util.ArrayList;
import java.util.List;

import render.GlCanvas;
import steps.Step;

public abstract class TransitionGroup extends BaseTransition {
    public Step[] steps;

    public TransitionGroup() {
        // createSteps runs from the constructor, before subclass field initializers have run.
        steps = createSteps();
    }

    public TransitionGroup(int index) {
        setIndex(index);
        steps = createSteps();
    }

    public abstract Step[] createSteps();

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when there are no steps.
        return false;
    }

    @Override
    public void setViewport(int x, int y, int width, int height) {
        super.setViewport(x, y, width, height);
        for (int i = 0; steps != null && i < steps.length; i++) {
            steps[i].setViewport(x, y, width, height);
        }
    }

    // Hands the texture holders to the steps in turn, wrapping around the image list
    public void distributeSteps() {
        // With 3 images and two steps needing 2 each, the first step gets images 0 and 1, and the
        // second gets 2 and then 0.
        if (imageIndices.size() == 0) {
            return;
        }
        if (steps == null || steps.length == 0) {
            return;
        }
        List<TextureHolder> holders = new ArrayList<>();
        int index = 0;
        for (Step step : steps) {
            // One list is reused for every step and refilled before each setTextureHolders call.
            holders.clear();
            int stepsCount = step.getImageCount();
            for (int i = 0; i < stepsCount; ++i) {
                if (index >= imageIndices.size()) {
                    index = 0;
                }
                holders.add(textureHolders.get(imageIndices.get(index)));
                ++index;
            }
            step.setTextureHolders(holders);
        }
    }

    @Override
    public void renderFrame(GlCanvas canvas, float progress) {
        for (int i = 0; steps != null && i < steps.length; i++) {
            steps[i].draw(canvas, progress);
        }
    }

    @Override
    public int getTotalCount() {
        int totalCount = 0;
        for (int i = 0; steps != null && i < steps.length; i++) {
            totalCount += steps[i].getImageCount();
        }
        return totalCount;
    }

    @Override
    public void prepare() {
        distributeSteps();
        for (int i = 0; steps != null && i < steps.length; i++) {
            steps[i].prepare();
        }
    }

    @Override
    public void release() {
        super.release();
        for (int i = 0; steps != null && i < steps.length; i++) {
            steps[i].release();
        }
    }
}
