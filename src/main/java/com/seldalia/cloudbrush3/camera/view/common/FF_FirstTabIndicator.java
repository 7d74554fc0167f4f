/*
 * Shows a horizontal, centered row of text tabs, one per FrameCategory, and reports taps to one
 * listener with the tapped category and its position. The nested adapter builds each tab as a text
 * view in code and colors the selected position differently, redrawing every row when the
 * selection changes. Callers set the data, then pick the highlighted tab by index or by category
 * type.
 */
package com.seldalia.cloudbrush3.camera.view.common;

import app.category.FrameCategory;
import app.util.ResourceUtils;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import androidx.annotation.Nullable;

import java.util.List;

public class FF_FirstTabIndicator extends FrameLayout {

    public final RecyclerView recyclerView;
    public final TabAdapter adapter;
    public ItemClickListener listener;

    public FF_FirstTabIndicator(@androidx.annotation.NonNull Context context) {
        this(context, null);
    }

    public FF_FirstTabIndicator(@androidx.annotation.NonNull Context context,
                                @Nullable AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundResource(2131034943);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The list wraps its content and is centered, so a short row of tabs sits in the middle of
        // the frame.
        var rvlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rvlp.gravity = Gravity.CENTER;
        addView(recyclerView, rvlp);
        adapter = new TabAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    public void setData(List<FrameCategory> data) {
        adapter.setNewData(data);
        // A null list hides the row; any non-null list, even an empty one, shows it.
        recyclerView.setVisibility(data != null ? VISIBLE : GONE);
    }

    /**
     * Reads the item from the field adapter, not the callback argument; a null item at that
     * position is dropped and the listener is not called.
     */
    public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        var data = this.adapter.getItem(position);
        if (data == null) return;
        if (listener != null) listener.onItemClick(data, position);
    }

    public List<FrameCategory> getData() {
        return adapter.getData();
    }

    public void setOnClickItemListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        TabAdapter.selectIndex(adapter, index);
    }

    public void setSelectedType(int type) {
        adapter.selectByType(type);
    }

    /**
     * The highlight lives in selectedPosition rather than in view state, and convert recomputes it
     * for each bound row, so recycled views pick up the right color.
     */
    public static class TabAdapter extends BaseQuickAdapter<FrameCategory, BaseViewHolder> {

        public final int padding;
        /**
         * Starts at 0, so the first tab is highlighted until something else is selected.
         */
        public int selectedPosition;

        public TabAdapter() {
            // A layout id of -1 means no layout resource; getItemView recognises it and builds
            // each row as a text view.
            super(-1);
            padding = ScreenUtils.dpToPx(12f);
        }

        public static void selectIndex(TabAdapter adapter, int index) {
            adapter.updateSelection(index);
        }

        @SuppressLint("NotifyDataSetChanged")
        private void updateSelection(int position) {
            this.selectedPosition = position;
            // A full refresh is needed because both the old and the new selected row must be
            // rebound to change color.
            notifyDataSetChanged();
        }

        @Override

        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {

            return createBaseViewHolder(getItemView(layoutResId, parent));

        }


        public View getItemView(int layoutResId, ViewGroup parent) {
            if (layoutResId == -1) {
                AppCompatTextView textView = new AppCompatTextView(parent.getContext());
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextSize(16f);
                return textView;
            }
            return android.view.LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }

        @Override
        public void convert(BaseViewHolder holder, FrameCategory item) {
            AppCompatTextView textView = (AppCompatTextView) holder.itemView;
            textView.setText(item.getTabName());
            textView.setTextColor(selectedPosition == holder.getAbsoluteAdapterPosition() ?
                    ResourceUtils.getColor2(2131034712) : Color.WHITE);
        }

        /**
         * Selects the first tab whose type equals type: types [1, 2] with type 2 select index 1,
         * while type 3 falls back to index 0. An empty list, or a null item met during the scan,
         * leaves the selection unchanged.
         */
        public void selectByType(int type) {
            if (getData().isEmpty()) return;
            for (int i = 0, n = getData().size(); i < n; i++) {
                var item = getItem(i);
                if (item == null) return;
                if (item.getType() == type) {
                    updateSelection(i);
                    return;
                }
            }
            updateSelection(0);
        }
    }

    public interface ItemClickListener {
        void onItemClick(FrameCategory item, int position);
    }

}
