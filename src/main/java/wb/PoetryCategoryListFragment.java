/*
 * Shows a paged list of tags for one category type passed in the arguments. The list's load
 * listener calls loadMore, which asks PoetryCategoryListAdapter.fetchTags for up to PAGE_SIZE tags
 * after a cursor id. showList then hands the result, or a failure, back to the list. The list
 * widget is built in code and is the whole content view.
 */
package wb;

import com.seldalia.cloudbrush3.common.BaseActivity;
import app.ui.base.BaseLazyFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.poetry.adapter.PoetryCategoryListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import model.TagModel;

public class PoetryCategoryListFragment extends BaseLazyFragment<BaseActivity> {
    public static final String ARG_TYPE = "type";
    public static final int PAGE_SIZE = 20;
    /**
     * Category type read from ARG_TYPE in onCreate; it stays 0 when no arguments were given.
     */
    public int type;
    public BaseQuickList<PoetryCategoryListAdapter, TagModel> poetryList;

    public final void showList(List<TagModel> queries) {
        if (activity.isDestroyed()) {
            return;
        }
        // Only null counts as failure; an empty list is still passed on as a successful load.
        if (null == queries) {
            poetryList.failLoad();
        } else {
            poetryList.onRequestSuccess(queries);
        }
    }

    public final void loadMore(PoetryCategoryListAdapter adapter, int page) {
        // 首页从 0 开始，之后以最后一项的 id 继续加载
        int lastId = page == 1 ? 0 : adapter.getData().get(adapter.getData().size() - 1).getId();
        PoetryCategoryListAdapter.fetchTags(this.type, lastId, PAGE_SIZE, this::showList);
    }

    public static PoetryCategoryListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);

        PoetryCategoryListFragment fragment = new PoetryCategoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the method returns before setViewCached, so type stays 0 and view
        // caching is not turned on.
        if (null == arguments) {
            return;
        }
        type = arguments.getInt(ARG_TYPE);
        setViewCached(true);
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater,
                                    @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState) {
        PoetryCategoryListAdapter adapter = new PoetryCategoryListAdapter();

        // The list is created in code with the fragment's context and returned directly as the
        // fragment's view.
        poetryList = new BaseQuickList<>(context);
        poetryList.useDarkLoadMoreView();
        poetryList.setPageSize(PAGE_SIZE);
        poetryList.setAdapter(adapter);
        poetryList.setOnLoadDataListener(page -> {
            loadMore(adapter, page);
        });

        return poetryList;
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        poetryList.refreshWithIndicator(true);
    }
}
