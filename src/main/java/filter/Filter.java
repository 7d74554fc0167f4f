package filter;

/**
 * Combines up to two textures into a frame buffer: draw(time 0..1000, texture A, texture B or 0,
 * frame buffer, width, height).
 */
public abstract class Filter<T> {

    public abstract void draw(int time, int textureA, int textureB, int frameBuffer, int width, int height);

    public abstract Filter<T> copy();

    public void release() {
    }
}
