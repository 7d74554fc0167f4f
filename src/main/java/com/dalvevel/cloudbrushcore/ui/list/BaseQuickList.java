/*
 * Wraps a RecyclerView in either a SwipeRefreshLayout or a SmartRefreshLayout and drives paged
 * loading through a BRVAH adapter and its load-more module. A refresh resets the page counter and
 * calls requestData, which passes an increasing page number to the OnLoadDataListener. The caller
 * answers with onRequestSuccess, handleResult, onRequestFailed or failLoad, and each of these
 * treats requestTimes == 1 as the first page. The first page replaces the data and may be cached
 * in preferences as JSON; later pages are appended, and a page shorter than pageSize ends load
 * more. setAdapter must run before any loading because it attaches the footer and creates the
 * LoadingLayout used as the empty view.
 */
package com.dalvevel.cloudbrushcore.ui.list;

import app.util.PrefsUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.dalvevel.cloudbrushcore.R;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;

import java.util.List;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.refresh.PullToRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * 基于RecyclerView，SmartRefreshLayout，[BaseQuickAdapter]的列表页控件封装
 *
 * @param <A> 适配器类型
 * @param <D> 数据类型
 */
public class BaseQuickList<A extends BaseQuickAdapter<D, ? extends BaseViewHolder>, D> extends FrameLayout implements LifecycleObserver {
    static {
        // 设置默认的下拉刷新头
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> createRefreshHeader(context, layout));
    }

    /**
     * Header creator that the static block above registers as the default for SmartRefreshLayout. That block runs
     * once, when this class is first loaded, before any instance exists.
     */
    public static RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
        // Both calls set the header's primary colors, and the second one is in effect when the
        // header is built: a transparent background with an opaque grey accent.
        layout.setPrimaryColorsId(R.color.colorAccent, android.R.color.white);
        layout.setPrimaryColors(Color.TRANSPARENT, 0xFF888888);
        // No last-update line and no finish delay (RefreshHeaderBase.onFinish returns 0).
        return new PullToRefreshHeader(context);
    }

    /**
     * Load-more footer inflated from a chosen layout. The state getters look views up by fixed
     * ids, so any layout passed in must contain load_more_loading_view,
     * load_more_load_complete_view, load_more_load_end_view, load_more_load_fail_view and
     * tv_prompt.
     */
    public static class QuickLoadMoreView extends BaseLoadMoreView {
        /**
         * Shared fallback prompt, used by every instance whose failText is null.
         */
        public static String defaultLoadFailText = "加载失败，请点我重试";
        /**
         * Per-footer failure prompt written by BaseQuickList.loadMoreFail; null falls back to
         * defaultLoadFailText.
         */
        @Nullable
        public String failText;
        @LayoutRes
        public final int layoutId;

        public QuickLoadMoreView() {
            this(R.layout.base_brvah_quick_view_load_more);
        }

        public QuickLoadMoreView(int layoutId) {
            this.layoutId = layoutId;
        }

        public static QuickLoadMoreView createDarkLoadMoreView() {
            return new QuickLoadMoreView(R.layout.base_brvah_quick_view_load_more_dark);
        }

        public static QuickLoadMoreView createLoadMoreView() {
            return new QuickLoadMoreView();
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, int position, @NonNull LoadMoreStatus loadMoreStatus) {
            // super.convert shows the view for the current status. The prompt is rewritten on
            // every bind, so a changed failText appears the next time the footer binds.
            super.convert(holder, position, loadMoreStatus);
            holder.setText(R.id.tv_prompt, failText != null ? failText : defaultLoadFailText);
        }

        @NonNull
        @Override
        public View getRootView(@NonNull ViewGroup parent) {
            // Inflated with attachToRoot false because the RecyclerView attaches the footer
            // itself.
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }

        @NonNull
        @Override
        public View getLoadEndView(@NonNull BaseViewHolder holder) {
            return holder.getView(R.id.load_more_load_end_view);
        }

        @NonNull
        @Override
        public View getLoadFailView(@NonNull BaseViewHolder holder) {
            return holder.getView(R.id.load_more_load_fail_view);
        }

        @NonNull
        @Override
        public View getLoadingView(@NonNull BaseViewHolder holder) {
            return holder.getView(R.id.load_more_loading_view);
        }

        /** The idle footer (between pages) shows nothing. */
        @NonNull
        @Override
        public View getLoadComplete(@NonNull BaseViewHolder holder) {
            return holder.getView(R.id.load_more_load_complete_view);
        }
    }

    /**
     * Implemented by the page owner; loadData is reached only through requestData, with the page
     * number taken from requestTimes.
     */
    public interface OnLoadDataListener {
        /**
         * 请求首页与加载更多时都会调用
         * 如果首页调用了想拒绝加载可以弹Toast，然后调用onRequestFailed();
         * 加载更多时如果请求失败，调用onRequestFailed();
         * 否则调用onRequestSuccess(List<D> data);
         *
         * @param page 页号，从1开始
         */
        void loadData(int page);

        /**
         * 没有更多数据时会调用
         */
        default void onNoMoreData() {
        }
    }

    public OnLoadDataListener onLoadDataListener;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public A adapter;
    public LoadingLayout loadingLayout;
    /**
     * Applied to each adapter in setAdapter, and replaced through setLoadMoreView.
     */
    public QuickLoadMoreView loadMoreView = new QuickLoadMoreView();
    // 每页的数据条数，返回的数据少于该值时视为没有更多数据
    public int pageSize = 1;
    /**
     * Doubles as the page counter. requestData pre-increments it, so the first request after a
     * refresh passes page 1, and a value of 1 in the result handlers means the first page.
     */
    public int requestTimes = 0;//网络请求的次数（包含下拉刷新、上拉加载更多）
    /**
     * Counts handleResult calls since the last refresh; refreshWithIndicator zeroes it.
     */
    public int requestSuccessTimes = 0;//网络请求成功的次数
    /**
     * 是否启用加载更多，默认为true
     */
    public boolean enableLoadMore = true;
    /**
     * 本地缓存Key
     */
    public String cacheKey = null;
    /**
     * Created only when useSmartRefreshLayout is true and refreshLayout only when it is false, so
     * exactly one of the two is non-null after init.
     */
    public SmartRefreshLayout smartRefreshLayout;
    /**
     * 内部标记此时是否正在请求网络
     */
    public boolean loading = false;
    /**
     * 是否使用[SmartRefreshLayout]作为下拉刷新容器,否则使用[SwipeRefreshLayout]
     */
    public final boolean useSmartRefreshLayout;

    public BaseQuickList(@NonNull Context context) {
        // Programmatic construction defaults to SwipeRefreshLayout.
        this(context, false);
    }

    public BaseQuickList(@NonNull Context context, boolean useSmartRefreshLayout) {
        super(context);
        // Assigned before init because init picks the container from this flag.
        this.useSmartRefreshLayout = useSmartRefreshLayout;
        init(context, null, 0);
    }

    public BaseQuickList(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseQuickList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BaseQuickList);
        // The XML flag is read here rather than in init because the final field must be set before
        // init builds the container. It defaults to false.
        useSmartRefreshLayout = array.getBoolean(R.styleable.BaseQuickList_bql_useSmartRefreshLayout, false);
        array.recycle();
        init(context, attrs, defStyleAttr);
    }

    /**
     * 显示下拉列表错误
     *
     * @param msg 要显示的内容,为 null 时显示默认值
     */
    public void handleLoadFailure(@Nullable String msg, boolean alwaysError) {
        if (adapter == null)
            return;
        // requestTimes == 1 means the failed request was for the first page.
        if (requestTimes == 1) {
            stopRefreshing();
            loading = false;
            // With alwaysError the rows are cleared and the error view is shown. Otherwise rows
            // already on screen are kept with load more turned off, and the error view appears
            // only when the list is empty.
            if (alwaysError) {
                setData(null);
                showLoadError(msg);
            } else {
                if (adapter.getData().size() > 0) {
                    loadMoreModule().setEnableLoadMore(false);
                    loadingLayout.showLoading();
                } else
                    showLoadError(msg);
            }
        } else {
            // A failure on any later page puts the footer into its failure state with the given
            // message.
            loadMoreFail(msg);
        }
        // The counter steps back in both branches so that the next requestData asks for the same
        // page again. For example, a failed page 3 leaves requestTimes at 2, and the retry sends
        // 3.
        requestTimes--;
    }

    public void showLoadError(@Nullable String msg) {
        if (loadingLayout == null)
            return;
        loadingLayout.showError();
        // A null message falls back to the built-in default text.
        if (msg == null)
            msg = "数据加载失败";
        loadingLayout.setErrorText(msg);
    }

    /**
     * 完成当前加载更多动作
     */
    public void finishLoadMore() {
        if (adapter == null)
            return;
        // Returns the footer to its idle state, so reaching the end again can trigger loadMore.
        loadMoreModule().loadMoreComplete();
    }

    /**
     * 加载更多时网络请求失败
     * 设置错误文本 [QuickLoadMoreView.failText] 或调用
     * [useDarkLoadMoreView] 、[useDefaultLoadMoreView]会覆盖该文本
     */
    public void loadMoreFail(@Nullable String msg) {
        if (loadMoreView != null) {
            // Written before loadMoreFail so the footer's convert shows this message when it
            // rebinds; null restores the default prompt.
            loadMoreView.failText = msg;
        }
        loadMoreModule().loadMoreFail();
    }

    public void resetLoadState() {
        // Zeroing the counter makes the next requestData send page 1. Rows already shown are left
        // as they are.
        requestTimes = 0;

        stopRefreshing();
        loading = false;
        if (adapter != null)
            loadMoreModule().loadMoreComplete();
    }

    /**
     * 只显示数据，不再允许加载更多
     *
     * @param list 不刷新加载出来的数据
     */
    public void showDataWithoutLoadMore(List<D> list) {
        // Any exception thrown here is caught and ignored. A null list leaves the list unchanged.
        try {
            if (list != null) {
                setData(list);
                // setData re-enables load more from enableLoadMore, so load more is turned off
                // again only after the data is set.
                loadMoreModule().setEnableLoadMore(false);
                loadingLayout.showLoading();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 载入缓存内容
     * 记得先setCacheKey
     */
    public void loadCache(Class<D> dClass) {
        // Without a key there is nothing to read.
        if (getCacheKey() == null)
            return;
        try {
            String json = getCacheData();
            if ("".equals(json))
                return;
            // Parses the stored JSON array into objects of dClass. A parse failure is caught below
            // and leaves the list unchanged.
            List<D> list = JSON.parseArray(json, dClass);
            showDataWithoutLoadMore(list);
        } catch (Exception ignore) {
        }
    }

    /**
     * 滚动到指定位置
     */
    public void scrollToPosition(int position) {
        if (recyclerView == null) {
            return;
        }
        // init installs a LinearLayoutManager, and GridLayoutManager is a subclass of it. An
        // offset of 0 puts the target item at the top edge.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager != null) {
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    public void useDarkLoadMoreView() {
        setLoadMoreView(QuickLoadMoreView.createDarkLoadMoreView());
    }

    public void useDefaultLoadMoreView() {
        setLoadMoreView(QuickLoadMoreView.createLoadMoreView());
    }

    public final void initEmptyView() {
        if (adapter == null)
            return;
        // A new LoadingLayout is built for each adapter passed to setAdapter, replacing the
        // previous one in this field.
        loadingLayout = new LoadingLayout(getContext());
        // Tapping retry on the empty or error view runs a first-page refresh with the indicator
        // shown.
        loadingLayout.setOnRetryClickListener(this::onEmptyViewClick);
        adapter.setEmptyView(loadingLayout);
    }

    public void showRefreshing() {
        // Only one container exists after init, so only one of the two branches below takes
        // effect.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        if (smartRefreshLayout != null) {
            smartRefreshLayout.autoRefresh();
        }
    }

    public void refresh() {
        refreshWithIndicator(true);
    }

    /**
     * 只会请求首页数据
     * 下拉刷新时会调用该方法
     */
    public void refreshWithIndicator(boolean showIndicator) {
        if (adapter == null)
            return;

        if (loading) // 防止重复请求
            return;
        // The flag is cleared only by a first-page success, a first-page failure or
        // resetLoadState. A second pull or retry during that request is ignored.
        loading = true;

        // 在刷新的时候要显示去掉LoadMoreView
        requestTimes = 0;
        requestSuccessTimes = 0;
        // Hides the footer while the first page loads; setData turns it back on according to
        // enableLoadMore.
        loadMoreModule().setEnableLoadMore(false);

        if (showIndicator)
            showRefreshing();

        requestData();
    }

    public void loadMore() {
        // Called by the load-more module when the footer is reached, and continues from the
        // current requestTimes.
        requestData();
    }

    public final void requestData() {
        if (onLoadDataListener == null)
            return;
        // loadingLayout is created by setAdapter, so requestData must not run before an adapter is
        // set.
        loadingLayout.showLoading();
        // Pre-increment: after a refresh zeroes the counter, this passes 1, and then 2 and 3 on
        // successive loadMore calls.
        onLoadDataListener.loadData(++requestTimes);
    }

    public final void notifyNoMoreData() {
        if (onLoadDataListener == null)
            return;
        onLoadDataListener.onNoMoreData();
    }

    /**
     * 添加数据到列表
     * 适配器的loadMoreComplete方法也不会被调用
     */
    public void appendData(List<D> list) {
        if (adapter == null)
            return;
        if (list == null)
            return;
        // Only adds rows. The footer state is settled by the caller, as handleResult does with
        // finishLoadMore or loadEnd.
        adapter.addData(list);
    }

    public void setData(@Nullable List<D> list) {
        if (adapter == null)
            return;
        // Replaces the adapter's whole list.
        adapter.setNewInstance(list);
        // Re-applies the configured flag, which undoes the disable done at the start of a refresh.
        loadMoreModule().setEnableLoadMore(enableLoadMore);
    }

    public A getAdapter() {
        return adapter;
    }

    @Nullable
    public String getCacheData() {
        if (getCacheKey() == null) {
            return null;
        }
        // The null default means a key with nothing stored yields null.
        return PrefsUtils.getString(getCacheKey(), null);
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * 获取视图
     */
    @NonNull
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    public int getPageSize() {
        return pageSize;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Nullable
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public int getRequestSuccessTimes() {
        return requestSuccessTimes;
    }

    public int getRequestTimes() {
        return requestTimes;
    }

    @Nullable
    public SmartRefreshLayout getSmartRefreshLayout() {
        return smartRefreshLayout;
    }

    /**
     * 缓存第一页 Json 数据
     * 用于下次打开时载入旧数据
     */
    public void saveCache(@Nullable String json) {
        if (json == null)
            return;
        if (getCacheKey() == null) {
            return;
        }
        PrefsUtils.putValue(getCacheKey(), json);
    }

    public void clearCache() {
        if (getCacheKey() == null) {
            return;
        }
        PrefsUtils.removeCommit(getCacheKey());
    }

    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh();
        }
    }

    public final void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The RecyclerView is nested inside whichever refresh container is chosen, and that
        // container fills this FrameLayout.
        recyclerView = new RecyclerView(context);

        if (useSmartRefreshLayout) {
            // 使用SmartRefreshLayout作为下拉刷新容器
            smartRefreshLayout = new SmartRefreshLayout(context);
            // recycler是smart的子一级，所以这里要add进去
            smartRefreshLayout.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            addView(smartRefreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            // 使用SwipeRefreshLayout作为下拉刷新容器
            refreshLayout = new SwipeRefreshLayout(context);
            refreshLayout.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            addView(refreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // Listeners are set after the container exists, because initListeners checks which
        // container is non-null.
        initListeners();
        initRecyclerView();
        // 宿主销毁时释放适配器
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
        }
    }

    /**
     * 内部初始化RecyclerView的一些属性
     */
    public final void initRecyclerView() {
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        // A vertical LinearLayoutManager; scrollToPosition casts to this type.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setClipToPadding(false);
    }

    public final void initListeners() {
        if (refreshLayout != null) {
            //设置下拉刷新的监听器
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
            // A pull on SwipeRefreshLayout goes straight to refresh, which asks for the indicator
            // that the pull already shows.
            refreshLayout.setOnRefreshListener(this::refresh);
        }

        //设置下拉刷新的监听器
        if (smartRefreshLayout != null) {
            // SmartRefreshLayout's callback passes the layout, so it is routed through
            // onSmartRefresh.
            smartRefreshLayout.setOnRefreshListener(this::onSmartRefresh);

            final PullToRefreshHeader header = new PullToRefreshHeader(getContext());
            // The header is set on each instance in addition to the static default creator.
            smartRefreshLayout.setRefreshHeader(header);
        }

        // Pull to refresh starts enabled on whichever container exists.
        setEnablePullRefresh(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // setAdapter(null) clears both the field and the RecyclerView's adapter when the host
        // lifecycle is destroyed.
        setAdapter(null);
    }

    public boolean isRequesting() {
        // Checks run in order: no adapter means idle, then the first-page flag, then the footer's
        // own loading state, and finally the active container's refresh indicator.
        if (adapter == null)
            return false;
        if (loading)
            return true;
        if (loadMoreModule().isLoading())
            return true;
        if (refreshLayout != null)
            return refreshLayout.isRefreshing();
        return smartRefreshLayout != null && smartRefreshLayout.isRefreshing();
    }

    public boolean isUseSmartRefreshLayout() {
        return useSmartRefreshLayout;
    }

    public final void onSmartRefresh(RefreshLayout ignored) {
        // 下拉刷新时调用
        refresh();
    }

    public final void onEmptyViewClick(View ignored) {
        refreshWithIndicator(true);
    }

    /**
     * The adapter's BRVAH 3 load-more module. Adapters that do not declare LoadMoreModule get one
     * attached here (BRVAH 2 had load more built into every adapter).
     */
    public BaseLoadMoreModule loadMoreModule() {
        // An adapter that does not implement LoadMoreModule gets a BaseLoadMoreModule attached
        // through its internal field. The null check keeps repeated calls from replacing the
        // module. adapter must be non-null here.
        if (!(adapter instanceof LoadMoreModule) && adapter.getMLoadMoreModule$com_github_CymChad_brvah() == null) {
            adapter.setMLoadMoreModule$com_github_CymChad_brvah(new BaseLoadMoreModule(adapter));
        }
        return adapter.getLoadMoreModule();
    }

    public void setAdapter(A adapter) {
        this.adapter = adapter;
        // The RecyclerView is updated before the null check, so passing null still detaches the
        // old adapter.
        recyclerView.setAdapter(adapter);
        if (adapter == null)
            return;
        // Footer and listener are bound before initEmptyView and the load-more flag, so the module
        // is fully configured by the time load more is enabled.
        this.loadMoreModule().setLoadMoreView(loadMoreView);
        this.loadMoreModule().setOnLoadMoreListener(this::loadMore);

        initEmptyView();
        setEnableLoadMore(enableLoadMore);
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
        if (adapter != null)
            loadMoreModule().setEnableLoadMore(enableLoadMore);
    }

    public void setEnablePullRefresh(boolean enable) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enable);
        }
        if (smartRefreshLayout != null) {
            smartRefreshLayout.setEnableRefresh(enable);
        }
    }

    public void setLoadMoreView(QuickLoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
        // Without an adapter the footer is only stored, and the next setAdapter applies it.
        if (adapter != null)
            loadMoreModule().setLoadMoreView(loadMoreView);
    }

    public void setOnLoadDataListener(OnLoadDataListener l) {
        this.onLoadDataListener = l;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 网络请求失败时的回调
     */
    public void onRequestFailed() {
        if (adapter == null)
            return;
        // The first page ends the refresh and releases loading. Later pages step requestTimes back
        // and complete load more so the footer asks for the same page again.
        if (requestTimes == 1) {
            stopRefreshing();
            loading = false;
        } else {
            requestTimes--;
            finishLoadMore();
        }
        // Runs in both branches and switches the empty view to its empty state.
        loadingLayout.showEmpty();
    }

    public void onRequestSuccess(@Nullable List<D> list) {
        handleResult(list, null);
    }

    public void handleResult(@Nullable List<D> list, @Nullable String json) {
        if (adapter == null)
            return;
        // Counts every success, whether for the first page or a later one.
        requestSuccessTimes++;
        if (requestTimes == 1) {
            stopRefreshing();
            loading = false;
            // 要第一页才去改变缓存
            setData(list);
            // For example, with pageSize 20 a first page of 15 rows is shown and load more ends at
            // once. With the default pageSize of 1, only an empty or null page ends it.
            if (list == null || list.size() < pageSize)
                loadEnd();
            // 只缓存第一页数据

            if (getCacheKey() != null && list != null && list.size() > 0) {
                // Only non-empty first pages with a cache key are stored. When no raw JSON was
                // passed, the list is serialized with fastjson; if that throws, json stays null
                // and saveCache does nothing.
                if (json == null) {
                    try {
                        json = JSON.toJSONString(list);
                    } catch (Exception ignored) {

                    }
                }
                saveCache(json);
            }
        } else {
            // A null later page ends load more without adding rows.
            if (list == null) {
                loadEnd();
            } else {
                appendData(list);
                // A full page keeps the footer ready for the next page and a short page ends load
                // more. For example, pageSize 20 and 20 rows on page 3 lets the footer request
                // page 4.
                if (list.size() < pageSize) {
                    loadEnd();
                } else {
                    finishLoadMore();
                }
            }
        }
        loadingLayout.showEmpty();
    }

    public void loadEnd() {
        if (adapter == null)
            return;
        // Passing true hides the footer instead of showing the end view.
        loadMoreModule().loadMoreEnd(true);
        // The listener is told only after the footer has changed state.
        notifyNoMoreData();
    }

    public void failLoad() {
        // Fails with alwaysError true, so a failed first page clears the rows and shows the error
        // view.
        failLoadWithMessage(null);
    }

    public void failLoadWithMessage(@Nullable String msg) {
        handleLoadFailure(msg, true);
    }
}
