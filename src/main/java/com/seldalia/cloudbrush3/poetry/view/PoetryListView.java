/*
 * A paged poem list that loads either the user's collections or a filtered poem list. The
 * constructor creates a dark-styled BaseQuickList, and setupList makes each page request call
 * loadMore with the page number. loadMore takes a cursor from the last loaded poem and calls
 * fetchCollectionList in collection mode, or PoetryQueryBuilder otherwise. Both callbacks report
 * success or failure back to the list unless the activity has been destroyed. The mode and filters
 * are plain fields read at load time, so set them before a refresh.
 */
package com.seldalia.cloudbrush3.poetry.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.poetry.bean.PoetryModel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * 诗词列表
 */
public class PoetryListView extends FrameLayout {
    public static final int PAGE_SIZE = 20;
    public final BaseQuickList<PoetryListAdapter, PoetryModel> list;
    public Activity activity;
    public boolean collectionMode = false;
    /**
     * Passed to the list's failure handler on every failed load.
     */
    public boolean hasMore = true;
    public String tags, author, dynasty;
    public int authorId = 0;

    public PoetryListView(@NonNull Context context) {
        this(context, null);
    }

    public PoetryListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 列表
        list = new BaseQuickList<>(context);
        list.useDarkLoadMoreView();
        list.setBackgroundResource(R.color.black);
        addView(list);

        setupList();
    }

    public BaseQuickList<PoetryListAdapter, PoetryModel> getBrv_list() {
        return list;
    }

    public final void setupList() {
        PoetryListAdapter adapter = new PoetryListAdapter();
        list.setAdapter(adapter);
        list.setPageSize(PAGE_SIZE);
        list.setOnLoadDataListener((page) -> loadMore(adapter, page));
    }

    public final void loadMore(PoetryListAdapter adapter, int page) {
        int after = 0;
        int type = 1;
        // Page 1 starts with cursor 0 and type 1. Later pages require loaded data, because the
        // last item is read to continue from it.
        if (page != 1) {
            PoetryModel lastPoetry = adapter.getData().get(adapter.getData().size() - 1);
            after = lastPoetry.getId();
            type = lastPoetry.getType();
            // For type 1 the cursor is the collection id instead of the poem id. A last item with
            // id 88, type 2 gives after 88; with type 1 and collection_id 5 it gives after 5.
            if (type == 1) {
                after = lastPoetry.getCollection_id();
            }
        }

        // type matters only here, because the regular query does not send it.
        if (collectionMode) {
            // 收藏模式
            PoetryListAdapter.fetchCollectionList(type,
                    after,
                    PAGE_SIZE, this::onCollectionLoaded);
        } else {
            // 常规模式
            new PoetryListAdapter.PoetryQueryBuilder()
                    .after(after)
                    .limit(PAGE_SIZE)
                    .authorId(authorId)
                    .tags(tags)
                    .author(author)
                    .dynasty(dynasty)
                    .callback(this::onSearchLoaded)
                    .execute();
        }
    }

    public final void onCollectionLoaded(List<PoetryModel> data) {
        if (isActivityDestroyed()) {
            return;
        }
        if (data == null) {
            // A null result means the request or parsing failed, so the load is marked as failed
            // rather than as an empty page.
            list.handleLoadFailure(null, hasMore);
            return;
        }
        list.onRequestSuccess(data);
    }

    public final void onSearchLoaded(List<PoetryModel> data) {
        if (isActivityDestroyed()) {
            return;
        }
        if (data == null) {
            list.handleLoadFailure(null, hasMore);
            return;
        }
        list.onRequestSuccess(data);
    }

    /**
     * Jumps to the first row and then reloads from page 1 with the refresh indicator showing.
     */
    public void scrollToTop() {
        list.getRecyclerView().scrollToPosition(0);
        list.refreshWithIndicator(true);
    }

    /**
     * Must be called before loading for collection mode to take effect, because loadMore reads
     * collectionMode on each page.
     */
    public void setup(Activity activity, boolean collectionMode) {
        this.activity = activity;
        this.collectionMode = collectionMode;
    }

    public void setActivity(Activity activity) {
        setup(activity, false);
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * A null activity counts as not destroyed, so responses still reach the list when no activity
     * was set.
     */
    public final boolean isActivityDestroyed() {
        return (activity != null) && activity.isDestroyed();
    }
}
