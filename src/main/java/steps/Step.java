package steps;

import java.util.List;

import app.gl.transition.TextureHolder;
import render.GlCanvas;

/** One part of a TransitionGroup, drawing its share of the group's images. */
public interface Step {
    void setViewport(int x, int y, int width, int height);

    int getImageCount();

    void setTextureHolders(List<TextureHolder> holders);

    void prepare();

    void draw(GlCanvas canvas, float progress);

    void release();
}
