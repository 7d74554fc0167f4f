/*
 * Composes a SceneGraph's drawable nodes in time onto a target of type T. Nodes play end to end,
 * so each node sees the frame time minus the summed durations of the nodes before it. draw pairs
 * each node with its progress, runs modifier before-hooks, draws the nodes by descending priority
 * and then the overlay, and finishes with the after-hooks. layout pushes bounds to nodes,
 * modifiers and overlay. setScene reuses the remembered bounds so a graph set after sizing is laid
 * out at once. Subclasses supply release, releaseNodes and requestFrame.
 */
package render.scene;

import app.gl.transition.Drawable2;

import androidx.annotation.Nullable;

import movie.SceneGraph;

import modifier.SceneModifier;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public abstract class SceneBase<T> {
    public Drawable2<T> activeNode;
    public SceneGraph<T> graph;
    public T target;

    /**
     * Refilled on every draw call; its contents are only meaningful between the clear and the end
     * of that call.
     */
    public final LinkedList<NodeEntry<T>> entries = new LinkedList<>();
    public Rect bounds = new Rect();
    public Drawable2<T> overlay;
    public ReleaseListener renderer;

    public void setTarget(T target) {
        this.target = target;
    }

    public SceneGraph getScene() {
        return graph;
    }

    public abstract void releaseNodes(List<Drawable2<T>> nodes);

    public boolean enabled = true;

    public void destroy2() {
        release();
    }

    /**
     * Example: with durations 1000 and 500 and relativeFrameTime 1200, the first node gets
     * progress for 1200 and the second for 200. Every node is drawn with its own progress, whether
     * active or not, and activeNode is left as the last node in list order that reports active.
     */
    public void draw(int relativeFrameTime) {
        if (graph == null || !enabled) {
            return;
        }
        entries.clear();

        List<Drawable2<T>> glSceneList = graph.getNodes();
        int n = glSceneList.size();
        int activeTime = 0;

        for (int i = 0; i < n; i++) {
            Drawable2<T> node = glSceneList.get(i);
            node.setPrepared(true);
            int nodeEndTime = node.getDuration();
            float offset = node.getProgress(relativeFrameTime - activeTime);
            if (node.isActive(offset)) {
                activeNode = node;
            }

            entries.add(new NodeEntry<>(node, offset));
            activeTime += nodeEndTime;
        }

        // Modifiers wrap the node drawing: before-hooks in reverse order, after-hooks in order
        ArrayList<SceneModifier<T>> modifiers = graph.getModifiers();
        int modcount = modifiers.size();
        for (int i = modcount - 1; i >= 0; i--) {
            SceneModifier<T> modifier = modifiers.get(i);
            modifier.beforeDraw(target, relativeFrameTime);
        }

        // Collections.sort is stable, so nodes of equal priority keep their graph order.
        NodeEntry.sortByPriority(entries);
        for (NodeEntry<T> entry : entries) {
            Drawable2<T> node = entry.node;
            node.draw(target, entry.offset);
        }
        if (overlay != null) {
            // The overlay is drawn after all nodes using its own progress field rather than the
            // frame time.
            overlay.draw(target, overlay.progress);
        }
        for (int i = 0; i < modcount; i++) {
            SceneModifier<T> modifier = modifiers.get(i);
            modifier.afterDraw(target, relativeFrameTime);
        }
    }

    /**
     * Enables or disables the renderer.
     */
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Uses the same running time offset as draw but draws nothing. Returns the last active node,
     * or null when none is active, no graph is set or the scene is disabled. It also updates the
     * activeNode field, but only when some node is active.
     */
    @Nullable
    public Drawable2<T> pickNode(int relativeTime) {
        if (graph == null || !enabled) {
            return null;
        }
        Drawable2<T> activeNode = null;
        List<Drawable2<T>> glSceneList = graph.getNodes();
        int n = glSceneList.size();

        int time = 0;

        for (int i = 0; i < n; i++) {
            Drawable2<T> node = glSceneList.get(i);
            int nodeEndTime = node.getDuration();
            float nodeProgress = node.getProgress(relativeTime - time);
            if (node.isActive(nodeProgress)) {
                this.activeNode = node;
                activeNode = this.activeNode;
            }
            time += nodeEndTime;
        }
        return activeNode;
    }

    public abstract void requestFrame(int frameTime);

    public void releaseOverlay() {
        if (overlay != null) {
            overlay.release();
        }
    }

    public void setOverlay(Drawable2<T> overlay) {
        this.overlay = overlay;
    }

    public void layout(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        if (graph != null) {
            List<Drawable2<T>> nodes = graph.getNodes();
            for (Drawable2<T> node : nodes) {
                node.layout(left, top, right, bottom);
            }
            List<SceneModifier<T>> modifiers = graph.getModifiers();
            for (SceneModifier<T> sceneModifier : modifiers) {
                sceneModifier.layout(left, top, right, bottom);
            }
        }
        if (overlay != null) {
            overlay.layout(left, top, right, bottom);
        }
    }

    public void setRenderer(ReleaseListener renderer) {
        this.renderer = renderer;
    }

    public abstract void release();

    /**
     * bounds stays empty until the first layout, so a graph set before sizing is laid out on the
     * next layout or resize.
     */
    public void setScene(SceneGraph sceneGraph) {
        graph = sceneGraph;
        if (bounds.width() > 0 && bounds.height() > 0) {
            layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    public void resize(int width, int height) {
        layout(0, 0, width, height);
    }

    public interface ReleaseListener {
        void onRelease();
    }

    public static class NodeEntry<T> {
        public Drawable2<T> node;
        public float offset;

        public NodeEntry(Drawable2<T> node, float offset) {
            this.node = node;
            this.offset = offset;
        }

        // Sorts entries by descending priority
        public static <T> void sortByPriority(List<NodeEntry<T>> entries) {
            Collections.sort(entries, new Comparator<NodeEntry<T>>() {
                @Override
                public int compare(NodeEntry<T> element1, NodeEntry<T> element2) {
                    // Subtracting in reverse puts higher priority first: for priorities 5 and 2,
                    // compare returns 2 - 5 = -3, so the 5 sorts ahead.
                    return element2.node.getPriority() - element1.node.getPriority();
                }
            });
        }
    }
}
