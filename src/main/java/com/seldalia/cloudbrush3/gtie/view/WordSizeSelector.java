/*
 * Row of seven size buttons backed by the SIZES table, with one highlighted at a time. Button i
 * maps to SIZES[i]. A click sets the selected index, restyles every button and passes the matching
 * SizeSpec to the change listener. The initial selection, index 2, is styled in the constructor
 * before any listener can be set, so it is not reported.
 */
package com.seldalia.cloudbrush3.gtie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ResourceUtils;

import com.blankj.utilcode.util.ArrayUtils;
import com.coorchice.library.SuperTextView;
import com.seldalia.cloudbrush3.R;

import callback.Callback;

import grid.GridConfig.SizeSpec;

public class WordSizeSelector extends FrameLayout {

  /**
   * Order must match the sizeButtons slots in the constructor, since a button's array index picks
   * its entry here.
   */
  public static final SizeSpec[] SIZES = {
      new SizeSpec(10, 20, 14),
      new SizeSpec(12, 17, 12),
      new SizeSpec(15, 14, 10),
      new SizeSpec(25, 10, 7),
      new SizeSpec(45, 5, 4),
      new SizeSpec(75, 3, 2),
      new SizeSpec(90, 3, 2),
  };

  public final SuperTextView[] sizeButtons;
  public int selectedIndex = 2;
  public Callback<SizeSpec> changeListener;

  public WordSizeSelector(@NonNull Context context) {
    this(context, null);
  }

  public WordSizeSelector(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    View view = LayoutInflater.from(context).inflate(R.layout.word_size_selector, this, false);
    // The inflated layout must be added before findViewById, which searches this view's children.
    addView(view);

    sizeButtons = new SuperTextView[SIZES.length];
    // Slots follow the SIZES order, not the numbers in the resource ids.
    sizeButtons[0] = findViewById(R.id.word_size_10);
    sizeButtons[1] = findViewById(R.id.word_size_20);
    sizeButtons[2] = findViewById(R.id.word_size_40);
    sizeButtons[3] = findViewById(R.id.word_size_30);
    sizeButtons[4] = findViewById(R.id.word_size_50);
    sizeButtons[5] = findViewById(R.id.word_size_60);
    sizeButtons[6] = findViewById(R.id.word_size_70);

    // forAllDo passes each element with its index, which bindButton captures for the click
    // handler.
    ArrayUtils.forAllDo(sizeButtons, this::bindButton);

    refreshSelection();
  }

  public final void bindButton(int index, SuperTextView sizeButton) {
    sizeButton.setOnClickListener(v -> onSizeClicked(index, v));
  }

  public final void onSizeClicked(int index, View sizeButton) {
    setSelectedIndex(index);
  }

  public final void refreshSelection() {
    resetButtons();
    // Every button is reset first, so exactly one stays highlighted.
    styleButton(sizeButtons[selectedIndex], true);
  }

  public final void resetButtons() {
    for (SuperTextView sizeButton : sizeButtons) {
      styleButton(sizeButton, false);
    }
  }

  public final void styleButton(SuperTextView sizeButton, boolean active) {
    // The active button gets the theme color resource and black text, the others the stroke color
    // resource and white text.
    sizeButton.w0(ResourceUtils.getColor2(active ? R.color.theme : R.color.stroke));
    sizeButton.setTextColor(active ? 0xFF000000 : 0xFFFFFFFF);
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public void setSelectedIndex(int selectedIndex) {
    // No range or equality check: an index outside 0..6 throws in refreshSelection, and
    // reselecting the current index still notifies the listener.
    this.selectedIndex = selectedIndex;
    refreshSelection();

    if (changeListener != null) {
      changeListener.invoke(SIZES[this.selectedIndex]);
    }
  }

  public void setOnChangeListener(Callback<SizeSpec> changeListener) {
    this.changeListener = changeListener;
  }
}
