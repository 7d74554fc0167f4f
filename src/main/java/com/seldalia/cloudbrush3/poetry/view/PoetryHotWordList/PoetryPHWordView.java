/*
 * Shows popular keywords as tags that wrap in a flow layout with 10dp spacing. The constructor
 * inflates the layout and attaches the tag adapter. setActivity then starts a signed GET for up to
 * 15 keywords, and parseHotWordsResponse turns the response into a list or null. showHotWords puts
 * that result into the adapter unless the activity has been destroyed. Tapping a tag hands its
 * keyword string to the caller's callback.
 */
package com.seldalia.cloudbrush3.poetry.view.PoetryHotWordList;

import app.util.AppLog;
import app.util.ScreenUtils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.library.flowlayout.FlowLayoutManager;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callback.Callback;

import com.dalvevel.cloudbrushcore.ui.SpaceItemDecoration;

import java.util.List;

import app.api.SignedApiRequest;

import model.HotWordModel;

/**
 * 热词列表
 */
public class PoetryPHWordView extends FrameLayout {

    public static final int PAGE_LIMIT = 15;
    public static final String TAG = "PoetryPHWordView";
    public HotWordTagAdapter adapter;
    public Activity activity;

    public PoetryPHWordView(@NonNull Context context) {
        this(context, null);
    }

    public PoetryPHWordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated without attaching it to this view and then added explicitly, so
        // it becomes the single child of this frame.
        View view = LayoutInflater.from(context).inflate(R.layout.view_poetry_hot_word_list, this,
                false);
        addView(view);
        RecyclerView list = view.findViewById(R.id.view_poetry_hot_word_tag_list);
        FlowLayoutManager manager = new FlowLayoutManager();
        // The decoration puts 10dp of spacing between the tags.
        list.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(10.0F)));
        list.setLayoutManager(manager);
        adapter = new HotWordTagAdapter();
        list.setAdapter(adapter);
    }

    /**
     * Passes null to the callback both when the request failed and when the body lacks a parsable
     * "list" array.
     */
    public static void parseHotWordsResponse(Callback<List<HotWordModel>> callback, Exception e, String body) {
        if (e != null) {
            callback.invoke(null);
            return;
        }
        try {
            JSONObject result = JSON.parseObject(body);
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
     * @param callback 回调函数
     */
    public final void fetchHotWords(Callback<List<HotWordModel>> callback) {
        SignedApiRequest.newInstance()
                .setUrl("/poetry/searchHotwords")
                .addParam("limit", PAGE_LIMIT)
                .withCallback((e, body) -> {
                    parseHotWordsResponse(callback, e, body);
                })
                .get()
                .execute();
    }

    public final void showHotWords(List<HotWordModel> list) {
        // activity must be non-null here, because fetches are started only by setActivity and it
        // is dereferenced without a check.
        if (activity.isDestroyed()) return;
        // A failed fetch passes null into the adapter here.
        adapter.setNewData(list);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Every call starts a new fetch, so calling setActivity again reloads the tags.
        fetchHotWords(this::showHotWords);
    }

    public void setOnItemClickListener(Callback<String> callback) {
        // The lambda's adapter parameter hides the field, but both refer to the same tag adapter.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            HotWordModel item = (HotWordModel) adapter.getItem(position);
            callback.invoke(item != null ? item.getKeyword() : "");
        });
    }

    /**
     * Assumes the root view of the tag item layout is a SuperTextView, because the whole item view
     * is cast to one to set the keyword.
     */
    public static class HotWordTagAdapter extends BaseQuickAdapter<HotWordModel, BaseViewHolder> {

        public HotWordTagAdapter() {
            super(R.layout.item_poetry_hot_word_tag);
        }

        @Override
        public void convert(BaseViewHolder helper, HotWordModel item) {
            ((SuperTextView) helper.itemView).setText(item.getKeyword());
        }
    }
}
