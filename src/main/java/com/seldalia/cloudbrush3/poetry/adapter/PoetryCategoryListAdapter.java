/*
 * Shows poetry tags as a list and loads them page by page from "/poetry/getTagsList"; tapping a
 * tag opens PoetryListActivity with the tag's name and type. fetchTags builds the GET request, and
 * parseTags turns its result into TagModel objects or null.
 */
package com.seldalia.cloudbrush3.poetry.adapter;

import app.api.SignedApiRequest;
import app.util.AppLog;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.poetry.PoetryListActivity;

import callback.Callback;

import java.util.List;

import model.TagModel;

public class PoetryCategoryListAdapter extends BaseQuickAdapter<TagModel, BaseViewHolder> {
    public static final String TAG = "PoetryCategoryListAdapter";

    public PoetryCategoryListAdapter() {
        super(R.layout.ca_p_category_layout);
        setOnItemClickListener((adapter, view, position) -> onTagClick(adapter, view, position));
    }

    /**
     * Delivers null when the request failed or the body could not be read as an object holding a
     * "list" array; parse errors are logged under TAG.
     */
    private static void parseTags(Callback<List<TagModel>> callback, Exception ex, String response) {
        if (ex != null) {
            callback.invoke(null);
            return;
        }
        try {
            JSONArray list = JSON.parseObject(response).getJSONArray("list");
            callback.invoke(list.toJavaList(TagModel.class));
        } catch (Exception e) {
            AppLog.logError(TAG, e.getMessage());
            callback.invoke(null);
        }
    }

    private void onTagClick(BaseQuickAdapter adapter, View view, int position) {
        TagModel tagModel = getData().get(position);
        PoetryListActivity.start(tagModel.getName(), tagModel.getType());
    }

    public static void fetchTags(int mode, int lastId, int pageSize, Callback<List<TagModel>> callback) {
        SignedApiRequest request = SignedApiRequest.newInstance().setUrl("/poetry/getTagsList")
                .addParam("type", mode).addParam("limit", pageSize);
        // Only a positive lastId adds "after", so 0 asks for the first page; for example, lastId
        // 40 sends after=40 along with type and limit.
        if (lastId > 0) {
            request.addParam("after", lastId);
        }
        request.withCallback((ex, response) -> parseTags(callback, ex, response)).get().execute();
    }

    @Override
    public void convert(BaseViewHolder holder, final TagModel item) {
        holder.setText(R.id.f_ategory_layout_tv_name, item.getName());
    }

}
