/*
 * Shows a horizontal, centred row of tappable text labels, one per IndicatorItem. A label is drawn
 * magenta when its type equals the adapter's selected type, and white otherwise. setData hands the
 * list to the inner TypeAdapter, and setSelectedType moves the highlight. A tap is resolved
 * through the adapter back to its IndicatorItem, which is passed with its position to the
 * OnItemClickListener when one is set.
 */
package com.seldalia.cloudbrush3.camera.view.seal;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ResourceUtils;
import app.util.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;

import java.util.List;

public class SealConfigIndicator extends FrameLayout {
  private Context context;
  private TypeAdapter adapter;
  private OnItemClickListener onClickItemListener;

  public SealConfigIndicator(@NonNull Context context) {
    this(context, null);
  }

  public SealConfigIndicator(
      @NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    setupViews();
  }

  private void setupViews() {
    RecyclerView recyclerView = new RecyclerView(context);
    LinearLayoutManager lm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    recyclerView.setLayoutManager(lm);
    // WRAP_CONTENT with CENTER gravity makes the row only as wide as its labels and places it in
    // the middle of the frame.
    FrameLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER;
    addView(recyclerView, lp);
    adapter = new TypeAdapter();
    recyclerView.setAdapter(adapter);
    // The lambda's own adapter parameter shadows the field, so onItemClick looks the item up
    // through this.adapter.
    adapter.w1((adapter, view, position) -> onItemClick(adapter, view, position));
  }

  private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    IndicatorItem item = this.adapter.getItem(position);
    // A null item ends the tap without calling the listener.
    if (item == null) {
      return;
    }
    // Copied to a local so the null check and the call use the same listener.
    final OnItemClickListener l = onClickItemListener;
    if (l != null) {
      l.onItemSelected(item, position);
    }
  }

  public static class IndicatorItem {
    private String title;
    private int type;

    public String getTitle() {
      return title;
    }

    public int getType() {
      return type;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public void setType(int type) {
      this.type = type;
    }

    public IndicatorItem(String title, int type) {
      this.title = title;
      this.type = type;
    }

    public IndicatorItem() {
    }
  }

  /**
   * Highlighting still follows the adapter's current selected type, so a new list needs no
   * separate reset.
   */
  public void setData(List<IndicatorItem> list) {
    adapter.setNewData(list);
  }

  public void setOnClickItemListener(OnItemClickListener onClickItemListener) {
    this.onClickItemListener = onClickItemListener;
  }

  public void setSelectedType(int type) {
    adapter.setSelectedType2(type);
  }

  public interface OnItemClickListener {
    void onItemSelected(IndicatorItem item, int index);
  }

  public static class TypeAdapter extends BaseQuickAdapter<IndicatorItem, BaseViewHolder> {
    /**
     * Starts at 0, so before any setSelectedType call the items whose type is 0 are highlighted.
     */
    private int selectedType = 0;
    private int padding;

    public TypeAdapter() {
      // A layout id of -1 routes item creation to the d0 override below, which builds a padded
      // text view in code.
      super(-1);
      padding = ScreenUtils.dp2px(12f);
    }

    @Override
    public void C(BaseViewHolder helper, IndicatorItem item) {
      AppCompatTextView tv_title = (AppCompatTextView) helper.itemView;
      tv_title.setText(item.getTitle());
      tv_title.setTextColor(selectedType == item.getType() ? ResourceUtils.getColor(R.color.magenta) : Color.WHITE);
    }

    /**
     * Setting the same type again returns early with no redraw. Otherwise every row is rebound,
     * because the rows that held the old highlight are not tracked. For example, going from 0 to 2
     * turns type-0 rows white and type-2 rows magenta.
     */
    public void setSelectedType2(int selectedType) {
      if (selectedType == this.selectedType) {
        return;
      }
      this.selectedType = selectedType;
      notifyDataSetChanged();
    }

    // A layout id of -1 means the item view is built in code
    @Override
    public View d0(int resId, ViewGroup parent) {
      if (resId != -1) {
        return super.d0(resId, parent);
      }
      AppCompatTextView textView = new AppCompatTextView(parent.getContext());
      // The 12 dp padding from the constructor goes on all four sides, which widens each label's
      // tap area.
      textView.setPadding(padding, padding, padding, padding);
      textView.setTextSize(16);
      return textView;
    }
  }
}
