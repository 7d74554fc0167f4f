/*
 * Panel for choosing how words are drawn. Two type buttons report type 1 or 2, and a color picker
 * plus an alpha selector feed one combined ARGB color. initView wires the controls in the inflated
 * view and seeds them with the default values. A color or alpha change is stored only when it
 * differs from the current value; getCurrentColor then merges the two and the result goes to the
 * color listener. Both listeners must be set before the user touches the controls, because they
 * are invoked without a null check.
 */
package com.seldalia.cloudbrush3.gtie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.gtie.view.WordConfig.WordAlpha;
import com.seldalia.cloudbrush3.gtie.view.WordConfig.WordColor;
import com.seldalia.cloudbrush3.gtie.view.WordConfig.WordColor.ColorItem;

import callback.Callback;

import widget.SelectorView;

import java.util.ArrayList;
import java.util.List;

public class WordTypeSelector extends SelectorView {

  public static final int TYPE_FIRST = 1;
  public static final int DEFAULT_COLOR = 0xFF000000;
  public static final int DEFAULT_ALPHA = 64;

  public Callback<Integer> typeListener;
  public Callback<Integer> colorListener;
  public List<ColorItem> colorModels;

  /**
   * Kept separate from alpha; getCurrentColor uses only its low 24 bits.
   */
  @ColorInt public int colorRgb = DEFAULT_COLOR;
  public int alpha = DEFAULT_ALPHA;

  public WordTypeSelector(Context context) {
    super(context);
  }

  public WordTypeSelector(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public WordTypeSelector(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public Object getLayout() {
    return R.layout.word_type_selector;
  }

  @Override
  public void initView(View view) {
    findViewById(R.id.type_text).setOnClickListener(this::onTextTypeClick);
    findViewById(R.id.type_other).setOnClickListener(this::onOtherTypeClick);

    WordColor colorSelector = view.findViewById(R.id.color_picker);
    // The controls start at the same values as the fields, so nothing is reported until the user
    // picks a different value.
    colorSelector.setSelectedColor(DEFAULT_COLOR);
    colorSelector.setColors(getColorModels(), this::setColor);

    WordAlpha alphaSelector = view.findViewById(R.id.alpha_selector);
    alphaSelector.setValue(DEFAULT_ALPHA);
    alphaSelector.setOnValueChangeListener(this::setAlpha);
  }

  public final void onTextTypeClick(View textTypeView) {
    notifyTypeChanged(TYPE_FIRST);
  }

  public final void onOtherTypeClick(View textTypeView) {
    // Type 2, one past TYPE_FIRST.
    notifyTypeChanged(TYPE_FIRST + 1);
  }

  @Override public int getBackgroundColor() {
    return 0;
  }

  public static int getMaxValue() {
    return 1_073_741_824;
  }

  private void notifyTypeChanged(int newType) {
    typeListener.invoke(newType);
  }

  private void setColor(@ColorInt int color) {
    // An unchanged color is ignored, so picking the same swatch again does not notify.
    if (color == colorRgb) return;

    colorRgb = color;

    notifyColorChanged();
  }

  private void setAlpha(int alpha) {
    if (alpha == this.alpha) return;

    this.alpha = alpha;

    notifyColorChanged();
  }

  private void notifyColorChanged() {
    colorListener.invoke(getCurrentColor());
  }

  /**
   * Built once on first use with three opaque colors, then reused.
   */
  private List<ColorItem> getColorModels() {
    if (colorModels == null) {
      colorModels = new ArrayList<>();
      colorModels.add(new ColorItem(0xFF000000));
      colorModels.add(new ColorItem(0xFFAA0000));
      colorModels.add(new ColorItem(0xFF00AA00));
    }
    return colorModels;
  }

  @ColorInt public int getCurrentColor() {
    // Shifts bind tighter than & and |, so this is (rgb & 0xFFFFFF) | (alpha << 24): rgb
    // 0xFFAA0000 with alpha 64 (0x40) gives 0x40AA0000.
    return colorRgb & 0x00_FF_FF_FF | alpha << 24;
  }

  public void setOnChangeColorListener(Callback<Integer> colorListener) {
    this.colorListener = colorListener;
  }

  public void setOnChangeTypeListener(Callback<Integer> typeListener) {
    this.typeListener = typeListener;
  }
}
