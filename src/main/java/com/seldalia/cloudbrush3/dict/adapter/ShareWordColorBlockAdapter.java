/*
 * Shows a list of color values by passing each Integer to a ColorBlock. The row layout's root view
 * must be a ColorBlock, or the cast in convert throws.
 */
package com.seldalia.cloudbrush3.dict.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.view.ColorBlock;

public class ShareWordColorBlockAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public ShareWordColorBlockAdapter() {
        super(R.layout.item_word_color_block);
    }

    @Override
    public void convert(BaseViewHolder helper, Integer item) {
        ColorBlock view = (ColorBlock) helper.itemView;
        view.setColor(item);
    }
}
