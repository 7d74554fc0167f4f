/*
 * Paged list of Article items in a vertical RecyclerView. The list asks for each page through
 * loadPage, which requests PAGE_SIZE items with the current sortOrder, keyword and fontId and
 * reports back to onPageLoaded. A null result marks the load as failed; any other result is handed
 * to the list as a successful page. search stores a new keyword and calls refresh, which scrolls
 * to the top and reloads with an indicator, so fields changed before refresh apply to the next
 * request.
 */
package widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.gtie.view.GoodTieListAdapter;

import java.util.List;

import app.bean.Article;

/**
 * Good-tie list (/news/fineListV2) for one font (-1 all, 0..4 篆隶楷行草), with keyword and sort order.
 */
public class SearchView2 extends FrameLayout {
    public static final int PAGE_SIZE = 20;
    public final BaseQuickList<GoodTieListAdapter, Article> list;
    public Activity activity;
    public int fontId = -1;
    public String keyword;
    public String sortOrder;
    public boolean autoFocus = false;

    public SearchView2(@NonNull Context context) {
        this(context, null);
    }

    public SearchView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        list = new BaseQuickList<>(context);
        list.useDarkLoadMoreView();
        addView(list);
        list.getRecyclerView().setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new GoodTieListAdapter());
        list.setPageSize(PAGE_SIZE);
        // Registered after the adapter and page size are set, so every page request goes through
        // loadPage with the current filter fields.
        list.setOnLoadDataListener(this::loadPage);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public BaseQuickList<GoodTieListAdapter, Article> getBrv_list() {
        return list;
    }

    public final void loadPage(int page) {
        GoodTieListAdapter.requestFineListV2(page, PAGE_SIZE, sortOrder, keyword, fontId, this::onPageLoaded);
    }

    public final void onPageLoaded(List<Article> data) {
        // A reply that arrives after the activity is destroyed is dropped; when no activity has
        // been set, every reply is applied.
        if (activity != null && activity.isDestroyed()) {
            return;
        }
        if (data == null) {
            list.failLoad();
        } else {
            list.onRequestSuccess(data);
        }
    }

    public void refresh() {
        list.getRecyclerView().scrollToPosition(0);
        list.refreshWithIndicator(true);
    }

    public void search(@Nullable String keyword) {
        this.keyword = keyword;
        refresh();
    }
}
