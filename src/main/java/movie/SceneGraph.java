package movie;

import com.hw.photomovie.model.PhotoSource;

import java.util.ArrayList;
import java.util.List;

import app.gl.transition.BaseTransitionNode;
import app.gl.transition.Drawable2;
import app.gl.transition.GlFrame;
import app.gl.transition.ModelTransition;
import modifier.SceneModifier;

/**
 * The timeline of a movie: its nodes in play order (each lasting its own duration), the modifiers
 * run around every frame, and the pictures the nodes show.
 */
public class SceneGraph<T> {
    private final PhotoSource source;
    private final List<Drawable2<T>> nodes = new ArrayList<>();
    private final ArrayList<SceneModifier<T>> modifiers = new ArrayList<>();

    public SceneGraph(PhotoSource source) {
        this.source = source;
    }

    public List<Drawable2<T>> getNodes() {
        return nodes;
    }

    public List<Drawable2<T>> getDrawables() {
        return nodes;
    }

    public ArrayList<SceneModifier<T>> getModifiers() {
        return modifiers;
    }

    public ArrayList<SceneModifier<T>> getEffects() {
        return modifiers;
    }

    public PhotoSource getSource() {
        return source;
    }

    /** The sum of the nodes' durations in ms. */
    public int getDuration() {
        int duration = 0;
        for (Drawable2<T> node : nodes) {
            duration += node.getDuration();
        }
        return duration;
    }

    /**
     * Hands the pictures to the picture nodes in order (wrapping round), and joins each transition
     * to the node before it (outgoing) and the next non-transition node (incoming).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void refresh() {
        int picture = 0;
        GlFrame previous = null;
        ModelTransition pending = null;
        for (Drawable2<T> node : nodes) {
            if (node instanceof ModelTransition) {
                pending = (ModelTransition) node;
                pending.outgoing = previous;
                continue;
            }
            if (node instanceof BaseTransitionNode && ((BaseTransitionNode) node).getTotalCount() > 0 && source.size() > 0) {
                ((BaseTransitionNode) node).photo = source.get(picture++ % source.size());
            }
            if (node instanceof GlFrame) {
                previous = (GlFrame) node;
                if (pending != null) {
                    pending.incoming = previous;
                    pending = null;
                }
            }
        }
    }

    /** A new timeline of copies of these nodes, over the same pictures and modifiers. */
    public SceneGraph<T> buildScene() {
        SceneGraph<T> scene = new SceneGraph<>(source);
        for (Drawable2<T> node : nodes) {
            scene.nodes.add(node.copy());
        }
        scene.modifiers.addAll(modifiers);
        scene.refresh();
        return scene;
    }
}
