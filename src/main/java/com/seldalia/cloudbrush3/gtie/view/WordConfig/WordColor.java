/*
 * Horizontal strip of color swatches with one highlighted choice. setColors loads the ColorItem
 * list into a lazily created ColorAdapter and stores the listener. A tap on a swatch marks its
 * color as selected in the adapter and reports it through ColorSelectListener. setSelectedColor
 * changes the highlight without calling back. Selection is kept as a color value, not a list
 * position.
 */
package com.seldalia.cloudbrush3.gtie.view.WordConfig;

import app.util.ResourceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class WordColor extends FrameLayout {
    public WordColor(@NonNull Context context) {
        this(context, null);
    }

    public WordColor(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordColor(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View contentView = LayoutInflater.from(context).inflate(R.layout.component_word_color, this, false);
        this.addView(contentView);

        RecyclerView rv = contentView.findViewById(R.id.RecyclerView1);
        rv.setLayoutManager(new LinearLayoutManager(contentView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // getAdapter creates the adapter on this first call, and later calls reuse it.
        rv.setAdapter(this.getAdapter());
    }

    public static class ColorAdapter extends BaseQuickAdapter<ColorItem, BaseViewHolder> {
        public ColorAdapter() {
            super(R.layout.component_word_color_item);
        }

        @Override
        public void convert(BaseViewHolder helper, ColorItem item) {
            SuperTextView view = helper.getView(R.id.SuperTextView1);
            view.w0(item.color);
            // Swatches are matched by color value, so every item with the selected color gets
            // orange passed to z0, and the rest get transparent.
            view.z0(item.color == this.selectedColor ? ResourceUtils.getColor2(R.color.orange) : Color.TRANSPARENT);
        }

        /**
         * Starts as Color.TRANSPARENT, so no swatch is highlighted at first unless the list holds
         * a transparent color.
         */
        public int selectedColor = Color.TRANSPARENT;

        public int getSelectedColor() {
            return this.selectedColor;
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setSelectedColor2(int color) {
            // The same color returns early, skipping a full redraw.
            if (color == this.selectedColor) return;
            this.selectedColor = color;
            this.notifyDataSetChanged();
        }
    }
    public static class ColorItem{
        public int color;

        public ColorItem(int color) {
            this.color = color;
        }
    }

    public ColorAdapter adapter;
    private ColorAdapter getAdapter(){
        if(this.adapter == null){
            this.adapter = new ColorAdapter();
            this.adapter.setOnItemClickListener((adapter, view, position) -> {
                this.onItemClick(adapter, view, position);
            });
        }
        return this.adapter;
    }

    public final void onItemClick(BaseQuickAdapter adapter, View view, int position){
        // Without a listener the tap is ignored entirely, highlight included, so setColors must be
        // given a listener first.
        if(this.colorListener == null) return;

        ColorItem item = this.adapter.getItem(position);
        // A position with no item falls back to Color.BLACK.
        int color = item == null ? Color.BLACK : item.color;
        this.adapter.setSelectedColor2(color);
        this.colorListener.onColorSelected(color);
    }

    public ColorSelectListener colorListener;

    /**
     * 设置可选颜色列表
     * */
    public void setColors(List<ColorItem> list, ColorSelectListener listener){
        this.getAdapter().setNewData(list);
        // The listener is replaced along with the list; passing null turns off tap selection.
        this.colorListener = listener;
    }

    /**
     * 设置当前选中颜色
     * */
    public void setSelectedColor(int color){
        // Only changes the highlight; the listener is not called.
        this.getAdapter().setSelectedColor2(color);
    }

    public interface ColorSelectListener {
        /**
         * 当颜色被选中时触发
         * */
        void onColorSelected(int color);
    }

}
