/*
 * Selector panel that lets the user pick a grid type, a colour and an alpha, and reports them
 * through two callbacks. Type changes go straight to typeListener; colour and alpha changes are
 * merged into one ARGB value for colorListener. bindSubViews wires the three child widgets from
 * layout_mige_type_selector and sets their starting values to the class defaults. Both listeners
 * should be set before the user can touch those widgets, because the notify methods invoke them
 * directly.
 */
package com.seldalia.cloudbrush3.gtie.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.gtie.view.WordConfig.WordAlpha;
import com.seldalia.cloudbrush3.gtie.view.WordConfig.WordColor;
import com.seldalia.cloudbrush3.gtie.view.WordConfig.WordMige;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callback.Callback;

import widget.SelectorView;

import java.util.ArrayList;
import java.util.List;

public class MiGeTypeSelector extends SelectorView {

    public static final int DEFAULT_COLOR = Color.BLACK;
    public static final int DEFAULT_ALPHA = 64;
    public static final int DEFAULT_TYPE = 1;

    /**
     * Stored as the full ARGB value of a colour item, but only its lower 24 bits reach the result;
     * alpha supplies the top byte.
     */
    @ColorInt
    public int color = DEFAULT_COLOR;
    /**
     * Shifted into the top byte of the colour, so meaningful values are 0 to 255.
     */
    public int alpha = DEFAULT_ALPHA;

    public List<WordColor.ColorItem> colorModels;
    public List<WordMige.TypeItem> migeModels;

    public Callback<Integer> colorListener;
    public Callback<Integer> typeListener;

    public MiGeTypeSelector(Context context) {
        super(context);
    }

    public MiGeTypeSelector(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MiGeTypeSelector(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Object getLayout() {
        return R.layout.layout_mige_type_selector;
    }

    @Override
    public int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void bindSubViews(View root) {

        WordMige wordMige = root.findViewById(R.id.wmt);

        wordMige.setSelectedType(DEFAULT_TYPE);
        wordMige.setTypes(getMigeModels(), this::notifyTypeChanged);

        WordColor wordColor = root.findViewById(R.id.wcl);

        wordColor.setSelectedColor(DEFAULT_COLOR);
        wordColor.setColors(getColorModels(), this::updateColor);

        WordAlpha wordAlpha = root.findViewById(R.id.wa);

        wordAlpha.setValue(DEFAULT_ALPHA);
        wordAlpha.setOnValueChangeListener(this::updateAlpha);
    }

    /**
     * Built once on first use and then reused, so every bindSubViews call hands the widget the
     * same item objects.
     */
    private List<WordColor.ColorItem> getColorModels() {

        if (colorModels == null) {

            colorModels = new ArrayList<>();
            colorModels.add(new WordColor.ColorItem(Color.BLACK));
            colorModels.add(new WordColor.ColorItem(0xffaa0000));
            colorModels.add(new WordColor.ColorItem(0xff00aa00));
        }

        return colorModels;
    }

    public List<WordMige.TypeItem> getMigeModels() {

        if (migeModels == null) {

            migeModels = new ArrayList<>();
            migeModels.add(new WordMige.TypeItem(1));
            migeModels.add(new WordMige.TypeItem(2));
            migeModels.add(new WordMige.TypeItem(3));
            migeModels.add(new WordMige.TypeItem(4));
        }

        return migeModels;
    }

    @ColorInt
    public int getCurrentColor() {

        // << binds tighter than &, which binds tighter than |, so this is (alpha << 24) | (color &
        // 0xffffff). For black, 0xff000000, with alpha 64 the result is 0x40000000.
        return alpha << 24 | color & 0xffffff;
    }

    public final void updateAlpha(int newAlpha) {

        // Unchanged values return early, so the colour listener fires only on a real change;
        // updateColor follows the same rule.
        if (newAlpha == alpha) {
            return;
        }

        alpha = newAlpha;

        notifyColorChanged();
    }

    public final void notifyColorChanged() {

        colorListener.invoke(getCurrentColor());
    }

    public final void notifyTypeChanged(int type) {

        typeListener.invoke(type);
    }

    public final void updateColor(@ColorInt int newColor) {

        if (newColor == color) {
            return;
        }

        color = newColor;

        notifyColorChanged();
    }

    public void setOnChangeColorListener(Callback<Integer> colorListener) {

        this.colorListener = colorListener;
    }

    public void setOnChangeTypeListener(Callback<Integer> typeListener) {

        this.typeListener = typeListener;
    }

    public static int getDefaultLimit() {

        return 1073741824;
    }
}
