/*
 * Lists authors with one row per PAuthorModel, each labelled with its dynasty and name joined by "
 * · ". Tapping a row opens PAuthorActivity for that author's poetId, using the same label as the
 * title.
 */
package com.seldalia.cloudbrush3.poetry.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.poetry.PAuthorActivity;
import com.seldalia.cloudbrush3.poetry.bean.PAuthorModel;

import java.util.List;

public class PAuthorListAdapter extends BaseQuickAdapter<PAuthorModel, BaseViewHolder> {

    public PAuthorListAdapter(@Nullable List<PAuthorModel> data) {
        super(R.layout.ca_p_ategory_aayout, data);
        setOnItemClickListener((adapter, view, position) -> openAuthor(adapter, view, position));
    }

    @SuppressWarnings("unchecked")
    private static void openAuthor(BaseQuickAdapter adapter, View view, int position) {
        // The title is built the same way convert builds the row text, so dynasty "唐" and name
        // "李白" give "唐 · 李白" in both places.
        PAuthorModel authorModel = (PAuthorModel) adapter.getData().get(position);
        PAuthorActivity.start(authorModel.getPoetId(), authorModel.getDynasty() + " · " + authorModel.getName());
    }

    @Override
    public void convert(BaseViewHolder holder, final PAuthorModel item) {
        holder.setText(R.id.f_ategory_layout_tv_name, item.getDynasty()+" · "+item.getName());
    }

}
