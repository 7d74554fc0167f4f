/*
 * Measures its height from its width at a set width-to-height ratio. When the ratio is set and the
 * parent gives a width, both sizes are forced to EXACTLY before normal FrameLayout measuring runs.
 */
package com.dalvevel.cloudbrushcore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A FrameLayout whose height follows its width at a given width/height ratio (0 = no ratio, the
 * normal measure).
 */
public class AspectRatioView extends FrameLayout {

    private float ratio;

    public AspectRatioView(@NonNull Context context) {
        super(context);
    }

    public AspectRatioView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Width divided by height; 0 or less turns the ratio off. */
    public void setRatio(float ratio) {
        // Setting the same ratio again does not ask for a new layout.
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width the spec's size has no meaning, so measuring falls back to the
        // normal FrameLayout rules.
        if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 300 with a ratio of 1.5 gives 300 / 1.5 = 200 for the height.
            // Rounding keeps the error under one pixel.
            int height = Math.round(width / ratio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
