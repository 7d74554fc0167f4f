/*
 * Maps an int range from minValue to maxValue onto a SeekBar's own progress range and back, so
 * callers read and set values in their own units. It registers itself as the SeekBar's change
 * listener and converts each progress event with toValue. It then refreshes an optional label and
 * forwards the value to a ValueListener. When a drag ends, the listener also gets the value the
 * drag started from.
 */
package seekbar;

import android.os.Build;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.Nullable;

/**
 * 包装SeekBar，将int型的数值映射到SeekBar的指定区间
 *
 */
public class ScaledSeekBar implements SeekBar.OnSeekBarChangeListener {
    public final int minValue;
    public final int maxValue;
    public SeekBar seekBar;
    public AppCompatTextView label;
    /**
     * Raw progress at the start of a touch drag, turned into a value when the drag ends.
     */
    public float lastProgress;
    public ValueListener listener;

    public ScaledSeekBar(SeekBar seekBar, @Nullable AppCompatTextView label, int minValue, int maxValue) {
        this.seekBar = seekBar;
        this.label = label;
        this.minValue = minValue;
        this.maxValue = maxValue;
        // Replaces any change listener already set on this SeekBar.
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Linear map with rounding. Example: values 10 to 110 on a SeekBar from 0 to 50; 60 is
     * halfway, so it gives progress 25.
     */
    public int toProgress(int value) {
        float linearProportion = (float) (value - minValue) / (maxValue - minValue);
        int progress = Math.round(getSeekMin() + linearProportion * (getSeekMax() - getSeekMin()));
        return progress;
    }

    public int getValue() {
        return toValue(seekBar.getProgress());
    }


    /**
     * Inverse of toProgress: progress 25 in that example gives 10 + 0.5 * 100 = 60. When the
     * SeekBar has fewer steps than the value range, rounding means not every value can be reached.
     */
    public int toValue(float progress) {
        float linearProportion = (progress - getSeekMin()) / (getSeekMax() - getSeekMin());
        int range = maxValue - minValue;
        int value = Math.round(minValue + linearProportion * range);
        return value;
    }

    public final int getSeekMax() {
        return seekBar.getMax();
    }

    public final int getSeekMin() {
        // SeekBar.getMin exists only from API 26; below that the minimum is taken as 0.
        if (Build.VERSION.SDK_INT < 26) {
            return 0;
        }
        return seekBar.getMin();
    }

    public void setListener(ValueListener weiqiSeekBarListener) {
        listener = weiqiSeekBarListener;
    }

    public void setValue(int point) {
        seekBar.setProgress(toProgress(point));
        updateLabel();
    }

    public void dispatchProgress(int progress, boolean fromUser) {
        // With no listener set, progress changes also skip the label refresh; setValue refreshes
        // the label either way.
        if (listener == null) {
            return;
        }
        updateLabel();
        listener.onValueChanged(this, progress, fromUser);
    }

    public void dispatchStartTrack(int progress) {
        if (listener == null) {
            return;
        }
        listener.onValueChangeStart(this, progress);
    }

    public void dispatchStopTrack(int value, int startValue) {
        if (listener == null) {
            return;
        }
        listener.onValueChangeEnd(this, value, startValue);
    }

    public final void updateLabel() {
        if (label != null) {
            label.setText(String.valueOf(getValue()));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dispatchProgress(getValue(), fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        lastProgress = seekBar.getProgress();
        dispatchStartTrack(getValue());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the end value together with the value at the drag's start, so the listener can see
        // how far one drag moved.
        dispatchStopTrack(getValue(), toValue(lastProgress));
    }

    public interface ValueListener {
        void onValueChangeStart(ScaledSeekBar seekBar, int value);

        void onValueChangeEnd(ScaledSeekBar seekBar, int value, int startValue);

        void onValueChanged(ScaledSeekBar seekBar, int value, boolean fromUser);
    }
}
