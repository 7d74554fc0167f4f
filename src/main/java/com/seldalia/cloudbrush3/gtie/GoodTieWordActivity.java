/*
 * Shows one tie's characters as a paged grid that can grow in both directions. Load-more appends
 * the page held in nextPage, and pull-to-refresh prepends the page just before pageIndex.
 * currentPage is recomputed from the scroll position and drives the toolbar title, the page popup
 * and the page sync sent on stop. A toggle swaps the main list for a second list of collected
 * characters. Tie details (collect state, bottom bar) arrive through a separate getTieDetail
 * request and through collect events 210/211.
 */
package com.seldalia.cloudbrush3.gtie;

import app.bean.Article;
import app.ui.refresh.PullToRefreshHeader;
import app.util.ActivityStarter;
import app.util.DeviceScreen;
import app.util.IntervalTimer;
import androidx.annotation.NonNull;
import com.seldalia.cloudbrush3.common.BaseActivity;
import app.AppContext;
import event.EventMessage;
import widget.PopupMenu;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevel.cloudbrushcore.ui.dialog.list_popup.MyListPopupView;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.gtie.adapter.GoodTieFontAdapter;
import com.seldalia.cloudbrush3.gtie.view.TypeBottomView;
import com.seldalia.cloudbrush3.util.UserHelper;

import app.dict.remote.CollectApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子帖详情
 */
public class GoodTieWordActivity extends BaseActivity implements TypeBottomView.PageIdProvider{
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PAGE = "page";

    public BaseQuickList<GoodTieFontAdapter, SingleEvlaBex> mainList;
    public BaseQuickList<GoodTieFontAdapter, SingleEvlaBex> collectList;
    public GoodTieFontAdapter fontAdapter;

    /**
     * When true, only collectList is visible and the toolbar title, which works as the page
     * selector, is hidden; only toggleCollectMode flips it.
     */
    public boolean collectMode = false;

    /**
     * Non-null for 100 ms after each page response; while it is set, the scroll listener does not
     * recompute currentPage.
     */
    public IntervalTimer delayedTask;  // 延迟任务
    public int tieId;  // 帖id
    public Article tieDetail = null; // 默认帖信息

    public int currentPage = 1;    // 当前显示页码(1~n)
    public int nextPage = 1;       // 下一个新加载的页码(1~n)
    /**
     * pageIndex is the 0-based index of the first page held in the adapter, so it is also the
     * 1-based number of the page just before it. Opening at page 3 gives pageIndex 2, and
     * pull-to-refresh then requests page 2.
     */
    public int pageIndex;      // 对应于recyclerView当前页码的索引(0~n-1)
    public int totalPages = 1;     // 总页数(1~n)
    /**
     * Last page sent to syncPages. It starts equal to the opening page, so an unchanged page is
     * not sent.
     */
    public int requestedPage;

    public PopupMenu typePopup;

    public static void startById(int id) {
        startWithPage(id, 1);
    }

    public static void startWithPage(int id, int page) {
        Application context = AppContext.getApplication();
        Intent starter = new Intent(context, GoodTieWordActivity.class);
        starter.putExtra(EXTRA_ID, id);
        starter.putExtra(EXTRA_PAGE, page);
        ActivityStarter.startActivity(starter);
    }

    /**
     * Sends the reading position only once tie details have loaded, totalPages is non-zero and the
     * page differs from the last one sent. requestedPage is updated before the call so the same
     * page is not resent on the next stop, and the result is discarded.
     */
    private void syncPage() {
        if (tieDetail != null && totalPages != 0 && currentPage != requestedPage) {
            requestedPage = currentPage;
            CollectApi.syncPages(tieId, 2, currentPage, totalPages, GoodTieWordActivity::ignoreResult);
        }
    }

    public static void ignoreResult(Boolean result) {}

    /**
     * Clamps to totalPages, so asking for page 12 of 10 shows 10. If totalPages is 0 the result is
     * 0 and the title and popup are left unchanged. Otherwise the title reads like "3/10 ▼" and
     * the popup highlights the 0-based entry currentPage - 1.
     */
    private void setCurrentPage(int pageNumber) {
        currentPage = Math.min(pageNumber, totalPages);
        if (currentPage == 0) {
            return;
        }
        setTitle(currentPage + "/" + totalPages + " ▼");
        if (typePopup != null) {

            typePopup.select(currentPage -1);

        }
    }

    /**
     * Dispatches toolbar and bottom-bar clicks by view id; ids not listed here are ignored.
     */
    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tie_collect:
                    // Whatever boolean checkCollect reports, onCollectResult goes on to
                    // toggleCollect.
                    CollectApi.checkCollect(activity, GoodTieWordActivity.this::onCollectResult);
                    break;

                case R.id.toolbar_right:
                    showMenu();
                    break;

                case R.id.tie_collect_mode:
                    toggleCollectMode();
                    break;

                case R.id.tie_menu:
                    GoodTieWordQueryActivity.start(GoodTieWordActivity.this.tieId, 0);
                    break;
            }
        }
    };

    private void onCollectResult(Boolean hasCollect) {
        toggleCollect();
    }

    @SuppressLint("NonConstantResourceId")
    private void showMenu() {
        ArrayList<MyListPopupView.ListItem> items = new ArrayList<>();
        items.add(new MyListPopupView.ListItem("生成字帖", R.drawable.font_imprint));
        // The second entry's icon mirrors the current collect mode.
        if (collectMode)
            items.add(new MyListPopupView.ListItem("帖内收藏", R.drawable.font_collect));
        else
            items.add(new MyListPopupView.ListItem("帖内收藏", R.drawable.font_uncollect));

        MyListPopupView.create(context).setData(items).setItemClickInterceptor((item, position) -> {
            // Position 0 opens character selection for a copy sheet; position 1 toggles collect
            // mode.
            switch (position) {

                case 0:
                    openSelect();
                    break;

                case 1:
                    toggleCollectMode();
                    break;
            }
            return false;
        }).showAsDropDown(findViewById(R.id.toolbar_right));
    }

    /**
     * Needs tie details to know the current state, and asks the server for the opposite one.
     * tieDetail is not changed here; the icons change only when a 210 or 211 event for this tie
     * reaches handleBaseEventInMainThread.
     */
    private void toggleCollect() {
        if (tieDetail == null) {
            return;
        }
        CollectApi.setCollect(tieId, !tieDetail.getHas_collect(), GoodTieWordActivity::ignoreCollectResult);
    }

    private static void ignoreCollectResult(Boolean result) {}

    private void refreshCollectIcons() {
        AppCompatImageView collectModeIV = findViewById(R.id.tie_collect_mode);
        collectModeIV.setImageResource(collectMode ? R.drawable.font_collect : R.drawable.font_uncollect);
        titleView.setVisibility(collectMode ? View.GONE : View.VISIBLE);
        if (tieDetail != null) {
            AppCompatImageView collect = findViewById(R.id.tie_collect);
            collect.setImageResource(tieDetail.getHas_collect() ? R.drawable.collect_selected : R.drawable.collect_unselected);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_tie_word);
        initStatusBar();
        initTitleBar(R.id.toolbar);
        bindTitleView(R.id.toolbar_title);
        setTitle("1/1");

        Intent intent = getIntent();
        if (intent != null) {
            tieId = intent.getIntExtra(EXTRA_ID, 0);
            int page = intent.getIntExtra(EXTRA_PAGE, 1);
            // Pages below 1 fall back to 1. totalPages starts at the opening page, so the clamp in
            // setCurrentPage does not cut the page down before the first response sets the real
            // total.
            totalPages = currentPage = nextPage = page >= 1 ? page : 1;
            pageIndex = currentPage -1;
            requestedPage = currentPage;
        }
        mainList = findViewById(R.id.id_swipe_refresh);
        mainList.useDarkLoadMoreView();
        collectList = findViewById(R.id.collect_recycler_view);
        collectList.useDarkLoadMoreView();

        //设置监听器
        findViewById(R.id.tie_collect_mode).setOnClickListener(clickListener);
        findViewById(R.id.tie_collect).setOnClickListener(clickListener);
        findViewById(R.id.tie_menu).setOnClickListener(clickListener);
        findViewById(R.id.toolbar_right).setOnClickListener(clickListener);

        initView();

        refreshMain();
    }

    public final void openSelect() {
        GoodTieWordSelectActivity.start(tieId, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        syncPage();
    }

    public final void toggleCollectMode() {
        collectMode = !collectMode;
        refreshCollectIcons();

        // Both lists are hidden first, then only the one for the new mode is shown. The collect
        // list is reloaded each time collect mode is entered, while the main list keeps its data.
        hideLists();
        if (collectMode) {
            collectList.setVisibility(View.VISIBLE);
            refreshCollectList();
        } else {
            mainList.setVisibility(View.VISIBLE);
        }
    }

    public final void refreshMain() {
        // Reloads the main list and fetches the tie details with a separate request whose result
        // goes to onTieDetail.
        mainList.refreshWithIndicator(true);
        CollectApi.getTieDetail(tieId, this::onTieDetail);
    }

    public final void refreshCollectList() {
        collectList.refreshWithIndicator(false);
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);
        // Collect events are ignored until tie details have loaded.
        if (tieDetail == null) {
            return;
        }

        int type = event.getCode();
        // Code 210 marks this tie collected and 211 uncollected; events for other tie ids are
        // ignored.
        if ((type == 210 || type == 211) && event.getTieId() == tieId) {
            tieDetail.setHas_collect(type == 210);
            refreshCollectIcons();
        }
    }

    public final int getSpanCount() {
        // Grid columns: 6 on tablets, 4 otherwise.
        return DeviceScreen.isTablet(context) ? 6 : 4;
    }

    @Override
    public int getPageId() {
        return tieId;
    }

    public final void hideLists() {
        mainList.setVisibility(View.GONE);
        collectList.setVisibility(View.GONE);
    }

    public final void showTypePopupAt(View typeButton) {
        typePopup.showAsDropDown(typeButton);
    }

    private void showTypeBottom() {
        TypeBottomView bottomView = findViewById(R.id.type_bottom_view);
        bottomView.bind(1, tieDetail);
    }

    private void showTypePopup() {
        // The popup and the title's click handler are created once, on the first page response.
        // Later calls only update the page count from the latest total.
        if (typePopup == null) {

            typePopup = new PopupMenu(this.context, this::onTypeChosen);

            titleView.setOnClickListener(this::showTypePopupAt);
        }
        typePopup.setPageCount(totalPages);
    }

    /**
     * position is 0-based. Choosing entry 4 sets currentPage and nextPage to 5 and pageIndex to 4,
     * then scrolls to the top and reloads, so loadPages asks for page 5 and pull-to-refresh can go
     * back to page 4.
     */
    public final void onTypeChosen(String type, int position) {
        setCurrentPage(position + 1);
        nextPage = currentPage;
        pageIndex = position;

        mainList.getRecyclerView().scrollToPosition(0);
        mainList.refreshWithIndicator(true);
    }

    private void initView() {
        mainList.getRecyclerView().setLayoutManager(new GridLayoutManager(context, getSpanCount()));
        // The list uses the same page size that the scroll listener divides adapter positions by.
        mainList.setPageSize(GoodTieFontAdapter.getPageSize());

        // Pull-to-refresh is relabelled as "load previous page" and routed to onRefresh; without a
        // SmartRefreshLayout, pulling is turned off.
        RefreshLayout refreshLayout = mainList.getSmartRefreshLayout();
        boolean canRefresh = refreshLayout != null;
        if (canRefresh) {
            PullToRefreshHeader header = (PullToRefreshHeader)refreshLayout.getRefreshHeader();
            if (header != null) {
                header.setTextPulling("下拉加载上一页");
                header.setTextRelease("松开加载上一页");
                header.setTextRefreshing("正在加载");
            }
            refreshLayout.setOnRefreshListener(refreshItem -> this.onRefresh(refreshLayout, refreshItem));
        } else {
            mainList.setEnablePullRefresh(false);
        }

        fontAdapter = new GoodTieFontAdapter();
        mainList.setAdapter(fontAdapter);
        fontAdapter.attachContext(context);

        //加载更多
        mainList.setOnLoadDataListener(this::loadPages);

        mainList.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skipped while delayedTask is pending, that is, for 100 ms after each page
                // response.
                if (delayedTask != null) {
                    return;
                }

                int childCount = recyclerView.getChildCount();
                // With fewer than two children there is no second-to-last child to read.
                if (childCount < 2) {
                    return;
                }

                // The adapter position of the second-to-last attached child decides which page
                // counts as current.
                View lastView = recyclerView.getChildAt(childCount - 2);
                int index = recyclerView.getChildLayoutPosition(lastView);

                // Converts the adapter position to a page offset and adds it to the first loaded
                // page. For example, if getPageSize() were 40, with pageIndex 2 and position 85
                // the result is 2 + (85 / 40 + 1) = 2 + 3 = 5.
                index = GoodTieWordActivity.this.pageIndex + (index / GoodTieFontAdapter.getPageSize() + 1);
                setCurrentPage(index);
            }
        });

        collectList.getRecyclerView().setLayoutManager(new GridLayoutManager(context, getSpanCount()));
        collectList.setEnablePullRefresh(false);
        collectList.setEnableLoadMore(false);

        GoodTieFontAdapter adapter = new GoodTieFontAdapter();
        collectList.setAdapter(adapter);
        adapter.attachContext(context);
        collectList.setOnLoadDataListener(this::loadCollect);
    }

    public final void clearDelayedTask()
    {
        delayedTask = null;
    }

    public final void onRefresh(RefreshLayout layout, RefreshLayout brushItem) {
        // Before any page has loaded, a pull does a normal first load instead of fetching an
        // earlier page.
        if (mainList.getRequestSuccessTimes() == 0) {
            mainList.refreshWithIndicator(true);
            return;
        }

        // pageIndex 0 means page 1 is already at the top, so there is nothing earlier to fetch.
        if (pageIndex <= 0) {
            setCurrentPage(1);
            layout.finishRefresh();
            return;
        }
        List<SingleEvlaBex> data = fontAdapter.getData();
        if (data.isEmpty()) {
            layout.finishRefresh();
            return;
        }
        // The page number is captured so the callback can tell whether onTypeChosen moved
        // pageIndex in the meantime. With pageIndex 2, this requests page 2.
        final int page = pageIndex;
        GoodTieFontAdapter.requestWordListByPage(tieId, page, (p1, p2, data2) -> onPrevPageLoaded(page, layout, p1, p2, data2), this::showRefreshError);
    }

    public final void onPrevPageLoaded(int page, RefreshLayout layout, Integer p1, Integer p2, List<SingleEvlaBex> data) {
        if (!activity.isDestroyed()) {
            // Stale results (pageIndex changed since the request) and null results are dropped,
            // but the refresh indicator is stopped either way. On success the page is prepended
            // and becomes current, and pageIndex moves back by one.
            if (pageIndex == page && data != null) {
                pageIndex--;
                setCurrentPage(page);
                fontAdapter.addData(0, data);
            }
            layout.finishRefresh();
        }
    }

    public final void showRefreshError(String err)
    {
        // Errors are shown in the VIP dialog and the pull indicator is stopped.
        if (!activity.isDestroyed()) {
            UserHelper.showVipDialog(activity, err);
            mainList.getSmartRefreshLayout().finishRefresh();
        }
    }

    private void loadPages(int page) {
        // nextPage decides which page is requested. The list's own number is passed on only so
        // onPageData can tell a first load from a load-more.
        GoodTieFontAdapter.requestWordListByPage(tieId, nextPage, (p1, p2, data) -> onPageData(page, p1, p2, data), this::showPageError);
    }

    public final void showPageError(String err)
    {
        if (!activity.isDestroyed())
            UserHelper.showVipDialog(activity, err);
    }

    public final void onPageData(int page, Integer pageNumber, Integer totalSize, List<SingleEvlaBex> data) {
        if (activity.isDestroyed()) {
            return;
        }
        if (data == null) {
            mainList.failLoad();
            return;
        }

        // Each response's total resets totalPages and resizes the page popup.
        totalPages = totalSize;
        showTypePopup();

        // Restarts the 100 ms window in which the scroll listener is muted, cancelling any timer
        // still running.
        if (delayedTask != null) {
            delayedTask.stop();
            delayedTask = null;
        }
        delayedTask = IntervalTimer.startSingle(this::clearDelayedTask, 100L);

        // When the expected page arrives, it is appended and nextPage advances by one.
        if (pageNumber == nextPage) {
            nextPage++;
            setCurrentPage(pageNumber);
            mainList.onRequestSuccess(data);
        } else {
            // Otherwise the server returned a different page. If nextPage was 12 but page 10 came
            // back, currentPage becomes 10, nextPage becomes 11 and pageIndex is capped at 9.
            nextPage = pageNumber;
            pageIndex = Math.min(pageIndex, (int) pageNumber -1);
            setCurrentPage(nextPage++);
            // If the list asked for a page above 1 (load-more), the mismatched data is not
            // appended and the load is reported as failed; on a first load it is shown.
            if (page > 1) {
                mainList.failLoad();
            } else {
                mainList.onRequestSuccess(data);
            }
        }
    }

    public final void onTieDetail(Article detail) {
        if (activity.isDestroyed()) {
            return;
        }
        // A null detail leaves the previous tieDetail and icons unchanged.
        if (detail == null) {
            return;
        }

        tieDetail = detail;
        refreshCollectIcons();
        showTypeBottom();
    }

    public final void loadCollect(int nextPage) {
        // The list's page number is ignored: all collections come in one request, and load-more is
        // off for this list.
        GoodTieFontAdapter.requestCollections(tieId, this::onCollectData);
    }

    public final void onCollectData(List<SingleEvlaBex> data) {
        if (activity.isDestroyed()) {
            return;
        }
        if (data == null) {
            collectList.failLoad();
        } else {
            collectList.onRequestSuccess(data);
        }
    }
}
