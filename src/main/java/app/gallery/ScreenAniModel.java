package app.gallery;

import androidx.annotation.ColorInt;

import app.anim.ScreenAnimator;
import app.prefab.model.TemplateItem;
import movie.TransitionFactory;

/** A photo-movie template of the animation list: its name, colour and screen animation. */
public class ScreenAniModel extends TemplateItem {
    @ColorInt
    public final int color;
    public final ScreenAnimator.AniType aniType;

    public ScreenAniModel(String name, @ColorInt int color, ScreenAnimator.AniType aniType) {
        this.name = name;
        this.color = color;
        this.aniType = aniType;
        this.config = new TransitionFactory.Config(aniType.transitionType);
    }
}
