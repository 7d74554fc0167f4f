/*
 * Dialog with two non-cyclic wheels that each list the integers 0 to 100, used to pick a pair of
 * values. Because entry i holds i, a wheel's current index is its value in both getValues and
 * setValues. setLeftRightMode and setUpDownMode record the mode, relabel the two wheels and show
 * the dialog. A change on either wheel reports both current values to valueListener, and
 * QuadValuePanel reads getMode inside that callback to decide which pair the values belong to.
 */
package app.panel;

import ui.dialog.BaseDialog2;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.contrarywind.view.WheelView;
import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;
import java.util.List;

import com.contrarywind.listener.OnItemSelectedListener;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

public class DualWheelPanel extends BaseDialog2 implements OnItemSelectedListener {
    public static final int MODE_LEFT_RIGHT = 0;
    public static final int MODE_UP_DOWN = 1;
    /**
     * Count of wheel entries, so the highest selectable value is 100.
     */
    public static final int MAX_VALUE = 101;
    public static final int DIVIDER_COLOR = -1717986919;
    /**
     * -1 is opaque white as a packed ARGB int.
     */
    public static final int TEXT_COLOR_CENTER = -1;
    public int mode = 0;
    public WheelView firstWheel, secondWheel;
    public AppCompatTextView firstLabel, secondLabel;
    public OnDualValuesChangedListener valueListener;

    public interface OnDualValuesChangedListener {
        void onValuesChanged(int a, int b);
    }

    public DualWheelPanel(Context context) {
        super(context);
    }

    @Override
    public Object getLayoutId() {
        return R.layout.layout_wheel_dual_values;
    }

    @Override
    public void bindContent(View panelView) {
        firstLabel = panelView.findViewById(R.id.tv_panel_hint);
        secondLabel = panelView.findViewById(R.id.tv_panel_hint2);
        firstWheel = panelView.findViewById(R.id.wheel_view_one);
        secondWheel = panelView.findViewById(R.id.wheel_view_two);
        firstWheel.setCyclic(false);
        firstWheel.setIsOptions(true);
        secondWheel.setCyclic(false);
        secondWheel.setIsOptions(true);
        firstWheel.setTextColorCenter(TEXT_COLOR_CENTER);
        secondWheel.setTextColorCenter(TEXT_COLOR_CENTER);
        firstWheel.setDividerColor(DIVIDER_COLOR);
        secondWheel.setDividerColor(DIVIDER_COLOR);
        populateWheels();
    }

    public int[] getValues() {
        return new int[]{firstWheel.getCurrentItem(), secondWheel.getCurrentItem()};
    }

    public int getMode() {
        return mode;
    }

    public final void populateWheels() {
        List<Integer> values = new ArrayList<>();
        // One list instance backs both adapters, and each wheel's initial index is set before the
        // listener is attached.
        for (int i = 0; i < 101; i++) {
            values.add(i);
        }
        firstWheel.setAdapter(new ArrayWheelAdapter<>(values));
        firstWheel.setCurrentItem(0);
        firstWheel.setOnItemSelectedListener(this);
        secondWheel.setAdapter(new ArrayWheelAdapter<>(values));
        secondWheel.setCurrentItem(0);
        secondWheel.setOnItemSelectedListener(this);
    }

    public void setValues(int a, int b) {
        // Values above 100 are capped at 100. No lower bound is applied.
        if (a > MAX_VALUE - 1) a = MAX_VALUE - 1;
        if (b > MAX_VALUE - 1) b = MAX_VALUE - 1;
        // For example, setValues(150, 30) selects 100 and 30.
        firstWheel.setCurrentItem(a);
        secondWheel.setCurrentItem(b);
    }

    public void setListener(OnDualValuesChangedListener listener) {
        valueListener = listener;
    }

    public void setLeftRightMode() {
        // mode is set before the dialog shows, so callbacks fired while it is open see the right
        // pair.
        mode = 0;
        firstLabel.setText("左");
        secondLabel.setText("右");
        super.show();
    }

    public void setUpDownMode() {
        mode = 1;
        firstLabel.setText("上");
        secondLabel.setText("下");
        super.show();
    }

    @Override
    public void onItemSelected(int position) {
        // The position argument is ignored; both wheels are read so the listener always gets the
        // complete pair.
        if (valueListener != null) {
            int[] values = getValues();
            valueListener.onValuesChanged(values[0], values[1]);
        }
    }

    // A plain show opens the panel in left/right mode.
    @Override
    public void show() {
        setLeftRightMode();
    }
}
