/*
 * Shows every poetry author in one list, with a letter side bar and a floating section header.
 * Loading happens once: pull-to-refresh and load-more are off, so the refresh in initViews
 * triggers bindSideBar, which fetches all authors and the letter index together and hands them to
 * the list and the side bar. Tapping a letter scrolls that letter's section to the top.
 * StickyHeaderScrollListener keeps headerView showing the current section's label and pushes it up
 * as the next section header arrives.
 */
package com.seldalia.cloudbrush3.poetry.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allenliu.sidebar.SideBar;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.BaseFragment;
import com.seldalia.cloudbrush3.poetry.adapter.PoetryCategoryAuthorAdapter;
import com.seldalia.cloudbrush3.poetry.bean.PAuthorModel;

import java.util.List;

/**
 * 作用：作者
 */
public class PoetryCategoryAuthorFragment extends BaseFragment<BaseActivity> {
    /**
     * Passed to the list as its page size; with load-more disabled, the whole author list arrives
     * in one load.
     */
    private static final int PAGE_SIZE = 20;

    private AppCompatTextView headerView;
    private BaseQuickList<PoetryCategoryAuthorAdapter, PAuthorModel> listView;

    public static PoetryCategoryAuthorFragment newInstance() {
        return new PoetryCategoryAuthorFragment();
    }

    private void scrollToSection(PoetryCategoryAuthorAdapter adapter, int index, String letter) {
        // The adapter returns -1 for a letter with no section, and the tap is then ignored.
        int section = adapter.getLetterPosition(letter);
        if (section == -1) {
            return;
        }
        listView.getRecyclerView().scrollToPosition(section);
        // scrollToPosition alone only brings the item into view; scrollToPositionWithOffset with
        // offset 0 puts the section's first row flush with the top edge.
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) listView.getRecyclerView().getLayoutManager();
        if (mLayoutManager != null) {
            mLayoutManager.scrollToPositionWithOffset(section, 0);
        }
    }

    @Override
    @Nullable
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_poetry_category_author, container, false);
        headerView = contentView.findViewById(R.id.headerView);
        listView = contentView.findViewById(R.id.brv_list);
        listView.setEnablePullRefresh(false);
        listView.setEnableLoadMore(false);
        listView.setPageSize(PAGE_SIZE);
        listView.getRecyclerView().addOnScrollListener(new StickyHeaderScrollListener());
        PoetryCategoryAuthorAdapter adapter = new PoetryCategoryAuthorAdapter(null);
        listView.setAdapter(adapter);
        SideBar sideBar = contentView.findViewById(R.id.sideBar);
        // The side bar has no letters until onAuthorsLoaded supplies the index array.
        sideBar.setOnStrSelectCallBack((index, letter) -> scrollToSection(adapter, index, letter));

        listView.setOnLoadDataListener(page -> bindSideBar(sideBar, page));
        return contentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReuseRootView(true);
    }

    @Override
    public void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        listView.refresh(true);
    }

    public void bindSideBar(SideBar sideBar, int size) {
        loadAuthorList(sideBar, size);
    }

    private void loadAuthorList(SideBar sideBar, int size) {
        PoetryCategoryAuthorAdapter.loadAuthors((authors, indexs) -> {
            onAuthorsLoaded(sideBar, authors, indexs);
        });
    }

    private void onAuthorsLoaded(SideBar sideBar, List<PAuthorModel> authors, String[] indexs) {
        // The callback can arrive after the host activity is gone, and in that case the views are
        // left alone.
        if (mActivity.isDestroyed()) {
            return;
        }
        // A null author list marks a failed request. On success the same result also supplies the
        // side bar letters, so list and letters stay in step.
        if (authors == null) {
            listView.loadFailed();
        } else {
            listView.loadSuccess(authors);
            sideBar.setDataResource(indexs);
        }
    }

    public class StickyHeaderScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //1 得到两个关键标记:需要显示的headerView和 flagView的位置
            View firstView = recyclerView.getChildAt(0);
            // Items that carry a content description supply the label of their section, and that
            // label is copied into the floating header.
            if (firstView != null && firstView.getContentDescription() != null) {
                headerView.setVisibility(View.VISIBLE);
                headerView.setText(String.valueOf(firstView.getContentDescription()));
            }

            // Probes the child one pixel below the floating header at its horizontal centre; for
            // example, a 400×48 px header probes point (200, 49).
            View flagView = recyclerView.findChildViewUnder(headerView.getMeasuredWidth() >> 1, headerView.getMeasuredHeight() + 1);
            //2 当flagView不为null时,必定需要做操作
            if (flagView != null && flagView.getTag() != null) {
                // The tag holds a Boolean that tells whether this row is a section header; rows
                // without a tag are skipped.
                boolean isFlagViewHeader = (boolean) flagView.getTag();
                // Example: with a header height of 48 and the next section header's top at 30, the
                // result is -18, which moves the floating header 18 px up so the incoming header
                // appears to push it out. Once that top reaches 0 or less, the translation returns
                // to 0.
                int dealtY = flagView.getTop() - headerView.getMeasuredHeight();
                if (isFlagViewHeader) { //3 当flagView是header
                    if (flagView.getTop() > 0) {
                        //4 下一个header接近顶部时,把headerView向上推出
                        headerView.setTranslationY(dealtY);
                    } else {
                        headerView.setTranslationY(0);
                    }
                } else {
                    headerView.setTranslationY(0);
                }
            }

        }
    }
}
