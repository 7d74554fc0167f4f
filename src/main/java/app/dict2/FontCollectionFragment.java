/*
 * Shows the user's collected font folders in a two-column grid, loaded page by page from the
 * remote API. The list loads when the fragment first becomes visible (onLazyLoad). After that,
 * event codes 350 and 3 only set reloadPending, and the refresh waits until the fragment is
 * visible again. Tapping a folder opens it, and a long press asks for confirmation and then
 * deletes the folder remotely. The row is removed locally only when the server reports success.
 */
package app.dict2;

import com.seldalia.cloudbrush3.common.BaseActivity;
import app.ui.base.BaseLazyFragment;
import app.dict.remote.DictRemoteApi;
import app.util.DialogHelper;
import app.util.ScreenUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kongzue.dialog.util.BaseDialog;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.FontCollectionActivity;
import com.seldalia.cloudbrush3.dict.bean.FontFolderBean;
import com.seldalia.cloudbrush3.me.CalligraphyTabsFragment;

import event.EventMessage;

import java.util.ArrayList;

import view.FontFolderView;

public class FontCollectionFragment extends BaseLazyFragment<BaseActivity> implements CalligraphyTabsFragment.Refreshable {

    /**
     * Page size passed to fetchCollectDicts for each page.
     */
    public static final int PAGE_SIZE = 20;

    public BaseQuickList<FontFolderAdapter, FontFolderBean> folderList;

    /**
     * Fragment 是否可见
     */
    public boolean visible = false;

    /**
     * 是否需要重新加载列表
     */
    public boolean reloadPending = false;

    public static FontCollectionFragment newInstance() {
        return new FontCollectionFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewCached(true);
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        folderList = new BaseQuickList<>(context);
        folderList.useDarkLoadMoreView();
        folderList.setEnablePullRefresh(false);
        folderList.getRecyclerView().setLayoutManager(new GridLayoutManager(context, 2));
        int padding = ScreenUtils.dpToPx(6f);
        folderList.getRecyclerView().setPadding(padding, padding, padding, padding);

        folderList.setPageSize(PAGE_SIZE);
        FontFolderAdapter adapter = new FontFolderAdapter();
        folderList.setAdapter(adapter);
        adapter.setOnItemChildClickListener((baseAdapter, view, position) -> openFolder(adapter, baseAdapter, view, position));
        adapter.setOnItemChildLongClickListener((baseAdapter, view, position) -> onFolderLongClick(adapter, baseAdapter, view, position));
        LoadingLayout loadingLayout = folderList.getLoadingLayout();
        loadingLayout.setIconRes(R.drawable.icon_empty);
        loadingLayout.setEmptyText("\n\n暂无收藏记录\n\n\n");
        folderList.setOnLoadDataListener(this::loadPage);
        return folderList;
    }

    public final void loadPage(int page) {
        // Each page requests its page number with PAGE_SIZE, and the result goes to showFolders.
        DictRemoteApi.fetchCollectDicts(page, PAGE_SIZE, this::showFolders);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        visible = true;
        refreshIfVisible();
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        if (isVisibleToUser && reloadPending) {
            refreshIfVisible();
        }
    }

    /**
     * 刷新文件夹列表
     */
    public void refreshIfVisible() {
        // Needs both the first lazy load and a built list; otherwise reloadPending stays set for a
        // later try.
        if (visible && folderList != null) {
            folderList.refresh();
            reloadPending = false;
        }
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage message) {
        super.handleBaseEventInMainThread(message);
        switch (message.getCode()) {
            case 350:
            case 3:
                // These events only mark the list as stale; the refresh happens on the next
                // visible change.
                reloadPending = true;
                break;
        }
    }

    @Override
    public void refresh() {
        if (folderList == null) {
            return;
        }
        // The Refreshable callback only scrolls back to the top and does not reload data.
        folderList.getRecyclerView().scrollToPosition(0);
    }

    public final void showFolders(ArrayList<FontFolderBean> data) {
        // Remote replies may come after the activity is destroyed, and then they are dropped.
        if (activity.isDestroyed()) {
            return;
        }
        if (data == null) {
            // Null data means the request failed and shows the error state; a list, even an empty
            // one, is a successful page.
            folderList.failLoad();
        } else {
            folderList.onRequestSuccess(data);
        }
    }

    public static class FontFolderAdapter extends BaseQuickAdapter<FontFolderBean, BaseViewHolder> {

        public FontFolderAdapter() {
            // -1 is not a layout; onCreateDefViewHolder turns it into a FontFolderView built in code.
            super(-1);
            addChildClickViewIds(R.id.item);
            addChildLongClickViewIds(R.id.item);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int viewType) {
            return createBaseViewHolder(new FontFolderView(viewGroup.getContext()));
        }

        @Override
        public void convert(BaseViewHolder holder, FontFolderBean item) {
            ((FontFolderView) holder.itemView).setModal(item);
        }
    }

    public static void openFolder(FontFolderAdapter FontFolderAdapter, BaseQuickAdapter baseAdapter, View view, int position) {
        // Opens the folder at the tapped position.
        FontCollectionActivity.launchFolder(FontFolderAdapter.getItem(position));
    }

    public final boolean onFolderLongClick(FontFolderAdapter FontFolderAdapter, BaseQuickAdapter baseAdapter, View view, int position) {
        FontFolderBean FontFolderBean = FontFolderAdapter.getItem(position);
        if (FontFolderBean == null) {
            return false;
        }
        // The position is captured now and later used to remove the row once the delete succeeds.
        DialogHelper.showConfirm("是否确认删除该项数据", (dialog, v) -> confirmDelete(FontFolderBean, FontFolderAdapter, position, dialog, v), (dialog, v) -> onDeleteCancel(dialog, v));
        return true;
    }

    public static boolean onDeleteCancel(BaseDialog dialog, View v) {
        return false;
    }

    public final boolean confirmDelete(FontFolderBean entity, FontFolderAdapter FontFolderAdapter, int position, BaseDialog dialog, View v) {
        // Shows a waiting tip while the delete request runs; onFolderRemoved dismisses it.
        DialogHelper.showTipDefault();
        DictRemoteApi.deleteCollectDict(entity.getId(), outcome -> onFolderRemoved(FontFolderAdapter, position, outcome));
        return false;
    }

    public final void onFolderRemoved(FontFolderAdapter FontFolderAdapter, int position, Boolean removed) {
        if (activity.isDestroyed()) {
            return;
        }
        DialogHelper.dismissAll();
        // On failure the row stays in place and no message is shown. If the list changed in the
        // meantime, the captured position may point to another row.
        if (removed) {
            FontFolderAdapter.removeAt(position);
        }
    }
}
