/*
 * Horizontal tab view built in code: a 16sp title followed by a 10sp white count badge on a
 * rounded accent background. setNum stores the count and shows the badge only for positive values,
 * capping its text at "999+". setSelected passes the state to the base view and then restyles the
 * title through applySelection. The constructor hides the badge and applies the unselected style,
 * so a new view shows a grey, normal-weight title and no badge.
 */
package view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab view: a title with a small count badge beside it (e.g. "楷 24"). The badge is hidden when the
 * count is 0. Selected tabs draw their title bold and in the accent colour.
 */
public class CountTitleView extends LinearLayout {
    public static final int COLOR_NORMAL = 0xFF999999;
    /**
     * The same accent colour is used for the selected title and the badge background.
     */
    public static final int COLOR_SELECTED = 0xFFDC0E00;

    public final TextView titleView;
    public final TextView numView;
    public int num = 0;

    public CountTitleView(Context context) {
        this(context, null);
    }

    public CountTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        numView = new TextView(context);
        numView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        numView.setTextColor(Color.WHITE);
        numView.setGravity(Gravity.CENTER);
        // The 4dp horizontal badge padding is converted to pixels with the display density, so at
        // density 2 it is 8px.
        int pad = Math.round(4 * density);
        numView.setPadding(pad, 0, pad, 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(COLOR_SELECTED);
        badge.setCornerRadius(8 * density);
        numView.setBackground(badge);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Math.round(2 * density);
        // Top gravity lines the badge up with the top of the title rather than its centre.
        lp.gravity = Gravity.TOP;
        addView(numView, lp);
        numView.setVisibility(View.GONE);
        // Gives the title its unselected colour and weight before any setSelected call.
        applySelection(false);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setNum(int num) {
        this.num = num;
        // Counts above 999 read "999+", so 1500 shows "999+" while 999 shows "999"; the num field
        // keeps the real value.
        numView.setText(num > 999 ? "999+" : String.valueOf(num));
        // Zero and negative counts hide the badge with GONE, so it takes no space beside the
        // title.
        numView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    public int getNum() {
        return num;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        applySelection(selected);
    }

    private void applySelection(boolean selected) {
        // Guards against a setSelected call that arrives before the constructor has created
        // titleView, when there is nothing to style yet.
        if (titleView == null) {
            return;
        }
        titleView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        titleView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }
}
