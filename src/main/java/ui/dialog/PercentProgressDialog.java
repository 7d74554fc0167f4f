/*
 * Shows a titled seek bar as a percentage of a min..max range. setProgress takes a value in that
 * range, stores it and displays it converted to 0..100. Dragging converts the bar position back to
 * a value through setProgress, and the stored value goes to the listener only when the drag ends.
 */
package ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.dalvevel.cloudbrushcore.R;

public class PercentProgressDialog extends BaseDialog2 {

    public AppCompatSeekBar seekBar;
    public AppCompatTextView titleView;
    public AppCompatTextView valueView;

    public String title;
    public int progress;
    public ProgressListener listener;

    public int min = 0;
    public int max = 100;

    public PercentProgressDialog(Context context) {
        super(context);
    }

    public static int valueFromProgress(PercentProgressDialog dialog, int progress) {
        return dialog.progressToValue(progress);
    }

    @Override
    public int getDefaultId() {
        return 0;
    }

    @Override
    public Object createContent() {
        return R.layout._view_percent_progress_dialog;
    }

    @Override
    public void bindContent(View view) {
        titleView = view.findViewById(R.id.tv_title);
        valueView = view.findViewById(R.id.tv_value);
        seekBar = view.findViewById(R.id.sb_progress);

        // This runs from the BaseDialog2 constructor before this class's field initializers, so
        // title, progress, min and max still hold Java defaults here. Values set afterwards reach
        // the views through the setters.
        setTitle(title);
        setProgress(progress);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setProgress(valueFromProgress(PercentProgressDialog.this, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyProgressChanged();
            }
        });
    }

    public final int valueToProgress(int value) {
        // Rounds half up: with min 10 and max 30, value 17 gives 7 / 20 * 100 + 0.5 = 35.5,
        // truncated to 35.
        return (int) ((float) (value - min) / (float) (max - min) * 100 + 0.5F);
    }

    public final int progressToValue(int progress) {
        // With min 10 and max 30, progress 33 gives 0.33 * 20 + 10 = 16.6, rounded to 17.
        // Converting 17 back gives 35, so a round trip need not return the same position.
        return Math.round((float) progress / 100 * (max - min) + min);
    }

    public void setMax(int max) {
        // The views keep the old percentage until setProgress runs again.
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @SuppressLint("SetTextI18n")
    public void setProgress(int progress) {
        this.progress = progress;

        int currProgress = valueToProgress(progress);
        if (valueView != null) {
            valueView.setText(currProgress + "%");
        }

        if (seekBar != null) {
            seekBar.setProgress(currProgress);
        }
    }

    public void notifyProgressChanged() {
        if (listener != null) {
            // Reports the stored value in min..max, not the 0..100 bar position.
            listener.onValueSelected(this.progress);
        }
    }

    public interface ProgressListener {
        void onValueSelected(int progress);
    }

}
