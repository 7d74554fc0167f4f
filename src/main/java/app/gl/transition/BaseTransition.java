/*
 * Base for a node showing several pictures: imageIndices picks them, its size is getTotalCount and
 * isEmpty is true when none are picked; setViewport turns a position and size into layout's corner
 * form.
 */
package app.gl.transition;

import java.util.ArrayList;
import java.util.List;

/** A node drawing several of the movie's pictures, given as indices into textureHolders. */
public abstract class BaseTransition extends GlFrame {
    public int index;
    public final List<Integer> imageIndices = new ArrayList<>();
    public final List<TextureHolder> textureHolders = new ArrayList<>();

    public void setIndex(int index) {
        this.index = index;
    }

    public void setViewport(int x, int y, int width, int height) {
        layout(x, y, x + width, y + height);
    }

    public boolean isEmpty() {
        return imageIndices.isEmpty();
    }

    public int getTotalCount() {
        return imageIndices.size();
    }
}
