/*
 * Shows three sliders inside a frame and turns their positions into an image filter. The
 * constructor inflates the layout, wires the three bars and the reset button to this object, then
 * sets each bar to 50. Every progress change refreshes the title and the three percentage labels.
 * Only changes made by the user also rebuild result from all three bars and hand it to
 * changeListener. The reset button sets the bars back to 50 and sends the listener null instead of
 * a filter.
 */
package app.panel;

import transform.MatrixImageFilter;

import imagefilter.ImageFilter;

import app.util.ResourceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldalia.cloudbrush3.R;

public class AdjustSliderPanel extends FrameLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public static final int DEFAULT_PROGRESS = 50;
    public AppCompatTextView titleView;
    public View resetButton;
    public AppCompatTextView firstValueLabel, secondValueLabel, thirdValueLabel;
    public AppCompatSeekBar firstSeekBar, secondSeekBar, thirdSeekBar;
    public ImageFilter result;
    public OnAdjustChangedListener changeListener;

    public interface OnAdjustChangedListener {
        void onChanged(@Nullable ImageFilter filter);
    }

    public AdjustSliderPanel(@NonNull Context context) {
        this(context, null);
    }

    public AdjustSliderPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustSliderPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with attachToRoot false and added explicitly below, so rootView is the layout's
        // own root and not this frame.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_adjust_brush, this, false);
        titleView = rootView.findViewById(R.id.tv_title);
        resetButton = rootView.findViewById(R.id.iv_reset);
        firstValueLabel = rootView.findViewById(R.id.tv_first_value);
        secondValueLabel = rootView.findViewById(R.id.tv_second_value);
        thirdValueLabel = rootView.findViewById(R.id.tv_third_value);
        firstSeekBar = rootView.findViewById(R.id.sb_first_slider);
        secondSeekBar = rootView.findViewById(R.id.sb_second_slider);
        thirdSeekBar = rootView.findViewById(R.id.sb_third_slider);
        addView(rootView);
        resetButton.setOnClickListener(this);
        firstSeekBar.setOnSeekBarChangeListener(this);
        secondSeekBar.setOnSeekBarChangeListener(this);
        thirdSeekBar.setOnSeekBarChangeListener(this);
        // Listeners are attached before this call, so the programmatic progress changes it makes
        // reach onProgressChanged and fill in the labels. notify is false because changeListener
        // is still null here.
        resetAll(false);
    }

    /**
     * setProgress reports fromUser false, so the labels update but no filter is built. With notify
     * true the listener is then told null, while result keeps whatever it last held.
     */
    public void resetAll(boolean notify) {
        firstSeekBar.setProgress(50);
        secondSeekBar.setProgress(50);
        thirdSeekBar.setProgress(50);
        if (notify && changeListener != null) {
            changeListener.onChanged(null);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateLabels(SeekBar seekBar, int progress) {
        String label;
        if (seekBar == firstSeekBar) {
            label = ResourceUtils.getString2(R.string.dialog_adjust_brush_label_brightness);
        } else if (seekBar == secondSeekBar) {
            label = ResourceUtils.getString2(R.string.dialog_adjust_brush_label_contrast);
        } else {
            label = ResourceUtils.getString2(R.string.dialog_adjust_brush_label_saturation);
        }
        titleView.setText(label + ": " + progress + "%");
        int brightness = firstSeekBar.getProgress();
        int contrast = secondSeekBar.getProgress();
        int saturation = thirdSeekBar.getProgress();
        firstValueLabel.setText(brightness + "%");
        secondValueLabel.setText(contrast + "%");
        thirdValueLabel.setText(saturation + "%");
    }

    // Maps each 0..100 slider to a 0..2 factor.
    public final void buildResult() {
        int a = firstSeekBar.getProgress();
        int b = secondSeekBar.getProgress();
        int c = thirdSeekBar.getProgress();
        // Worked example: progress 50 gives 50*2/100 = 1.0, and 75 gives 1.5. The first argument
        // is fixed at 0, and the bars are passed in the order second, third, first.
        result = new MatrixImageFilter(0, b * 2.0f / 100.0f, c * 2.0f / 100.0f, a * 2.0f / 100.0f);
    }

    @Override
    public void onClick(View view) {
        if (view == resetButton) {
            resetAll(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateLabels(seekBar, progress);
        // Programmatic changes such as those from resetAll only refresh labels, so setting
        // progress from code never leads to a listener call from here.
        if (fromUser) {
            buildResult();
            if (changeListener != null) {
                changeListener.onChanged(result);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void setOnChangeListener(OnAdjustChangedListener listener) {
        changeListener = listener;
    }
}
