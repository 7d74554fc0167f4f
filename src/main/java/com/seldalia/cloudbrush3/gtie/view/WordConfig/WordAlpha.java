/*
 * Slider row that edits an integer between minValue and maxValue (0 to 255 by default) while
 * showing it as a percent. setValue converts the value to a percent and pushes it to both the
 * label and the seek bar. Moving the bar converts the percent back, stores it through setValue and
 * schedules notifyChanged through a 260 ms debounce. Releasing the bar cancels that pending call
 * and notifies at once. The listener therefore receives the raw value, not the percent.
 */
package com.seldalia.cloudbrush3.gtie.view.WordConfig;

import app.util.ActionLimiter;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * “透明度”设置控件
 * */
public class WordAlpha extends FrameLayout {
    public WordAlpha(@NonNull Context context) {
        this(context, null);
    }

    public WordAlpha(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordAlpha(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View contentView = LayoutInflater.from(context).inflate(R.layout.component_word_alpha, this, false);
        this.addView(contentView);

        contentView.setBackgroundColor(Color.TRANSPARENT);

        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.height = ScreenUtils.dpToPx(50.0F);
        AppCompatTextView titleView = contentView.findViewById(R.id.SingleLineTextView1); titleView.setText("透明度");
        this.valueLabel = contentView.findViewById(R.id.TextView2);
        this.seekBar = contentView.findViewById(R.id.AppCompatSeekBar1);

        // Runs before the seek bar listener is attached, so showing the initial value (0, shown as
        // 0%) does not notify anyone.
        this.setValue(this.value);

        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public final void notifyDelayed() {
                WordAlpha.this.notifyChanged();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onProgressChanged also fires for progress set by code, so an outside setValue
                // feeds back here with a rounded value: setValue(100) shows 39%, and this step
                // then stores 99.
                int value = computeValue(WordAlpha.this, progress);
                WordAlpha.this.setValue(value);
                // Uses the class name as the debounce tag, a string shared by every WordAlpha
                // instance; onStopTrackingTouch cancels with the same tag.
                ActionLimiter.debounceWithTag(this::notifyDelayed, 260, WordAlpha.class.getName());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始拖动时不刷新
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Drops any pending delayed notify and notifies right away with the final value.
                ActionLimiter.cancelDebounce(WordAlpha.class.getName());
                WordAlpha.this.notifyChanged();
            }
        });
    }

    /**
     * 根据百分比，计算当前实际值
     */
    public static int computeValue(WordAlpha slider, int percent) {
        return slider.toRawValue(percent);
    }

    /**
     * 把当前百分比转换为实际值
     */
    public final int toRawValue(int percent) {
        // Maps 0..100 onto minValue..maxValue and rounds half up: with 0..255, 50 gives 0 + 0.5 *
        // 255 + 0.5 = 128.
        return (int) (this.minValue + percent / 100F * (this.maxValue - this.minValue) + 0.5F);
    }

    /**
     * 当前值
     */
    public int value;
    /**
     * 最小值
     */
    public int minValue = 0;
    /**
     * 最大值
     */
    public int maxValue = 255;
    /**
     * 值修改事件
     */
    public OnValueChangeListener listener;
    /**
     * 显示当前值的标签
     */
    public final AppCompatTextView valueLabel;
    /**
     * 滑动条
     */
    public final AppCompatSeekBar seekBar;

    /**
     * 通知外部当前值已修改
     */
    public void notifyChanged() {
        if (this.listener != null) {
            this.listener.onValueChanged(this.value);
        }
    }

    /**
     * 把当前实际值转换为在滑动条上的百分比
     */
    public final int toPercent(int value) {
        // Inverse of toRawValue, also rounded: 128 gives 128 / 255 * 100 + 0.5 = 50.7, truncated
        // to 50.
        return (int) ((value - this.minValue) / (float) (this.maxValue - this.minValue) * 100F + 0.5F);
    }

    /**
     * 设置最大值
     */
    public void setMaxValue(int maxValue) {
        // Only stores the bound; the shown percent and the bar are not updated until the next
        // setValue.
        this.maxValue = maxValue;
    }


    /**
     * 设置最小值
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    /**
     * 绑定值修改回调函数
     */
    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置并显示当前选中值
     */
    @SuppressLint("SetTextI18n")
    public void setValue(int value) {
        this.value = value;
        int percent = this.toPercent(value);
        if (this.valueLabel != null) {
            this.valueLabel.setText(percent + "%");
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(percent);
        }
    }

    /**
     * 外部的修改回调事件
     */
    public interface OnValueChangeListener {
        /**
         * 当滑动条的值改变时触发
         *
         * @param value 当前值
         */
        void onValueChanged(int value);
    }

}
