/*
 * Maps a seek bar to a duration between mMinDuration and mMaxDuration and shows it rounded to
 * whole seconds. User drags update the label at once and pass notifyDurationChanged to
 * ActionLimiter.debounceWithTag, keyed by TAG. setDuration moves the bar without notifying the
 * listener.
 */
package com.seldalia.cloudbrush3.camera.view.gallery.more_config.duration;

import app.util.ActionLimiter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PGConfigDurationView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    public static final String TAG = "PGConfigDurationView";

    public PGConfigDurationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.pg_layout_more_config_duration, this, false);
        addView(view);

        {
            mSeekBar = view.findViewById(R.id.mSeekBar);
            mSeekBar.setOnSeekBarChangeListener(this);

            mDurationText = view.findViewById(R.id.mDurationText);
            updateDurationText();
        }
    }

    public final void notifyDurationChanged() {
        if (mListener != null) mListener.onDurationChanged(getDuration());
    }

    @SuppressLint("SetTextI18n")
    public final void updateDurationText() {
        // Rounds to the nearest second: 17500 gives 17.5 + 0.5, which is 18.
        mDurationText.setText((int) (getDuration() / 1000f + .5f) + " 秒");
    }

    public int getDuration() {
        // Treats progress as a percentage: progress 50 gives 0.5 * (30000 - 5000) + 5000 = 17500.
        final float scale = mSeekBar.getProgress() / 100f;
        return (int) (scale * (mMaxDuration - mMinDuration) + mMinDuration + .5d);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made through setDuration arrive with fromUser false, so they never reach the
        // listener.
        if (fromUser) {
            updateDurationText();
            if (mListener != null) {
                // notifyDurationChanged reads getDuration when it runs, so the listener gets the
                // bar's value at that moment rather than the value seen in this callback.
                ActionLimiter.debounceWithTag(this::notifyDurationChanged, 500, TAG);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setDuration(int duration) {
        // Out-of-range input is clamped first: 4000 becomes 5000 and ends at progress 0.
        if (duration < mMinDuration) {
            duration = mMinDuration;
        } else if (duration > mMaxDuration) {
            duration = mMaxDuration;
        }

        float scale = (duration - mMinDuration) / (float) (mMaxDuration - mMinDuration);
        // Inverse of getDuration, with rounding: 17500 gives a scale of 0.5 and a progress of 50.
        int progress = (int) (scale * 100f + .5d);
        mSeekBar.setProgress(progress);

        updateDurationText();
    }

    public void setOnDurationChangedListener(OnDurationChangedListener listener) {
        this.mListener = listener;
    }

    public final AppCompatSeekBar mSeekBar;
    public final AppCompatTextView mDurationText;
    public int mMinDuration = 5000;
    public int mMaxDuration = 30000;

    public OnDurationChangedListener mListener;

    /** 拖动回调接口 */
    public interface OnDurationChangedListener {

        void onDurationChanged(int duration);
    }
}
