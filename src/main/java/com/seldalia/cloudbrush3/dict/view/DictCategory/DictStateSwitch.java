/*
 * A two-position switch: tapping the left label selects state 0 and tapping the right selects 1,
 * and the thumb is moved sideways over the chosen side. Only taps notify the
 * OnStateChangeListener; setState changes the state silently, so an owner can mirror a state
 * without setting off its own callback. The thumb's offset depends on its measured width, so
 * onLayout repositions it once sizes are known.
 */
package com.seldalia.cloudbrush3.dict.view.DictCategory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.coorchice.library.SuperTextView;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DictStateSwitch extends FrameLayout {
    public final SuperTextView thumb;
    public final AppCompatTextView leftLabel;
    public final AppCompatTextView rightLabel;

    /**
     * updateThumbPosition treats any value other than 1 as the left position.
     */
    public int state;
    public OnStateChangeListener listener;

    public interface OnStateChangeListener {
        void onStateChanged(int newState);
    }

    public DictStateSwitch(@NonNull Context context) {
        this(context, null);
    }

    public DictStateSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_dict_state_switch, this, false);
        addView(view);


        thumb = view.findViewById(R.id.thumb);
        leftLabel = view.findViewById(R.id.left_label);
        rightLabel = view.findViewById(R.id.right_label);

        leftLabel.setOnClickListener(v -> onLeftClick(v));
        rightLabel.setOnClickListener(v -> onRightClick(v));
    }

    public final void onLeftClick(View v) {
        setStateInternal(0, true);
    }

    public final void onRightClick(View v) {
        setStateInternal(1, true);
    }

    /**
     * The animate flag also decides notification: taps pass true and report the change, while
     * setState passes false and does not. Selecting the state already held does nothing at all,
     * neither moving the thumb nor notifying.
     */
    public final void setStateInternal(int newState, boolean animate) {
        int oldState = state;
        this.state = newState;
        if (newState != oldState) {
            updateThumbPosition(animate);
            if (animate && listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    public final void updateThumbPosition(boolean animate) {
        // A running view animation is cancelled first so it cannot override the translation set
        // below.
        Animation animation = thumb.getAnimation();
        if (animation != null) {
            animation.cancel();
        }

        int rightLabelWidth = thumb.getWidth();
        // The offset equals the thumb's own width, so with a 60px thumb state 1 sits at x 60 and
        // state 0 at x 0; before the first layout the width is 0 and the thumb stays at the left.
        float targetX = (state == 1) ? rightLabelWidth : 0;
        thumb.setTranslationX(targetX);
    }

    public int getState() {
        return state;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Repositions only when the bounds change, which includes the first layout, when the
        // thumb's width first becomes known.
        if (!changed) return;

        // 确保在布局完成后更新滑块位置
        updateThumbPosition(false);
    }

    public void setOnChangeStateListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setState(int newState) {
        setStateInternal(newState, false);
    }

    public void setTextBold(boolean b) {
        // Both labels always get the same typeface.
        Typeface type = (b) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        leftLabel.setTypeface(type);
        rightLabel.setTypeface(type);
    }
}
