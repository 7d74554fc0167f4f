/*
 * Drives a cross-fade between two views inside a child of a CoordinatorLayout as the AppBarLayout
 * it depends on moves. The coordinator calls layoutDependsOn to bind the child to any AppBarLayout
 * sibling, then calls onDependentViewChanged on each change. That method turns the bar's Y
 * position into an alpha and applies it in opposite directions to the private_info and nick_name
 * views.
 */
package com.seldalia.cloudbrush3.me.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;

public class MeTitleBehavior extends CoordinatorLayout.Behavior<View> {

    public MeTitleBehavior() {
        super();
    }

    public MeTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {

        View parallaxView = ((AppBarLayout) dependency).getChildAt(0);

        int parallaxViewHeight = parallaxView.getHeight();
        int childHeight = child.getHeight();

        // total below works out to minus the first bar child's height. For example, with child 100
        // and parallax 300, total is -300. Y = 100 gives progress 0: private_info is hidden and
        // nick_name is opaque. Y = -200 gives progress 1, the reverse.
        int lastScroll = childHeight - parallaxViewHeight;

        float total = lastScroll - childHeight;
        float progress = (dependency.getY() - childHeight) / total;
        float alpha = 0.f + (progress * 1.f);

        child.findViewById(R.id.private_info).setAlpha(alpha);
        child.findViewById(R.id.nick_name).setAlpha(1 - alpha);

        return true;
    }
}
