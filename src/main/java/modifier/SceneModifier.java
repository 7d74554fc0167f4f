package modifier;

/** Runs around each frame of a scene: beforeDraw, the nodes, afterDraw. */
public abstract class SceneModifier<T> {

    public void beforeDraw(T target, int frameTime) {
    }

    public void afterDraw(T target, int frameTime) {
    }

    public void layout(int left, int top, int right, int bottom) {
    }

    public void release() {
    }
}
