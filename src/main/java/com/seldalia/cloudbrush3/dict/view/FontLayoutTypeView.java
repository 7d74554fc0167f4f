/*
 * Lets the user choose a writing layout from two switches, horizontal or vertical and row-based or
 * column-based, plus a count per line from a number wheel. The four buttons feed onTypeChanged,
 * which updates the two flags and folds them into a layoutType from 0 to 3. It then restyles the
 * buttons and notifies typeSelectListener. setup must run before the count button works, since it
 * creates the wheel and finds numberButton. setValueWithConfig restores a saved model and reports
 * it with false, while user actions report true.
 */
package com.seldalia.cloudbrush3.dict.view;

import app.util.ResourceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.FontColLayoutModel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callback.BiCallback;

/**
 * @brief 书写排版类型View
 */
public class FontLayoutTypeView extends FrameLayout {


    public final AppCompatButton rowHorizontalButton;
    public boolean isHorizontal = true;
    public boolean isRowBased = true;
    public final AppCompatButton colVerticalButton;
    public final AppCompatButton rowFixedButton;
    public final AppCompatButton colFixedButton;
    public final static String HORIZONTAL_LABEL = "横排";
    public final static String VERTICAL_LABEL = "竖排";
    public final AppCompatTextView label;
    public AppCompatButton numberButton;
    public BiCallback<Integer, Boolean> typeSelectListener;
    /**
     * 0 is horizontal and row-based, 1 is horizontal and column-based, 2 is vertical and
     * row-based, and 3 is vertical and column-based.
     */
    public int layoutType = 0;
    public final Context context;
    public NumberWheelView wheelAdapter;
    public BiCallback<Integer, Boolean> mainAxisListener;
    /**
     * Once the row or column button has been pressed, switching direction no longer changes
     * isRowBased.
     */
    public boolean userChoseAxis = false;

    public FontLayoutTypeView(@NonNull Context context) {
        this(context, null);
    }

    public FontLayoutTypeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        final View layout = LayoutInflater.from(context).inflate(R.layout.hanzi_layout_type, this, false);
        addView(layout);
        rowHorizontalButton = layout.findViewById(R.id.rowHorizontalButton);
        rowHorizontalButton.setOnClickListener(this::onRowHorizontalClick);
        colVerticalButton = layout.findViewById(R.id.colVerticalButton);
        colVerticalButton.setOnClickListener(this::onColVerticalClick);
        rowFixedButton = layout.findViewById(R.id.rowFixedButton);
        rowFixedButton.setOnClickListener(this::onRowFixedClick);
        colFixedButton = layout.findViewById(R.id.colFixedButton);
        colFixedButton.setOnClickListener(this::onColFixedClick);
        label = layout.findViewById(R.id.sizeLabel);
    }

    /**
     * Derives both flags back from the code, so any value outside 0 to 3 gives vertical and
     * column-based. The label text follows the direction.
     */
    private void setCurrentType(int layoutType) {
        this.layoutType = layoutType;
        isHorizontal = layoutType == 0 || layoutType == 1;
        isRowBased = layoutType == 0 || layoutType == 2;
        styleButton(rowFixedButton, isRowBased);
        styleButton(colFixedButton, !isRowBased);

        styleButton(rowHorizontalButton, isHorizontal);
        styleButton(colVerticalButton, !isHorizontal);
        label.setText(isHorizontal ? "每行字数:" : "每列字数:");
    }

    public final int computeLayoutType() {
        if (isHorizontal) {
            return isRowBased ? 0 : 1;
        } else {
            return isRowBased ? 2 : 3;
        }
    }

    public String getCurrentLayoutName() {
        return isHorizontal ? HORIZONTAL_LABEL : VERTICAL_LABEL;
    }

    @SuppressLint("SetTextI18n")
    public void setup(final int count, final BiCallback<Integer, Boolean> listener) {
        wheelAdapter = new NumberWheelView(context);
        this.mainAxisListener = listener;
        // The wheel reports a zero-based index, so one is added to get the count; for example,
        // index 4 gives 5. The listener receives true, marking a user change.
        wheelAdapter.setup(count, value -> {
            int ret = value + 1;
            listener.invoke(ret, true);
            numberButton.setText(ret + "");
        });
        numberButton = findViewById(R.id.numberButton);
        numberButton.setOnClickListener(this::onNumberClick);
    }

    public final void onNumberClick(View view) {
        wheelAdapter.show();
    }

    public final void onRowHorizontalClick(View view) {
        onTypeChanged(view.getId());
    }

    public final void onColVerticalClick(View view) {
        onTypeChanged(view.getId());
    }

    public final void onRowFixedClick(View view) {
        onTypeChanged(view.getId());
    }

    public final void onColFixedClick(View view) {
        onTypeChanged(view.getId());
    }

    public final void onTypeChanged(int id) {
        switch (id) {
            // Until the user picks an axis explicitly, choosing a direction also sets the matching
            // axis: horizontal goes with row-based, vertical with column-based. Example: on a
            // fresh view, tapping vertical sets both flags to false, giving layoutType 3.
            case R.id.rowHorizontalButton:
                isHorizontal = true;
                if (!userChoseAxis) {
                    isRowBased = true;
                }
                break;
            case R.id.rowFixedButton:
                isRowBased = true;
                userChoseAxis = true;
                break;
            case R.id.colFixedButton:
                isRowBased = false;
                userChoseAxis = true;
                break;
            case R.id.colVerticalButton:
                isHorizontal = false;
                if (!userChoseAxis) {
                    isRowBased = false;
                }
                break;
        }
        // Restyles and notifies on every click, even when the flags are unchanged.
        setCurrentType(computeLayoutType());
        notifyTypeChanged(true);
    }

    public final void styleButton(AppCompatButton button, boolean isSelected) {
        button.setSelected(isSelected);
        button.setTextColor(ResourceUtils.getColor(isSelected ? R.color.textColor_ff : R.color.altTextColor_a6));
    }

    public void notifyTypeChanged(boolean isDC) {
        if (typeSelectListener != null) {
            typeSelectListener.invoke(layoutType, isDC);
        }
    }

    @SuppressLint("SetTextI18n")
    public void setMainAxisNum(int numOfMainAxis) {
        // Does nothing before setup. Otherwise the wheel index is the count minus one, limited to
        // the wheel's last item.
        if (wheelAdapter != null) {
            numberButton.setText(numOfMainAxis + "");
            wheelAdapter.setClampedIndex(numOfMainAxis - 1);
        }
    }


    public void setTypeSelectListener(BiCallback<Integer, Boolean> typeSelectListener) {
        this.typeSelectListener = typeSelectListener;
    }


    /**
     * Leaves userChoseAxis untouched, so after a restore the next direction tap can still reset
     * the axis.
     */
    public void setValueWithConfig(FontColLayoutModel value) {
        if (value == null)
            return;
        setCurrentType(value.layoutType);
        // false marks this as a restore rather than a user change, and the same applies to the
        // main-axis listener below.
        notifyTypeChanged(false);
        setMainAxisNum(value.numOfMainAxis);
        if (mainAxisListener != null) {
            mainAxisListener.invoke(value.numOfMainAxis, false);
        }
    }
}
