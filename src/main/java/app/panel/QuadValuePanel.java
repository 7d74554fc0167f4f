/*
 * Holds four side values and edits them two at a time through a DualWheelPanel. The first tab
 * loads values[0] and values[2] into the wheels in left/right mode, and the second loads values[1]
 * and values[3] in up/down mode. Each wheel change is written back according to the dual panel's
 * mode, shown in the four labels and passed on to valueListener.
 */
package app.panel;

import ui.dialog.BaseDialog2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.seldalia.cloudbrush3.R;

public class QuadValuePanel extends BaseDialog2 {
    /**
     * getValues returns this array itself, so callers share the panel's state and can change it.
     */
    public final int[] values = new int[4];
    public OnQuadValuesChangedListener valueListener;
    public DualWheelPanel dualPanel;
    public AppCompatTextView firstLabel, secondLabel;
    public AppCompatTextView thirdLabel, fourthLabel;

    public interface OnQuadValuesChangedListener {
        void onValuesChanged(int a, int b, int c, int d);
    }

    public QuadValuePanel(Context context) {
        super(context);
    }

    @Override
    public int getPanelType() {
        return 0;
    }

    @Override
    public Object getLayoutId() {
        return R.layout.layout_edit_5;
    }

    @Override
    public void bindContent(View panelView) {
        firstLabel = panelView.findViewById(R.id.tv_panel_hint);
        secondLabel = panelView.findViewById(R.id.tv_panel_hint2);
        thirdLabel = panelView.findViewById(R.id.tv_panel_hint3);
        fourthLabel = panelView.findViewById(R.id.tv_panel_hint4);
        panelView.findViewById(R.id.layout_tab_1).setOnClickListener(this::onFirstTabClick);
        panelView.findViewById(R.id.layout_tab_2).setOnClickListener(this::onSecondTabClick);
        setupDualPanel();
    }

    public int[] getValues() {
        return values;
    }

    public final void setupDualPanel() {
        // A new DualWheelPanel is created each time bindContent runs.
        dualPanel = new DualWheelPanel(context);
        dualPanel.setListener(this::onDualValuesChanged);
    }

    // Values are stored as {left, top, right, bottom}.
    public final void onDualValuesChanged(int a, int b) {
        // Example: in up/down mode a wheel pair (10, 20) sets values[1]=10 and values[3]=20, while
        // values[0] and values[2] keep their old numbers.
        if (dualPanel.getMode() == 1) {
            values[1] = a;
            values[3] = b;
        } else {
            values[0] = a;
            values[2] = b;
        }
        applyValues(values);
        if (valueListener != null) {
            valueListener.onValuesChanged(values[0], values[1], values[2], values[3]);
        }
    }

    public final void onFirstTabClick(View view) {
        // The stored pair is loaded before the mode call shows the dual panel.
        dualPanel.setValues(values[0], values[2]);
        dualPanel.setLeftRightMode();
    }

    public final void onSecondTabClick(View view) {
        dualPanel.setValues(values[1], values[3]);
        dualPanel.setUpDownMode();
    }

    public void setListener(OnQuadValuesChangedListener listener) {
        valueListener = listener;
    }

    @SuppressLint("SetTextI18n")
    public void setValues(int a, int b, int c, int d) {
        values[0] = a;
        values[1] = b;
        values[2] = c;
        values[3] = d;
        // Labels are filled in the order a, c, b, d. The first and second labels show values[0]
        // and values[2], and the third and fourth show values[1] and values[3], matching the two
        // tabs.
        firstLabel.setText(a + "");
        secondLabel.setText(c + "");
        thirdLabel.setText(b + "");
        fourthLabel.setText(d + "");
    }

    /** Back to 0 on all four sides. */
    public void reset() {
        values[0] = values[1] = values[2] = values[3] = 0;
        // Labels exist only after bindContent; before that only the array is cleared.
        if (firstLabel != null) {
            setValues(0, 0, 0, 0);
        }
    }

    public void applyValues(int[] values) {
        setValues(values[0], values[1], values[2], values[3]);
    }
}
