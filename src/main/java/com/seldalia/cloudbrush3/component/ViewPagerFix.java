/*
 * Passes both ViewPager touch entry points through unchanged, except that an
 * IllegalArgumentException from them is caught and the event reported as not handled. Other
 * exceptions propagate as usual.
 */
package com.seldalia.cloudbrush3.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that swallows the IllegalArgumentException (pointerIndex out of range) of
 * multi-touch gestures.
 */
public class ViewPagerFix extends ViewPager {

    public ViewPagerFix(@NonNull Context context) {
        super(context);
    }

    public ViewPagerFix(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The failing event counts as not consumed.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves that event with the child views.
            return false;
        }
    }
}
