package app.anim;

import movie.TransitionFactory.TransitionType;

/** The screen animations of the photo-movie templates, each with the timeline kind it builds. */
public class ScreenAnimator {

    public enum AniType {
        ANI_random(TransitionType.TRANSITION_RANDOM),
        ANI_341(TransitionType.TRANSITION_FADE),
        ANI_435(TransitionType.TRANSITION_ZOOM),
        ANI_355(TransitionType.TRANSITION_SCALE),
        ANI_random_snow(TransitionType.TRANSITION_RANDOM),
        MOVE_FULL_SHOW(TransitionType.TRANSITION_SCALE);

        public final TransitionType transitionType;

        AniType(TransitionType transitionType) {
            this.transitionType = transitionType;
        }
    }
}
