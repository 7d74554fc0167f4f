/*
 * Lets the user pick up to 20 words from a grid of thumbnails: each tap toggles the item in
 * selectedModels and rebinds that one cell. convert shows the selection indicator for any item in
 * that list. getSelectedModels returns the list itself rather than a copy, and clearSelection
 * empties it and rebinds every cell.
 */
package com.seldalia.cloudbrush3.gtie.adapter;

import app.util.ToastUtils;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import java.util.ArrayList;

public class GoodTieFontSelectAdapter extends BaseQuickAdapter<SingleEvlaBex, BaseViewHolder> {

    /**
     * Kept in tap order; membership is by equals, so equal items in the data list share one
     * selection state.
     */
    public final ArrayList<SingleEvlaBex> selectedModels = new ArrayList<>();

    public GoodTieFontSelectAdapter() {
        super(R.layout.item_wf_minor);

        setOnItemClickListener(this::toggleSelection);
    }

    public ArrayList<SingleEvlaBex> getSelectedModels() {

        return selectedModels;
    }

    /**
     * 增加或移除选中字
     *
     * @param adapter {@link BaseQuickAdapter}
     * @param view {@link View}
     * @param position {@link Integer}
     */
    private void toggleSelection(BaseQuickAdapter<?, ?> adapter, View view, int position) {

        SingleEvlaBex selectedModel = getData().get(position);

        // Tests are by equals on SingleEvlaBex. Removal runs first, so a word can still be
        // deselected when 20 are already picked.
        if (selectedModels.contains(selectedModel)) {

            selectedModels.remove(selectedModel);
        }
        // 一次最多可选20个字
        else if (selectedModels.size() >= 20) {

            ToastUtils.showShortText("一次最多可选20个字");

            return;
        }
        else {

            selectedModels.add(selectedModel);
        }

        // Only the tapped cell is rebound; the limit branch returns before this, leaving the cell
        // unchanged.
        notifyItemChanged(position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearSelection() {

        selectedModels.clear();
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseViewHolder holder, SingleEvlaBex model) {

        Glide.with(getContext()).load(model.getBreviaryUrl()).into((ImageView) holder.getView(R.id.wf_image_view));

        holder.setVisible(R.id.wf_select_indicator , selectedModels.contains(model));
    }
}
