/*
 * A resource that subclasses upload into; it counts as uploaded once its id has pixels.
 */
package render;

public abstract class Texture extends GlResource {

    public abstract void upload();

    public boolean isUploaded() {
        return getPixels() != null;
    }
}
