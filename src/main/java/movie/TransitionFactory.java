package movie;

import com.hw.photomovie.model.PhotoSource;

import java.util.ArrayList;
import java.util.List;

import app.gl.transition.BaseTransitionNode;
import app.gl.transition.GlslTransition;
import app.gl.transition.MaskedTransition;
import app.gl.transition.RandomDirectionTransition;
import app.gl.transition.ScaledTransition;
import filter.GlslFilter;
import render.GlCanvas;

/**
 * Builds the timeline of a template: one picture node per picture, with a masked fade between
 * each two. The fades take TRANSITION_MS each, or less when the movie is short (at most a fifth
 * of a picture's share), and the pictures share the rest; the last picture takes the rounding, so
 * the timeline lasts exactly config.duration.
 */
public class TransitionFactory {
    public static final int TRANSITION_MS = 800;

    public enum TransitionType {
        TRANSITION_RANDOM,
        TRANSITION_FADE,
        TRANSITION_ZOOM,
        TRANSITION_SCALE
    }

    public static class Config {
        public final TransitionType type;
        public int duration;

        public Config(TransitionType type) {
            this.type = type;
        }
    }

    /** count names of mask draw types, picked at random. */
    public static List<String> pickRandomTransitions(int count) {
        MaskedTransition.DrawType[] all = MaskedTransition.DrawType.getAll();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(all[(int) (Math.random() * all.length)].name());
        }
        return names;
    }

    public static SceneGraph<GlCanvas> create(PhotoSource source, Config config) {
        return createRandom(source, config, null);
    }

    /** As create, with the fades drawn in the given draw types (names of MaskedTransition.DrawType). */
    public static SceneGraph<GlCanvas> createRandom(PhotoSource source, Config config, List<String> transitions) {
        int count = source.size();
        if (count == 0) {
            return null;
        }
        int fade = count > 1 ? Math.min(TRANSITION_MS, config.duration / (5 * count)) : 0;
        int pictures = config.duration - fade * (count - 1);
        int each = pictures / count;
        SceneGraph<GlCanvas> scene = new SceneGraph<>(source);
        for (int i = 0; i < count; i++) {
            BaseTransitionNode node = newNode(config.type);
            node.setDuration(i == count - 1 ? pictures - each * (count - 1) : each);
            scene.getNodes().add(node);
            if (i < count - 1) {
                MaskedTransition mask = new MaskedTransition(0f, 1f).setMask(new GlslFilter(GlslTransition.SHADERS[0]));
                if (transitions != null && !transitions.isEmpty()) {
                    mask.drawType = MaskedTransition.DrawType.valueOf(transitions.get(i % transitions.size()));
                }
                mask.setDuration(fade);
                scene.getNodes().add(mask);
            }
        }
        scene.refresh();
        return scene;
    }

    private static BaseTransitionNode newNode(TransitionType type) {
        switch (type) {
            case TRANSITION_FADE:
                return new GlslTransition();
            case TRANSITION_ZOOM:
                return new RandomDirectionTransition();
            default:
                return new ScaledTransition();
        }
    }
}
