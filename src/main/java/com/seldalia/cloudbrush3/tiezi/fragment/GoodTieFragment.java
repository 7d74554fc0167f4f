/*
 * Shows the good-articles list for one font id, or -1 without arguments, and takes its sort order
 * and author from a FilterProvider supplied by the parent. reload always re-reads both filters
 * from the provider, so a value set on the list directly survives only if the provider returns it
 * too. Refresh requests that arrive while the fragment is hidden set pendingRefresh and are
 * replayed in setCurrentVisible, which also reloads when the provider's values differ from the
 * list's.
 */
package com.seldalia.cloudbrush3.tiezi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import event.EventMessage;
import lib.cloudbrush.app.discover.tie.GoodTieView;
import com.seldalia.cloudbrush3.common.BaseFragment;
import lib.cloudbrush.app.common.model.ArticleModel;

public class GoodTieFragment extends BaseFragment {

    /**
     * Public so the parent can read the current author and font id.
     */
    public GoodTieView listView;

    private FilterProvider viewProvider;
    private int fontId;
    private boolean pendingRefresh = false;

    public static GoodTieFragment newInstance(int fontId) {
        GoodTieFragment goodTieFragment = new GoodTieFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("fontId", fontId);
        goodTieFragment.setArguments(bundle);
        return goodTieFragment;
    }

    public void setViewProvider(FilterProvider provider) {
        this.viewProvider = provider;
    }

    // 设置排序参数，如果不同于之前的值就提交请求更新数据
    public void setOrderBy(@Nullable String order_by) {
        if (listView == null) return;
        // An unchanged value, including null against null, does nothing.
        if (StringUtils.isSame(order_by, listView.orderBy)) return;
        listView.orderBy = order_by;
        refreshData();
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);
        // Code 3 refreshes the list, deferred while hidden.
        if (event.getCode() == 3) {
            this.refreshData();
        }
    }

    @Override
    public @Nullable View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new GoodTieView(mContext);
        listView.fontId = fontId;
        // needsLoad is cleared, and lazyLoad drives the first load through reload.
        listView.needsLoad = false;
        return listView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before createContentView, so fontId is ready when the view is built.
        fontId = getArguments() != null ? getArguments().getInt("fontId", -1) : -1;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        listView.setActivity(mActivity);
        listView.orderBy = getOrderBy();
        listView.author = getAuthor();
        // Each font gets its own cache key: fontId 2 uses KEY_GOOD_TIE_CACHE_2, and the all tab
        // uses KEY_GOOD_TIE_CACHE_-1.
        listView.getBrv_list().setCacheKey("KEY_GOOD_TIE_CACHE_" + fontId);
        listView.getBrv_list().setModelClass(ArticleModel.class);
        reload();
    }

    @Override
    public void setCurrentVisible(boolean isVisibleToUser) {
        super.setCurrentVisible(isVisibleToUser);
        if (!isVisibleToUser) return;

        // 是不是在不可见阶段强制刷新了，现在可见后直接调用刷新数据就行了
        boolean needReload = pendingRefresh;
        // 查询当前activity是否改变了筛选条件
        if (viewProvider != null) {
            // 排序参数是否变化
            String curOrderBy = getOrderBy();
            // A change in either filter, or a pending refresh, leads to a single reload at the
            // end.
            String oldOrderBy = listView.orderBy;
            if (!StringUtils.isSame(curOrderBy, oldOrderBy)) {
                listView.orderBy = curOrderBy;
                needReload = true;
            }

            // 作者
            String curAuthor = viewProvider.provideAuthor();
            String oldAuthor = listView.author;
            if (!StringUtils.isSame(curAuthor, oldAuthor)) {
                listView.author = curAuthor;
                needReload = true;
            }
        }
        if (needReload) reload();
    }

    @Override
    public void reload() {
        // Clearing pendingRefresh here covers both the direct path and the deferred path.
        if (!isInitialized()) return;
        pendingRefresh = false;
        listView.orderBy = getOrderBy();
        listView.author = getAuthor();
        listView.reload();
    }

    // activity传过来的作者，默认为null
    public @Nullable String getAuthor() {
        if (viewProvider == null) return null;
        return viewProvider.provideAuthor();
    }

    // activity传过来的排序参数
    public @Nullable String getOrderBy() {
        if (viewProvider == null) return null;
        return viewProvider.provideOrderBy();
    }

    // 可能加载情况可能会遇到Fragment不可见，外部需要加载数据到情况
    public void refreshData() {
        // Before initialization nothing is queued, since lazyLoad loads with fresh filters anyway.
        if (!isInitialized()) return;
        if (!isCurrentlyVisible()) {
            pendingRefresh = true;
            return;
        }
        reload();
    }

    public void setAuthor(@Nullable String author) {
        if (listView == null) return;
        // listView.author is set here only to detect a change; reload then replaces it with the
        // provider's author.
        if (StringUtils.isSame(author, listView.author)) return;
        listView.author = author;
        refreshData();
    }

    public interface FilterProvider {
        @Nullable String provideOrderBy();
        @Nullable String provideAuthor();
    }
}
