/*
 * Builds the editor's timeline as scaled picture nodes lasting duration ms in all, through
 * TransitionFactory. filterType is not read, so every FilterType gives the same timeline, or null
 * for an empty source.
 */
package movie;

import com.hw.photomovie.model.PhotoSource;

import render.GlCanvas;

/** The timelines of the video-making screen, by filter. */
public class SceneFactory {

    public enum FilterType {
        TEST
    }

    public static SceneGraph<GlCanvas> create(PhotoSource source, FilterType filterType, int duration) {
        TransitionFactory.Config config = new TransitionFactory.Config(TransitionFactory.TransitionType.TRANSITION_SCALE);
        config.duration = duration;
        return TransitionFactory.create(source, config);
    }
}
