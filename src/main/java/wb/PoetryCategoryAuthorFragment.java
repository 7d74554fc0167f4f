/*
 * Shows an alphabetical author list with a side index bar and a floating section header over the
 * list. createContentView wires these together. The SideBar's selection callback drives
 * scrollToAuthor. The list's load listener drives loadAuthors, whose callback passes the authors
 * and the index strings to updateAuthors. AuthorScrollListener keeps the floating header's text
 * and vertical offset in step with the rows passing under it. Pull-refresh and load-more are both
 * turned off on the list.
 */
package wb;

import com.seldalia.cloudbrush3.common.BaseActivity;
import app.ui.base.BaseLazyFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allenliu.sidebar.SideBar;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.poetry.adapter.PoetryCategoryAuthorAdapter;
import com.seldalia.cloudbrush3.poetry.bean.PAuthorModel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class PoetryCategoryAuthorFragment extends BaseLazyFragment<BaseActivity> {
    public static final int PAGE_SIZE = 20;
    public BaseQuickList<PoetryCategoryAuthorAdapter, PAuthorModel> authorList;
    public AppCompatTextView stickyHeader;

    /**
     * Reads two things from each row: its section title from contentDescription, and a Boolean tag
     * that is true for section header rows.
     */
    public class AuthorScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The topmost child row supplies the header text; a row without a content description
            // leaves the previous text in place.
            View itemView = recyclerView.getChildAt(0);
            CharSequence title = null == itemView ? null : itemView.getContentDescription();
            if (null != title) {
                stickyHeader.setVisibility(View.VISIBLE);
                stickyHeader.setText(String.valueOf(title));
            }

            // Probes one pixel below the floating header's bottom edge, at its horizontal centre,
            // to find the row about to slide under it.
            View headerItem = recyclerView.findChildViewUnder(stickyHeader.getMeasuredWidth() >> 1, stickyHeader.getMeasuredHeight() + 1);
            if (null == headerItem || null == headerItem.getTag()) {
                return;
            }
            // The tag must be a Boolean here; rows with no tag return early above.
            boolean isHeader = (boolean) headerItem.getTag();
            // Example: a header 40px tall with the next header row's top at 30px gives dealtY -10,
            // so the floating header is pushed up 10px as the incoming section arrives. Once that
            // row's top reaches 0 or below, or the probed row is an ordinary row, the offset
            // resets to 0.
            int dealtY = headerItem.getTop() - stickyHeader.getMeasuredHeight();
            if (isHeader) {
                if (headerItem.getTop() > 0) {
                    stickyHeader.setTranslationY(dealtY);
                } else {
                    stickyHeader.setTranslationY(0);
                }
            } else {
                stickyHeader.setTranslationY(0);
            }
        }
    }

    public final void scrollToAuthor(PoetryCategoryAuthorAdapter adapter, int index,
                                     String authorName) {
        // findInitialPosition yields -1 when the adapter has no row for the chosen letter, and the
        // tap is then ignored.
        int indexOf = adapter.findInitialPosition(authorName);
        if (indexOf == -1) {
            return;
        }
        authorList.getRecyclerView().scrollToPosition(indexOf);
        LinearLayoutManager manager = (LinearLayoutManager) authorList.getRecyclerView().getLayoutManager();
        if (null != manager) {
            // scrollToPosition alone only brings the row into view. The offset call then pins it
            // to the top edge, directly beneath the floating header.
            manager.scrollToPositionWithOffset(indexOf, 0);
        }
    }

    public final void updateAuthors(SideBar sideBar, List<PAuthorModel> authors, String[] indexes) {
        // The load callback can arrive after the host activity is gone, so touching the list is
        // skipped in that case.
        if (activity.isDestroyed()) {
            return;
        }
        // A null author list marks the load as failed and leaves the side bar as it was. On
        // success, the side bar's letters are replaced by the indexes delivered with the data.
        if (null == authors) {
            authorList.failLoad();
        } else {
            authorList.onRequestSuccess(authors);
            sideBar.setDataResource(indexes);
        }
    }

    public final void loadAuthors(SideBar sideBar, int page) {
        PoetryCategoryAuthorAdapter.loadAuthors((authors, indexes) -> {
            updateAuthors(sideBar, authors, indexes);
        });
    }

    public static PoetryCategoryAuthorFragment newInstance() {
        return new PoetryCategoryAuthorFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewCached(true);
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater,
                                    @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.poeitry_category_author_layout, container, false);

        // 悬浮头部
        stickyHeader = view.findViewById(R.id.stickyHeader);

        // 内容
        authorList = view.findViewById(R.id.authorList);
        authorList.setEnablePullRefresh(false);
        authorList.setEnableLoadMore(false);
        authorList.setPageSize(PAGE_SIZE);
        authorList.getRecyclerView().addOnScrollListener(new AuthorScrollListener());
        // Starts with no data; rows only arrive through onRequestSuccess in updateAuthors.
        PoetryCategoryAuthorAdapter adapter = new PoetryCategoryAuthorAdapter(null);
        authorList.setAdapter(adapter);

        // 侧边栏
        SideBar sideBar = view.findViewById(R.id.sidebar);
        // The selected letter string is looked up in the adapter to find the row to jump to.
        sideBar.setOnStrSelectCallBack((index, authorName) -> {
            scrollToAuthor(adapter, index, authorName);
        });
        authorList.setOnLoadDataListener(page -> loadAuthors(sideBar, page));

        return view;
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        authorList.refreshWithIndicator(true);
    }
}
