/*
 * Shows a paged list of articles inside a BaseQuickList, either as one column or as a grid. The
 * list asks for each page through requestPage. requestPage uses the last loaded article's ID as
 * the cursor and first calls fetchPage, which gets pinned articles for page one when they apply.
 * It then calls loadPage to fetch the page itself, and the page is appended after the pinned items
 * before the combined list goes back to the list widget. keyword, category, topOnly and
 * showTopData choose the source and filters, and search and refresh reload from the top.
 */
package articlelist;

import app.bean.Article;

import app.util.ScreenUtils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.tiezi.view.ArticleListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callback.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表
 **/
public class ArticleListView extends FrameLayout {
    public static final int PAGE_SIZE = 20;
    public final BaseQuickList<ArticleListAdapter, Article> list;
    public Activity activity;
    public String category;
    /**
     * Starts empty so that, with no search, pinned articles can be shown on page one.
     */
    public String keyword = "";
    /**
     * Only when true, and with no keyword, no category and topOnly off, are pinned articles placed
     * before the first page.
     */
    public boolean showTopData = false;
    /**
     * When true, pages come from loadCollections instead of the article search, and no pinned
     * articles are fetched.
     */
    public boolean topOnly = false;
    /**
     * A value of 1 gives a linear list and any other value gives a grid with that many columns. It
     * is read only by setupAdapter, so change it through setCols.
     */
    public int columns = 1;
    /**
     * Passed to the list with each load failure.
     */
    public boolean hasMore = true;

    public ArticleListView(@NonNull Context context) {
        this(context, null);
    }

    public ArticleListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Field initializers have already run here, so the setupAdapter call below always builds
        // the single-column layout first; setCols rebuilds it later.
        list = new BaseQuickList(context);
        list.useDarkLoadMoreView();
        list.setBackgroundResource(R.color.colorWhite);
        this.addView(list);
        // 列表
        setupAdapter();
    }

    /**
     * Creates a new adapter and layout manager for the current columns value and wires the list's
     * page loads to requestPage. The lambda captures this adapter, so after setCols replaces it,
     * later loads read the last ID from the new adapter.
     */
    public final void setupAdapter() {
        ArticleListAdapter adapter;
        if (columns == 1) {
            adapter = new ArticleListAdapter();
            RecyclerView recyclerView = list.getRecyclerView();
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setPadding(0, 0, 0, 0);
        } else {
            // Grid mode uses the pic_2_0 item layout with the column count and 6 dp padding on
            // every side of the RecyclerView; linear mode clears that padding.
            adapter = new ArticleListAdapter(R.layout.pic_2_0, columns);
            RecyclerView recyclerView = list.getRecyclerView();
            final int padding = ScreenUtils.dpToPx(6);
            recyclerView.setPadding(padding, padding, padding, padding);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, columns));
        }
        list.setAdapter(adapter);
        list.setPageSize(PAGE_SIZE);
        ArticleListAdapter a = adapter;
        list.setOnLoadDataListener(page -> requestPage(a, page));
    }

    /**
     * Returns false while no activity has been set, so callbacks still update the list in that
     * case.
     */
    public final boolean isActivityDestroyed() {
        return activity != null && activity.isDestroyed();
    }

    public BaseQuickList<ArticleListAdapter, Article> getBrv_list() {
        return list;
    }

    public boolean isListEmpty() {
        return list.getAdapter().getData().isEmpty();
    }

    /**
     * Used when topOnly is set, where currentList is the empty list from fetchPage. A null page is
     * reported to the list as a failure; otherwise the page is appended and the combined list is
     * delivered. Results that arrive after the activity is destroyed are dropped.
     */
    public final void onFirstPageLoaded(List<Article> currentList, List<Article> pageList) {
        if (isActivityDestroyed()) {
            return;
        }
        if (pageList == null) {
            list.handleLoadFailure(null, hasMore);
        } else {
            currentList.addAll(pageList);
            list.onRequestSuccess(currentList);
        }
    }

    /**
     * Same handling for the article search: when pinned articles were fetched for page one,
     * currentList already holds them, so they come before the page's items.
     */
    public final void onPageLoaded(List<Article> currentList, List<Article> pageList) {
        if (isActivityDestroyed()) {
            return;
        }
        if (pageList == null) {
            list.handleLoadFailure(null, hasMore);
        } else {
            currentList.addAll(pageList);
            list.onRequestSuccess(currentList);
        }
    }

    /**
     * nextPage receives the cursor from requestPage, which is 0 for the first page and an article
     * ID after that, and is forwarded to the loader as its first argument.
     */
    public final void loadPage(int nextPage, List<Article> currentList) {
        if (topOnly) {
            ArticleListAdapter.loadCollections(nextPage, PAGE_SIZE, d -> onFirstPageLoaded(currentList, d));
        } else {
            ArticleListAdapter.loadArticleList(nextPage, PAGE_SIZE, keyword, category, d -> onPageLoaded(currentList, d));
        }
    }

    /**
     * For any page after the first, the adapter must hold at least one article, because the last
     * one's ID is read. Example: page 1 gives 0; if the last shown article has ID 4812, page 2
     * loads with 4812.
     */
    public final void requestPage(ArticleListAdapter a, int nextPage) {
        // 分别找到上一页中文章的最后一个文章ID
        int lastId = nextPage == 1 ? 0 : a.getData().get(a.getData().size() - 1).getId();
        fetchPage(nextPage, d -> loadPage(lastId, d));
    }

    /**
     * Hands the pinned list, or a new empty list when it is null, to the pager callback. Once the
     * activity is destroyed nothing is passed on, so that page load never starts.
     */
    public final void deliverResult(Callback<List<Article>> pagerCallback, List<Article> pinned) {
        if (isActivityDestroyed()) {
            return;
        }
        if (pinned == null) {
            pagerCallback.invoke(new ArrayList<>());
        } else {
            pagerCallback.invoke(pinned);
        }
    }

    public final void fetchPage(int nextPage, Callback<List<Article>> pagerCallback) {
        // Pinned articles are fetched only for page 1 of the unfiltered article list: topOnly off,
        // showTopData on, and both keyword and category null or empty. Otherwise the page starts
        // from an empty list at once.
        if (!topOnly && nextPage == 1 && showTopData && StringUtils.isEmpty(keyword) && StringUtils.isEmpty(category)) {
            ArticleListAdapter.loadPinnedArticles(d -> deliverResult(pagerCallback, d));
        } else {
            pagerCallback.invoke(new ArrayList<>());
        }
    }

    public void refresh() {
        reload(true);
    }

    /**
     * Scrolls to the top first so the reloaded first page is seen from its start.
     */
    public void reload(boolean showLoadIndicator) {
        list.getRecyclerView().scrollToPosition(0);
        list.refreshWithIndicator(showLoadIndicator);
    }

    /**
     * Clears any category, since search stores the null it receives.
     */
    public void searchKeyword(@Nullable String keyword) {
        search(keyword, null);
    }

    /**
     * Both filters are replaced, even by null, and the refresh then reloads from page 1 with them.
     */
    public void search(@Nullable String keyword, @Nullable String category) {
        this.keyword = keyword;
        this.category = category;
        refresh();
    }

    /**
     * Takes effect on the next load, for example after refresh.
     */
    public void enableTopOnly() {
        topOnly = true;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the adapter and layout manager with new ones built for the new column count.
     */
    public void setCols(int columns) {
        this.columns = columns;
        setupAdapter();
    }

    /**
     * Read by fetchPage on the next first-page load.
     */
    public void setShowTopData(boolean showTopData) {
        this.showTopData = showTopData;
    }
}
