/*
 * Shows keyword matches for typed text in a black list that has pull-to-refresh and load-more
 * turned off. query skips a keyword equal to the previous one and debounces the rest into
 * applyKeyword, which trims the keyword and refreshes the list. The refresh calls loadMatches,
 * which either finishes at once for an empty keyword or asks PoetryHotWordAdapter.query and passes
 * its result to showMatches. setActivity must come first: without an activity, query and
 * applyKeyword do nothing.
 */
package com.seldalia.cloudbrush3.poetry.view.PoetryHotWordList;

import app.util.ActionLimiter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callback.Callback;

import java.util.List;

import model.HotWordModel;

/**
 * 匹配列表
 */
public class PoetryMatchWordList extends FrameLayout {

    public BaseQuickList<PoetryHotWordAdapter, HotWordModel> list;
    public Activity activity;
    public String keyword;
    /**
     * Holds the raw keyword of the last query call. It is stored before the activity check, so
     * repeating that same keyword later is still ignored.
     */
    public String lastQuery;

    public PoetryMatchWordList(@NonNull Context context) {
        this(context, null);
    }

    public PoetryMatchWordList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.black);

        list = new BaseQuickList<>(context);
        addView(list);

        list.setEnablePullRefresh(false);
        list.setEnableLoadMore(false);
        PoetryHotWordAdapter adapter = new PoetryHotWordAdapter();
        list.setAdapter(adapter);
        list.getLoadingLayout().setVisibility(GONE);

        // Every refresh of the list is routed to loadMatches, which makes applyKeyword's refresh
        // the only path to a request.
        list.setOnLoadDataListener(this::loadMatches);
    }

    public final void applyKeyword(String newKeyword) {
        if (activity == null) return;
        if (activity.isDestroyed()) return;
        // newKeyword must not be null, because trim is called on it directly.
        this.keyword = newKeyword.trim();
        list.refreshWithIndicator(false);
    }

    public final void loadMatches(int currPage) {
        // A keyword that was blank before trimming, such as "  ", ends up empty here. The load
        // then completes with null and no request is sent.
        if (StringUtils.isEmpty(keyword)) {
            list.onRequestSuccess(null);
            return;
        }

        PoetryHotWordAdapter.query(keyword, this::showMatches);
    }

    public final void showMatches(List<HotWordModel> result) {
        // The response can arrive after the screen has closed, so it is dropped in that case. A
        // null result means the query failed and marks the load as failed.
        if (activity.isDestroyed()) return;
        if (result == null) {
            list.failLoad();
            return;
        }
        list.onRequestSuccess(result);
    }

    public final void applyKeywordAsync(String keyword) {
        applyKeyword(keyword);
    }

    public void query(String keyword) {
        // ObjectUtils.equals treats two nulls as equal, so a repeated null keyword is also
        // skipped.
        if (ObjectUtils.equals(keyword, lastQuery)) return;
        lastQuery = keyword;
        if (activity == null) return;
        ActionLimiter.debounce(() -> applyKeywordAsync(keyword));
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(Callback<String> callback) {
        list.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            HotWordModel item = (HotWordModel) adapter.getItem(position);
            // An empty string is passed when no item exists at the tapped position.
            callback.invoke(item != null ? item.getKeyword() : "");
        });
    }
}
