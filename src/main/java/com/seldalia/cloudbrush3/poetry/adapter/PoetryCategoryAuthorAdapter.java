/*
 * Shows authors grouped by initial, and gives the first author of each group a layout that also
 * shows the initial as a heading. loadAuthors asks AuthorConfig.fetchAuthorList for the raw
 * response. parseAuthors flattens its groups into one author list, marks each group's first author
 * and collects the group names in order. findInitialPosition finds where a group starts, and a tap
 * opens PAuthorActivity for that author.
 */
package com.seldalia.cloudbrush3.poetry.adapter;

import app.util.AppLog;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.poetry.PAuthorActivity;
import com.seldalia.cloudbrush3.poetry.bean.PAuthorModel;

import callback.BiCallback;

import java.util.ArrayList;
import java.util.List;

import author.AuthorConfig;

public class PoetryCategoryAuthorAdapter extends BaseMultiItemQuickAdapter<PAuthorModel, BaseViewHolder> {
    public static final String TAG = "PoetryCategoryAuthorAdapter";

    @SuppressWarnings("unchecked")
    public PoetryCategoryAuthorAdapter(List<PAuthorModel> authorModels) {
        super(authorModels);
        // These type numbers must match PAuthorModel.getItemType: 1 for an author with isFirst
        // set, 0 otherwise.
        addItemType(0, R.layout.ca_p_category_layout);
        addItemType(1, R.layout.ca_p_category_first_layout);
        setOnItemClickListener((adapter, view, position) -> openAuthor(adapter, view, position));
    }

    public static void openAuthor(BaseQuickAdapter adapter, View view, int position) {
        PAuthorModel authorModel = (PAuthorModel) adapter.getData().get(position);
        PAuthorActivity.start(authorModel.getPoetId(), authorModel.getName());
    }

    @Override
    public void convert(BaseViewHolder holder, final PAuthorModel item) {
        holder.setText(R.id.f_ategory_layout_tv_name, item.getName());
        // Set on every row, heading or not, so each view carries its initial and whether it starts
        // a group.
        holder.itemView.setContentDescription(item.getInitials());
        holder.itemView.setTag(Boolean.valueOf(item.isFirst));
        if (holder.getItemViewType() == 1) {
            holder.setText(R.id.f_ategory_layout_tv_initials, item.getInitials());
        }
    }

    public static void loadAuthors(BiCallback<List<PAuthorModel>, String[]> callback) {
        AuthorConfig.fetchAuthorList(response -> parseAuthors(callback, response));
    }

    /**
     * For example, groups named A holding a1, a2 and B holding b1 give [a1, a2, b1] with a1 and b1
     * marked first, plus ["A", "B"]. A null response or any parse error gives (null, null).
     */
    public static void parseAuthors(BiCallback<List<PAuthorModel>, String[]> callback, String response) {
        if (response == null) {
            callback.invoke(null, null);
            return;
        }
        ArrayList<String> tagList = new ArrayList<>();
        List<PAuthorModel> infoList = new ArrayList<>();
        try {
            JSONArray list = JSON.parseObject(response).getJSONArray("list");
            int size = list.size();
            for (int i = 0; i < size; i++) {
                final JSONObject subItem = list.getJSONObject(i);
                tagList.add(subItem.getString("name"));
                List<PAuthorModel> modelList = subItem.getJSONArray("list").toJavaList(PAuthorModel.class);
                // An empty inner list throws here, and the catch turns the whole result into
                // (null, null).
                modelList.get(0).isFirst = true;
                infoList.addAll(modelList);
            }
            String[] tagArray = new String[tagList.size()];
            for(int i=0;i<tagArray.length;i++) {
                tagArray[i] = tagList.get(i);
            }
            callback.invoke(infoList, tagArray);
        } catch (Exception ex) {
            AppLog.logError(TAG, ex.getMessage());
            callback.invoke(null, null);
        }
    }

    public int findInitialPosition(String key) {
        int size = getData().size();
        for (int i = 0; i < size; i++) {
            PAuthorModel authorModel = getData().get(i);
            // Requiring isFirst returns the group's start rather than any member; -1 means no
            // group has this initial.
            if (authorModel.getInitials().equals(key) && authorModel.isFirst) {
                return i;
            }
        }
        return -1;
    }
}
