/*
 * Header control for the category dictionary: a title with an arrow, an anchor view that others
 * attach a click to, and a two-position DictStateSwitch. User taps on the switch come back through
 * setStateWithCallback, which passes the switch's state on to the OnStateChangeListener. Callers
 * that only need to mirror a state use setState with notify set to false. setHasValue restyles the
 * title and the arrow to show whether an option is chosen.
 */
package com.seldalia.cloudbrush3.dict.view.DictCategory;

import app.util.ResourceUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 分类词典 按钮界面 切换模式
 */
public class DictCategoryControlView extends FrameLayout {
    public final AppCompatTextView titleText;
    public final AppCompatImageView arrowIcon;
    public final DictStateSwitch stateSwitch;
    public final View anchor;
    public OnStateChangeListener listener;

    public DictCategoryControlView(@NonNull Context context) {
        this(context, null);
    }

    public DictCategoryControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_dict_control_item, this, false);
        addView(view);

        anchor = view.findViewById(R.id.anchor);
        stateSwitch = view.findViewById(R.id.switch_changer);
        // The switch fires this only for taps, after it already holds the new state, so the
        // stateSwitch.setState call inside setState does nothing and only the notification has an
        // effect.
        stateSwitch.setOnChangeStateListener(state -> setStateWithCallback(state));
        stateSwitch.thumb.setSolid(0x66888888);

        titleText = findViewById(R.id.tv_all);
        arrowIcon = findViewById(R.id.ivDown);
    }

    public final void setStateWithCallback(int state) {
        setState(state, true);
    }

    /**
     * 设置状态
     *
     * @param state  状态
     * @param notify 是否通知回调
     */
    public void setState(int state, boolean notify) {
        stateSwitch.setState(state);

        // Reports the state read back from the switch rather than the argument.
        if (notify && listener != null) listener.onStateChanged(stateSwitch.getState());
    }

    public void setHasValue(boolean hasValue) {
        titleText.setTypeface(Typeface.defaultFromStyle(hasValue ? Typeface.BOLD : Typeface.NORMAL));
        // A single color drives both the text and the arrow tint, so they always change together:
        // the orange resource when a value is set, white otherwise.
        int c = hasValue ? ResourceUtils.getColor2(R.color.cargo_orange_important) : Color.WHITE;
        titleText.setTextColor(c);
        arrowIcon.setColorFilter(c);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public interface OnStateChangeListener {
        void onStateChanged(int newState);
    }
}
