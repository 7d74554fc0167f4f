/*
 * Shows the user's favourite font folders as a two-column grid, fetched in pages of PAGE_SIZE
 * through FontApi.loadFavFolders. Paging is driven by a FavFolderLoadListener built with this
 * fragment, and requestPage is the public way to fetch a page. The first lazyLoad sets resumed and
 * refreshes; events with code 350 or 3 only mark the list stale, and the refresh runs the next
 * time the page becomes visible. Tapping a folder opens FontCollectionActivity, while the second
 * item listener asks for confirmation, deletes through FontApi.deleteFavFolder and removes the row
 * on success.
 */
package com.seldalia.cloudbrush3.dict.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import event.EventMessage;
import app.util.DialogHelper;
import app.util.ScreenUtils;
import app.brush.base.ui.list.FavFolderLoadListener;
import app.brush.base.ui.widget.FontFolderView;
import app.brush.base.dict.api.FontApi;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kongzue.dialog.util.BaseDialog;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.BaseFragment;
import com.seldalia.cloudbrush3.dict.FontCollectionActivity;
import com.seldalia.cloudbrush3.dict.bean.FontFolderBean;
import com.seldalia.cloudbrush3.me.MyFavFragment;

import java.util.ArrayList;

public class FavFontColFragment extends BaseFragment<BaseActivity> implements MyFavFragment.Refreshable {

    /**
     * 页面大小
     */
    private final static int PAGE_SIZE = 20;

    private BaseQuickList<FontFolderAdapter, FontFolderBean> folderList;

    /**
     * 是否已经执行过懒加载
     */
    private boolean resumed = false;

    /**
     * 是否需要刷新列表（仅在需要的情况下才刷新）
     */
    private boolean needsRefresh = false;

    /**
     * Returns false when there is no item at the position, otherwise true once the confirmation
     * dialog is shown.
     */
    private boolean confirmDelete(FontFolderAdapter adapter, BaseQuickAdapter ad, View v, int position) {
        FontFolderBean folderBean = adapter.getItem(position);
        if (folderBean == null) {
            return false;
        }
        DialogHelper.showConfirm("是否确认删除该项数据", (dialog, v1) -> {
            // The folder and position are captured when the dialog opens, and the removal uses
            // that same position.
            return deleteFolder(folderBean, adapter, position, dialog, v1);
        }, (dialog, v1) -> false);
        return true;
    }

    private void onDataLoaded(ArrayList data) {
        if (mActivity.isDestroyed()) {
            return;
        }
        // A null page means the request failed; any list, even an empty one, is a success.
        if (data == null) {
            folderList.onLoadFailed();
        } else {
            folderList.onLoadSuccess(data);
        }
    }

    private void loadPage(int time) {
        FontApi.loadFavFolders(time, PAGE_SIZE, this::onDataLoaded);
    }

    public static FavFontColFragment newInstance() {
        FavFontColFragment fragment = new FavFontColFragment();
        return fragment;
    }

    private void removeFolderAt(FontFolderAdapter adapter, int position, Boolean result) {
        if (mActivity.isDestroyed()) {
            return;
        }
        // Closes the loading dialog that deleteFolder opened, whether or not the delete succeeded.
        DialogHelper.dismissAll();
        if (result) {
            // The row is removed only when the server reports success.
            adapter.T0(position);
        }
    }

    private boolean deleteFolder(FontFolderBean folderBean, FontFolderAdapter adapter, int position, BaseDialog dialog, View v) {
        // The loading dialog stays up until removeFolderAt runs in the callback.
        DialogHelper.showLoading();
        FontApi.deleteFavFolder(folderBean.getId(), result -> {
            removeFolderAt(adapter, position, result);
        });
        return false;
    }

    public void refreshList() {
        // Before the first lazyLoad nothing is loaded; the stale flag stays set so a later visible
        // refresh can still run.
        if (!resumed) {
            // 还没初始化，不能操作
            return;
        }
        if (this.folderList != null) {
            this.folderList.startRefresh();
            needsRefresh = false;
        }
    }

    @Override
    public void refresh() {
        // Only scrolls to the top; reloading is done by refreshList.
        if (folderList == null) {
            return;
        }
        folderList.getRecyclerView().scrollToPosition(0);
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);
        int what = event.getCode();
        if (what == 350 || what == 3) {
            // Marks the list stale without reloading, so hidden pages do no network work until
            // shown.
            needsRefresh = true;
        }
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        folderList = new BaseQuickList<>(mContext);
        folderList.setup();
        folderList.setEnablePullRefresh(false);
        // Two folders per row.
        folderList.getRecyclerView().setLayoutManager(new GridLayoutManager(mContext, 2));
        int p = ScreenUtils.dp2px(6);
        folderList.getRecyclerView().setPadding(p, p, p, p);
        folderList.setPageSize(PAGE_SIZE);


        FontFolderAdapter adapter = new FontFolderAdapter();
        folderList.setAdapter(adapter);
        adapter.t1((baseQuickAdapter, view, position) -> {
            FontFolderBean folderBean = adapter.getItem(position);
            FontCollectionActivity.start(folderBean);
        });
        adapter.u1((baseQuickAdapter, view, position) -> confirmDelete(adapter, baseQuickAdapter, view, position));

        LoadingLayout loadingLayout = folderList.getLoadingLayout();
        loadingLayout.setEmptyImage(R.drawable.null_collect);
        loadingLayout.setEmptyText("\n\n暂无收藏记录\n\n\n");
        folderList.setOnLoadDataListener(new FavFolderLoadListener(FavFontColFragment.this));
        return folderList;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReuseRootView(true);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Set before refreshList, whose guard would otherwise skip the first load.
        resumed = true;
        refreshList();
    }

    @Override
    public void setCurrentVisible(boolean currentVisible) {
        super.setCurrentVisible(currentVisible);
        if (currentVisible && needsRefresh) {
            refreshList();
        }
    }

    public void requestPage(int time) {
        loadPage(time);
    }

    public static class FontFolderAdapter extends BaseQuickAdapter<FontFolderBean, BaseViewHolder> {

        public FontFolderAdapter() {
            // -1 is the layout id that getItemView treats as building a FontFolderView in code
            // instead of inflating a layout.
            super(-1);
        }

        @Override
        public void convert(BaseViewHolder helper, FontFolderBean item) {
            ((FontFolderView) helper.itemView).setModal(item);
            helper.c(R.id.v_touch);
            helper.d(R.id.v_touch);
        }

        @Override
        public View getItemView(int layoutResId, ViewGroup parent) {
            if (layoutResId != -1) {
                return super.getItemView(layoutResId, parent);
            }
            return new FontFolderView(H);
        }
    }

}
