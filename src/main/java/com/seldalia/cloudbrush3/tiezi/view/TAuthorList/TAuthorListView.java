/*
 * Wraps a paged, load-more list of authors in a FrameLayout. The constructor builds the list,
 * attaches a TAuthorListAdapter and registers requestData as the page loader. requestData fetches
 * one page for the current keyword and hands the result to onDataLoaded. onDataLoaded marks the
 * load as failed or appends the page, unless the host activity has been destroyed.
 */
package com.seldalia.cloudbrush3.tiezi.view.TAuthorList;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** 文章作者列表 */
public class TAuthorListView extends FrameLayout {

    /**
     * The same value sets the list's page size and the request's limit, so both sides use the same
     * page length.
     */
    public static final int pageSize = 36;

    public final BaseQuickList<TAuthorListAdapter, TAuthorBean> list;
    public Activity activity;
    /**
     * Never null after setKeyword, because a null keyword is stored as an empty string.
     */
    public String keyword = "";

    public TAuthorListView(@NonNull Context context) {
        this(context, null);
    }

    public TAuthorListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The list must exist before initList runs, since initList installs the adapter and the
        // loader on it.
        list = new BaseQuickList<>(context);

        list.useDarkLoadMoreView();
        list.setBackgroundResource(R.color.m_background);

        addView(list);
        initList();
    }

    public final void initList(){
        TAuthorListAdapter adapter = new TAuthorListAdapter();
        list.setAdapter(adapter);

        list.setPageSize(pageSize);
        list.setOnLoadDataListener(this::requestData);
    }

    public final boolean isActivityDestroyed() {
        // With no activity set this returns false, so results are still applied.
        return null != activity && activity.isDestroyed();
    }

    public boolean isListEmpty() {
        return this.list.getAdapter().getData().isEmpty();
    }

    /**
     * Called from the request callback. A page that arrives after the activity is destroyed is
     * dropped, so no destroyed view gets updated. A null page means the request or parse failed
     * and triggers failLoad.
     */
    public final void onDataLoaded(List<TAuthorBean> alarmBeanList) {
        if (isActivityDestroyed()) {
            return;
        }
        if (alarmBeanList == null) {
            list.failLoad();
            return;
        }
        list.onRequestSuccess(alarmBeanList);
    }

    //加载数据
    public final void requestData(int page) {
        // Passes level -1, so the request carries no level filter and only the keyword narrows the
        // results.
        TAuthorListAdapter.loadAuthors(page, pageSize, keyword, -1, this::onDataLoaded);
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // A P I
    /////////////////////////////////////////////////////////////////////////////////////////
    public TAuthorListAdapter getAdapter() {
        return list.getAdapter();
    }

    public void refresh() {
        // Scrolls to the top before reloading, so the first page of the new results is the one in
        // view.
        list.getRecyclerView().scrollToPosition(0);
        list.refreshWithIndicator(true);
    }

    public void setKeyword(String keyword) {
        // Any change of keyword, including to the same value, scrolls to the top and reloads from
        // the first page.
        this.keyword = keyword == null ? "" : keyword;
        refresh();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
