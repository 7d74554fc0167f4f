/*
 * Shows a view inside a parent container, on top of a black dimming mask, with animations for
 * entering and leaving. show adds the mask first and the content after it, so the content draws
 * above the mask. hide takes the mask away at once, starts the exit animation on the content and
 * posts hideRunnable to detach both views. The showing flag makes repeated show or hide calls do
 * nothing, and clicks on the mask go to the OnOverlayClickListener.
 */
package com.dalvevel.cloudbrushcore.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.dalvevel.cloudbrushcore.R;

import androidx.annotation.AnimRes;

/**
 * 类说明：侧滑抽屉覆盖层
 */
public class RightMenuOverlay
{
    private final Context context;
    private final ViewGroup parent;
    private final View content;
    private final FrameLayout mask;

    private float dimAlpha = 0.75F;
    private long animDuration = 250L;
    /**
     * A value of 0 skips loading that animation.
     */
    private @AnimRes int enterAnimRes = R.anim.right_menu_enter;
    private @AnimRes int exitAnimRes = R.anim.right_menu_exit;

    private boolean showing = false;

    private OnOverlayClickListener clickListener;

    /**
     * Uses the activity's android.R.id.content container as the parent.
     */
    public RightMenuOverlay(Activity activity,View view){
        this(activity,(ViewGroup)activity.findViewById(android.R.id.content),view);
    }

    public RightMenuOverlay(Context context, ViewGroup parent, View content){
        this.context = context;
        this.parent = parent;
        this.content = content;

        this.mask = new FrameLayout(context);
        mask.setBackgroundColor(Color.BLACK);
        mask.setAlpha(dimAlpha);

        // Registering a click listener makes the mask clickable, so it also takes touches meant
        // for the views under it.
        mask.setOnClickListener(this::dispatchClick);
    }

    /**
     * Applied to the mask at once, not only the next time show runs.
     */
    public void setDimAlpha(float alpha){
        this.dimAlpha = alpha;
        mask.setAlpha(alpha);
    }

    public void setClickListener(OnOverlayClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public boolean isShowing(){
        return showing;
    }

    /**
     * Detaches the mask and the content from whatever parent holds them and does nothing for a
     * view that is already detached.
     */
    private final Runnable hideRunnable = new Runnable(){
        public void run(){
            if(mask.getParent() != null){
                ((ViewGroup)mask.getParent()).removeView(mask);
            }
            if(content.getParent() != null){
                ((ViewGroup)content.getParent()).removeView(content);
            }
        }
    };

    public void show() {
        if(showing) {
            return;
        }
        showing = true;

        // Drops a pending detach from an earlier hide, which would otherwise remove the views this
        // call is about to add.
        parent.removeCallbacks(hideRunnable);

        // addView fails for a child that still has a parent, so both views are first taken out of
        // any old parent.
        if(mask.getParent() != null)
            ((ViewGroup)mask.getParent()).removeView(mask);
        parent.addView(mask);

        Animation ae = mask.getAnimation();
        if(ae != null){
            ae.cancel();
        }
        // The animation alpha multiplies the mask's view alpha, so with the default 0.75 the mask
        // fades from 0 to 0.75.
        AlphaAnimation en = new AlphaAnimation(0f,1f);
        en.setDuration(animDuration);
        en.setInterpolator(new AccelerateInterpolator());
        mask.setAnimation(en);

        if(content.getParent() != null){
            if(content.getParent() != null){
                ViewGroup gp = (ViewGroup)content.getParent();
                gp.removeView(content);
            }
        }
        parent.addView(content);

        Animation as = content.getAnimation();
        if(as != null){
            as.cancel();
        }
        // The duration set in the animation resource is replaced by animDuration.
        if(enterAnimRes != 0){
            Animation sm = AnimationUtils.loadAnimation(context,enterAnimRes);
            sm.setDuration(animDuration);
            content.setAnimation(sm);
        }
    }

    public void hide() {
        if(!showing){
            return;
        }
        showing = false;

        // The pending detach is removed before a new one is posted, so only one stays queued.
        parent.removeCallbacks(hideRunnable);

        Animation ae = mask.getAnimation();
        if(ae != null){
            ae.cancel();
        }
        if(mask.getParent() != null){
            ((ViewGroup)mask.getParent()).removeView(mask);
        }
        Animation se = content.getAnimation();
        if(se != null){
            se.cancel();
        }

        // Both branches post hideRunnable; the exit branch also sets the exit animation on the
        // content first.
        if(exitAnimRes == 0){
            parent.post(hideRunnable);
        } else{
            Animation em = AnimationUtils.loadAnimation(context,exitAnimRes);
            em.setDuration(animDuration);
            content.setAnimation(em);
            parent.post(hideRunnable);
        }
    }

    private void dispatchClick(View v) {
        if(clickListener == null) {
            return;
        }
        clickListener.onClick(v);
    }

    public interface OnOverlayClickListener {
        void onClick(View clickedView);
    }

}
