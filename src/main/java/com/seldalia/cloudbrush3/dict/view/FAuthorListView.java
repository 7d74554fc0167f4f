/*
 * Shows a paged list of authors beneath a fixed header row. The constructor builds the list and
 * wires up its adapter, page size and header. The list then calls loadData with a page number;
 * loadData fetches that page filtered by keyword and level and hands the result to onDataLoaded.
 * setKeyword scrolls to the top and reloads, while setLevel only takes effect on the next load.
 */
package com.seldalia.cloudbrush3.dict.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.tiezi.view.TAuthorList.TAuthorBean;
import com.seldalia.cloudbrush3.tiezi.view.TAuthorList.TAuthorListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class FAuthorListView extends FrameLayout {
    public final BaseQuickList<TAuthorListAdapter, TAuthorBean> list;
    /**
     * Used both as the list's page size and as the page size sent with each request.
     */
    public static final int PAGE_SIZE = 36;
    public Activity activity;
    public String keyword = "";
    /**
     * -1 is sent as the level filter until setLevel is called.
     */
    public int level = -1;
    public OnHeaderClickListener headerClickListener;

    public FAuthorListView(@NonNull Context context) {
        this(context, null);
    }

    public FAuthorListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        list = new BaseQuickList<>(context);
        list.useDarkLoadMoreView();
        list.setBackgroundResource(R.color.backgroundColor_ffff);
        addView(list);
        setupList();
    }

    public final void addHeader() {
        final BaseQuickAdapter adapter = getAdapter();
        // Inflated with the top activity rather than this view's own context.
        View headerView =
                LayoutInflater.from(com.blankj.utilcode.util.ActivityUtils.getTopActivity()).inflate(R.layout.header_item_tab_list_image, this, false);
        adapter.setHeaderView(headerView);


        // Keeps the header visible and clickable even when a result comes back empty.
        adapter.setHeaderWithEmptyEnable(true);

        AppCompatTextView appCompatTextView =
                headerView.findViewById(R.id.textView);

        appCompatTextView.setText("所有书法家");
        headerView.setOnClickListener(this::onHeaderClicked);
    }

    public final void setupList() {
        TAuthorListAdapter adapter = new TAuthorListAdapter();
        list.setAdapter(adapter);
        list.setPageSize(PAGE_SIZE);
        addHeader();
        list.setOnLoadDataListener(this::loadData);
    }

    /**
     * With no activity set, loads are never treated as stale.
     */
    public final boolean isActivityDestroyed() {
        if (activity != null) {
            return activity.isDestroyed();
        }
        return false;
    }

    public boolean isListEmpty() {
        return list.getAdapter().getData().isEmpty();
    }

    public TAuthorListAdapter getAdapter() {
        return list.getAdapter();
    }

    public final void onHeaderClicked(View v) {
        OnHeaderClickListener headerClickListener1 = headerClickListener;
        if (headerClickListener1 != null) {
            headerClickListener1.onClick();
        }
    }

    /**
     * Results that arrive after the activity is destroyed are dropped without touching the list. A
     * null page counts as a failed request.
     */
    public final void onDataLoaded(List<TAuthorBean> data) {
        if (isActivityDestroyed()) {
            return;
        }
        if (data == null) {
            list.failLoad();
            return;
        }
        list.onRequestSuccess(data);
    }

    public final void loadData(int pageNo) {
        TAuthorListAdapter.loadAuthors(pageNo, PAGE_SIZE, keyword, level, this::onDataLoaded);
    }

    public void refresh() {
        // Scrolls to the first row before reloading, so the new first page is seen from its top.
        list.getRecyclerView().scrollToPosition(0);
        list.refreshWithIndicator(true);
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
        refresh();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    public interface OnHeaderClickListener {
        void onClick();
    }
}
