/*
 * Dialog with four non-cyclic wheels, each listing the integers 0 to 100, for picking four values
 * at once. bindContent styles the wheels alike and then fills them through setupAdapters, which
 * also registers this object as every wheel's selection listener. Any wheel change reports all
 * four current indices to valueListener, and since entry i holds i, an index is the value.
 */
package app.panel;

import ui.dialog.BaseDialog2;

import android.content.Context;
import android.view.View;

import com.contrarywind.view.WheelView;
import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;
import java.util.List;

import com.contrarywind.listener.OnItemSelectedListener;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

public class QuadWheelPanel extends BaseDialog2 implements OnItemSelectedListener {
    public static final int MAX_VALUE = 101;
    public static final int DIVIDER_COLOR = -1717986919;
    public static final int TEXT_COLOR_CENTER = -1;
    public WheelView firstWheel, secondWheel;
    public WheelView thirdWheel, fourthWheel;
    public OnValuesChangedListener valueListener;

    public interface OnValuesChangedListener {
        void onValuesChanged(int a, int b, int c, int d);
    }

    public QuadWheelPanel(Context context) {
        super(context);
    }

    @Override
    public Object getLayoutId() {
        return R.layout.layout_wheel_quad_values;
    }

    @Override
    public void bindContent(View panelView) {
        firstWheel = panelView.findViewById(R.id.wheel_view_one);
        secondWheel = panelView.findViewById(R.id.wheel_view_two);
        thirdWheel = panelView.findViewById(R.id.wheel_view_three);
        fourthWheel = panelView.findViewById(R.id.wheel_view_four);
        // Non-cyclic, so scrolling stops at 0 and at 100 instead of wrapping.
        firstWheel.setCyclic(false);
        firstWheel.setIsOptions(true);
        secondWheel.setCyclic(false);
        secondWheel.setIsOptions(true);
        thirdWheel.setCyclic(false);
        thirdWheel.setIsOptions(true);
        fourthWheel.setCyclic(false);
        fourthWheel.setIsOptions(true);
        // TEXT_COLOR_CENTER is -1, which is opaque white as a packed ARGB int.
        firstWheel.setTextColorCenter(TEXT_COLOR_CENTER);
        secondWheel.setTextColorCenter(TEXT_COLOR_CENTER);
        thirdWheel.setTextColorCenter(TEXT_COLOR_CENTER);
        fourthWheel.setTextColorCenter(TEXT_COLOR_CENTER);
        firstWheel.setDividerColor(DIVIDER_COLOR);
        secondWheel.setDividerColor(DIVIDER_COLOR);
        thirdWheel.setDividerColor(DIVIDER_COLOR);
        fourthWheel.setDividerColor(DIVIDER_COLOR);
        setupAdapters();
    }

    public int[] getValues() {
        // Builds a new array on every call, in wheel order first to fourth.
        return new int[]{firstWheel.getCurrentItem(), secondWheel.getCurrentItem(), thirdWheel.getCurrentItem(), fourthWheel.getCurrentItem()};
    }

    public void setValues(int a, int b, int c, int d) {
        if (a > 101) a = 101;
        if (b > 101) b = 101;
        if (c > 101) c = 101;
        if (d > 101) d = 101;
        // Arguments are item indices; with entry i holding i, setValues(5, 0, 12, 3) selects 5, 0,
        // 12 and 3.
        firstWheel.setCurrentItem(a);
        secondWheel.setCurrentItem(b);
        thirdWheel.setCurrentItem(c);
        fourthWheel.setCurrentItem(d);
    }

    public void setListener(OnValuesChangedListener listener) {
        valueListener = listener;
    }

    private void setupAdapters() {
        // One list of 101 entries, 0 to 100, backs all four adapters.
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < 101; i++) {
            values.add(i);
        }
        firstWheel.setAdapter(new ArrayWheelAdapter<>(values));
        // Each wheel starts at index 0 before this object is attached as its listener.
        firstWheel.setCurrentItem(0);
        firstWheel.setOnItemSelectedListener(this);
        secondWheel.setAdapter(new ArrayWheelAdapter<>(values));
        secondWheel.setCurrentItem(0);
        secondWheel.setOnItemSelectedListener(this);
        thirdWheel.setAdapter(new ArrayWheelAdapter<>(values));
        thirdWheel.setCurrentItem(0);
        thirdWheel.setOnItemSelectedListener(this);
        fourthWheel.setAdapter(new ArrayWheelAdapter<>(values));
        fourthWheel.setCurrentItem(0);
        fourthWheel.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(int position) {
        // The position argument is not used; all four wheels are read, so the listener always
        // receives a full set even when only one wheel moved.
        if (valueListener != null) {
            int[] values = getValues();
            valueListener.onValuesChanged(values[0], values[1], values[2], values[3]);
        }
    }
}
