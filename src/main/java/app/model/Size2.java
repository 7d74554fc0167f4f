/*
 * Mutable pair of integer width and height, both set by the constructor.
 */
package app.model;

public class Size2 {
    public int width;
    public int height;

    public Size2(int w, int h) {
        this.width = w;
        this.height = h;
    }
}
