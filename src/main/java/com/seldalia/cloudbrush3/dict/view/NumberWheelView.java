/*
 * A dialog holding one non-cyclic wheel of the numbers 1 to count. setup uses the wheel found by
 * bindContent, so the content must be bound first. After that, each selection on the wheel reports
 * the zero-based index to the listener, and callers add one to get the number.
 */
package com.seldalia.cloudbrush3.dict.view;

import ui.dialog.BaseDialog2;

import android.content.Context;
import android.view.View;

import com.contrarywind.view.WheelView;
import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;
import java.util.List;

import com.contrarywind.listener.OnItemSelectedListener;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

public class NumberWheelView extends BaseDialog2 implements OnItemSelectedListener {
    public interface ValueSelectListener {
        void onValueSelected(int value);
    }

    public WheelView wheelView;
    public int count;
    public ValueSelectListener listener;
    public final static int CENTER_TEXT_COLOR = 0xFFFFFFFF;
    public final static int DIVIDER_COLOR = 0x99999999;

    public NumberWheelView(Context context) {
        super(context);
    }

    @Override
    public int getDefaultId() {
        return 0;
    }

    @Override
    public Object createContent() {
        return R.layout.number_wheel_view;
    }

    @Override
    public void bindContent(View layout) {
        wheelView = layout.findViewById(R.id.wheel_view);
        wheelView.setCyclic(false);

        wheelView.setIsOptions(true);
        //中间文字颜色
        wheelView.setTextColorCenter(CENTER_TEXT_COLOR);
        //分割线颜色
        wheelView.setDividerColor(DIVIDER_COLOR);
        wheelView.setOnItemSelectedListener(this);
    }

    public int[] getCurrentItems() {
        return new int[]{
                this.wheelView.getCurrentItem()
        };
    }


    public void setup(final int count, ValueSelectListener listener) {
        this.count = count;
        List<Integer> ones = new ArrayList<>();
        for (int i = 1; i <= count; ++i) {
            ones.add(i);
        }
        wheelView.setAdapter(new ArrayWheelAdapter<>(ones));
        // Starts on index 4, which shows the number 5.
        wheelView.setCurrentItem(4);
        this.listener = listener;
    }

    public void setClampedIndex(int index) {
        // Only the upper end is limited: with count 10, index 12 becomes 9 (the number 10), while
        // a negative index is passed through unchanged.
        wheelView.setCurrentItem(index > this.count - 1 ? this.count - 1 : index);
    }

    public void setSelectedIndex(int index) {
        if (wheelView != null) {
            // Takes a one-based number, unlike setClampedIndex; for example, 3 selects index 2.
            // Does nothing before the content is bound.
            wheelView.setCurrentItem(index - 1);
        }
    }

    public void setValueSelectListener(ValueSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Ignores the index argument and reads the current item from the wheel instead.
     */
    @Override
    public void onItemSelected(int index) {
        if (this.listener != null) {
            final int[] items = getCurrentItems();
            this.listener.onValueSelected(items[0]);
        }
    }
}
