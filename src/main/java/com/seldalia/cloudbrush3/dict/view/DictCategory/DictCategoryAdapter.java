/*
 * Binds category items into grid cells, each drawn by a DictCategoryBadgeView, and keeps a
 * multi-select set keyed by item title rather than by position. A tap runs toggleSelection, which
 * edits selectedTitles, rebinds every cell and hands the comma-joined titles to the
 * SelectionListener. setSelection and getSelectionText read and write that same comma-separated
 * form, so a saved selection can be put back.
 */
package com.seldalia.cloudbrush3.dict.view.DictCategory;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.Nullable;

import app.util.ArrayUtils;
import app.util.ToastUtils;

import cb.DictCategoryItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DictCategoryAdapter extends BaseQuickAdapter<DictCategoryItem, BaseViewHolder> {

    /**
     * Holds titles rather than positions, so a selection still matches after a reload or a new
     * page as long as the titles are the same; toggleSelection caps it at 10 entries.
     */
    public final List<String> selectedTitles = new ArrayList<>();
    public boolean showCount = true;
    public SelectionListener listener;

    public DictCategoryAdapter() {
        super(R.layout.item_cast_cateitem);
        setOnItemClickListener((adapter, view, position) -> toggleSelection(adapter, view, position));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearSelection() {
        selectedTitles.clear();
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseViewHolder holder, DictCategoryItem item) {
        DictCategoryBadgeView view = holder.getView(R.id.badge_view);

        view.titleView.setText(item.getTitle());

        // Format count with 200+ cap
        String countText = item.getCount() > 200 ? "200+" : "" + item.getCount();
        view.countView.setText(countText);
        // The count is hidden when counts are switched off, and also when it is zero or less; for
        // example 250 shows "200+", 7 shows "7" and 0 hides the view.
        view.countView.setVisibility(showCount && item.getCount() > 0 ? View.VISIBLE : View.GONE);

        // Selection state
        view.setSelected(selectedTitles.contains(item.getTitle()));
    }

    @Nullable
    public String getSelectionText() {
        // Null rather than text marks "nothing selected", and this is what the listener receives
        // after the last title is removed.
        if (selectedTitles.isEmpty()) return null;
        return ArrayUtils.join(selectedTitles.toArray(), ",");
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelection(@Nullable String text) {
        // Replaces the whole selection, and null simply clears it; the text is split on commas,
        // matching what getSelectionText produces.
        selectedTitles.clear();
        if (text != null) {
            selectedTitles.addAll(Arrays.asList(text.split(",")));
        }
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setShowCount(boolean show) {
        // Skips the full rebind when the flag already has this value.
        if (show == showCount) return;
        showCount = show;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void toggleSelection(BaseQuickAdapter adapter, View view, int position1) {
        DictCategoryItem item = getItem(position1);
        if (item == null) return;

        if (selectedTitles.contains(item.getTitle())) {
            selectedTitles.remove(item.getTitle());
        } else {
            // Only adding is limited: with 10 titles held, an 11th tap shows a toast and changes
            // nothing, while removing a title is always allowed.
            if (selectedTitles.size() >= 10) {
                ToastUtils.showErrorText("请勿超过10个");
                return;
            }
            selectedTitles.add(item.getTitle());
        }

        // All cells are rebound so items that share the title update together. The listener gets
        // null once the last title is removed.
        notifyDataSetChanged();
        if (listener != null) listener.onSelectionChanged(getSelectionText());
    }

    public interface SelectionListener {
        void onSelectionChanged(String selection);
    }
}
