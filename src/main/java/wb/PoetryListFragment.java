/*
 * Shows paged poem search results for one tab type and a query string, both passed in the
 * arguments. The list's load listener calls loadPage, which asks PoetryListAdapter.searchPoetry
 * for a page of PAGE_SIZE results. showPoetries then hands the result, or a failure, back to the
 * list. The host can call search to replace the query and reload the list from the top.
 */
package wb;

import com.seldalia.cloudbrush3.common.BaseActivity;
import app.ui.base.BaseLazyFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.poetry.bean.PoetryModel;
import com.seldalia.cloudbrush3.poetry.view.PoetryListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class PoetryListFragment extends BaseLazyFragment<BaseActivity> {
    public static final String ARG_TYPE = "type";
    public static final String ARG_QUERY = "query";
    public static final int PAGE_SIZE = 20;
    /**
     * Tab type from ARG_TYPE; it stays 0 when no arguments were given.
     */
    public int type;
    /**
     * Current search text. It is null only when no arguments were given, since a missing or null
     * ARG_QUERY reads as an empty string.
     */
    public String query;
    public BaseQuickList<PoetryListAdapter, PoetryModel> poetryList;

    private void showPoetries(List<PoetryModel> queries) {
        if (activity.isDestroyed()) {
            return;
        }
        // Only null counts as failure; an empty result is still passed on as a successful load.
        if (null == queries) {
            poetryList.failLoad();
        } else {
            poetryList.onRequestSuccess(queries);
        }
    }

    /**
     * Sends the page number itself, unlike the category list, which pages by last-item id.
     */
    private void loadPage(int page) {
        PoetryListAdapter.searchPoetry(
                this.type,
                this.query,
                page, PAGE_SIZE,
                this::showPoetries
        );
    }

    public static PoetryListFragment newInstance(int tabIndex, @Nullable String keyword) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, tabIndex);
        args.putString(ARG_QUERY, keyword);

        PoetryListFragment fragment = new PoetryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void search(String query) {
        this.query = query;
        // Scrolls to the top first so the new results don't appear at the old scroll position.
        poetryList.getRecyclerView().scrollToPosition(0);
        poetryList.refreshWithIndicator(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caching is turned on before the argument check, so it applies even without arguments.
        setViewCached(true);
        Bundle arguments = getArguments();
        if (null == arguments) {
            return;
        }
        type = arguments.getInt(ARG_TYPE);
        query = arguments.getString(ARG_QUERY, "");
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater,
                                    @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState) {
        poetryList = new BaseQuickList<>(context);
        poetryList.useDarkLoadMoreView();
        poetryList.setEnablePullRefresh(false);

        PoetryListAdapter adapter = new PoetryListAdapter();
        poetryList.setAdapter(adapter);
        poetryList.setPageSize(PAGE_SIZE);
        poetryList.setOnLoadDataListener(this::loadPage);
        return poetryList;
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // 检测内容
        if (!StringUtils.isEmpty(query)) {
            poetryList.refreshWithIndicator(true);
        }
    }
}
