/*
 * Fetches keywords that match a search term and shows each one as the title text of a list row.
 * query sends a signed GET with the keyword and a limit of 20. Its response goes through
 * parseHotWordsResponse, which turns the body's "list" array into models and hands them to the
 * callback.
 */
package com.seldalia.cloudbrush3.poetry.view.PoetryHotWordList;

import app.util.AppLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;

import callback.Callback;

import java.util.List;

import app.api.SignedApiRequest;

import model.HotWordModel;

public class PoetryHotWordAdapter extends BaseQuickAdapter<HotWordModel, BaseViewHolder> {

    public static final int PAGE_LIMIT = 20;
    public static final String TAG = "PoetryHotWordAdapter";

    public PoetryHotWordAdapter() {
        super(R.layout.item_poetry_hot_word_list);
    }

    /**
     * The callback receives null for both a request error and a body that cannot be parsed, so
     * callers cannot tell the two apart.
     */
    public static void parseHotWordsResponse(Callback<List<HotWordModel>> callback, Exception e, String body) {
        if (e != null) {
            callback.invoke(null);
            return;
        }
        try {
            JSONObject result = JSON.parseObject(body);
            // If the body has no "list" array, the null result throws here, and the catch below
            // turns that into a null callback.
            List<HotWordModel> hotWordModelList = result.getJSONArray("list").toJavaList(HotWordModel.class);
            callback.invoke(hotWordModelList);
        } catch (Exception ex) {
            AppLog.logError(TAG, ex.getMessage());
            callback.invoke(null);
        }
    }

    /**
     * 拉取热词
     *
     * @param keyword  关键词
     * @param callback 回调函数
     */
    public static void query(String keyword,
                             Callback<List<HotWordModel>> callback) {
        SignedApiRequest.newInstance()
                .setUrl("/poetry/searchMatchwords")
                .addParam("keyword", keyword)
                .addParam("limit", PAGE_LIMIT)
                .withCallback((e, body) -> {
                    parseHotWordsResponse(callback, e, body);
                })
                .get()
                .execute();
    }

    @Override
    public void convert(BaseViewHolder helper, HotWordModel item) {
        helper.setText(R.id.tv_title, item.getKeyword());
    }
}
