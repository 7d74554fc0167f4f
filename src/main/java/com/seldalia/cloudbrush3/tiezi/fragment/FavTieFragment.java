/*
 * Shows the user's favourite articles in a two-column list without pull-to-refresh, and a long
 * press can pin one entry through a server request. Events with codes 210, 211 or 3 only mark the
 * list as stale; the refresh waits until the fragment is visible, through lazyLoad or
 * setCurrentVisible, both of which go through refreshIfNeeded.
 */
package com.seldalia.cloudbrush3.tiezi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import event.EventMessage;
import app.util.DialogHelper;
import app.api.SignedApiRequest;
import app.bean.Article;
import articlelist.ArticleListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.dialog.util.BaseDialog;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.BaseFragment;
import com.seldalia.cloudbrush3.me.CalligraphyTabsFragment;
import com.seldalia.cloudbrush3.tiezi.view.ArticleListAdapter;

public class FavTieFragment extends BaseFragment<BaseActivity> implements CalligraphyTabsFragment.Refreshable {

    private ArticleListView list;

    // fragmentVisible
    private boolean fragmentVisible;

    // 需要列表刷新
    private boolean needsRefresh;

    public static FavTieFragment newInstance() {
        FavTieFragment fragment = new FavTieFragment();
        return fragment;
    }

    public FavTieFragment () {
        fragmentVisible = false;
        needsRefresh = false;
    }

    private void onTopResult(Exception error, String result) {
        // An error ends here with a toast; a destroyed activity also skips the refresh.
        if (error != null) {
            DialogHelper.showErrorToast(error.getMessage());
            return;
        }

        if (mActivity.isDestroyed()) return;

        refreshIfNeeded();
    }

    private void requestTopCollection(int collectionId) {
        DialogHelper.showTipDefault();
        // The collection id replaces the {news} placeholder in the path, so id 42 posts to
        // /news/42/top-collections.
        SignedApiRequest.newInstance().setUrl("/news/{news}/top-collections".replace("{news}", String.valueOf(collectionId)))
                .withCallback((error, result) -> {
                    // The loading tip shown before the request is dismissed first, whatever the
                    // outcome.
                    DialogHelper.dismissAll();
                    onTopResult(error, result);
                }).post().execute();
    }

    // 点击确认置顶按键
    private boolean onTopChosen(int id, BaseDialog dialog, View v) {
        requestTopCollection(id);
        return false;
    }

    // 长按列表条目
    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Position 0 never offers the pin dialog; returning false leaves the long press
        // unconsumed.
        if (position == 0) return false;

        Article data = (Article) adapter.getItem(position);
        if (data == null) return false;
        int id = data.getId();
        DialogHelper.showConfirm("是否顶置该书法帖", (dialog, v) -> onTopChosen(id, dialog, v), (dialog, v) -> false);
        return true;
    }

    /**
     * It does not check needsRefresh, so the callers decide: lazyLoad and a successful pin call it
     * directly, and setCurrentVisible calls it only when a refresh is pending.
     */
    public void refreshIfNeeded() {
        // 如果可见，就刷新
        if (fragmentVisible && list != null) {
            list.refresh();
            needsRefresh = false;
        }
    }

    /**
     * Meets Refreshable by scrolling to the top; it does not reload data.
     */
    @Override
    public void refresh() {
        if (list == null) return;
        list.getBrv_list().getRecyclerView().scrollToPosition(0);
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);
        int code = event.getCode();
        // These codes do not refresh at once, so a hidden list is reloaded only after it is shown.
        if (code == 210 || code == 211 || code == 3) {
            needsRefresh = true;
        }
    }

    @Override
    public @Nullable View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        list = new ArticleListView(mContext);
        list.setCols(2);
        list.enableTopOnly();
        list.setActivity(mActivity);
        BaseQuickList brv_list = list.getBrv_list();
        // With pull-to-refresh off, the list changes only through refreshIfNeeded.
        brv_list.setEnablePullRefresh(false);

        // 设置空布局
        LoadingLayout loadingLayout = brv_list.getLoadingLayout();
        loadingLayout.setEmptyImage(R.drawable.null_collect);
        loadingLayout.setEmptyText("\n\n暂无收藏记录\n\n\n");

        // 设置长按监听，除了置顶收藏
        ArticleListAdapter adapter = (ArticleListAdapter) brv_list.getAdapter();
        // The cast requires the list's adapter to be an ArticleListAdapter; any other type throws
        // ClassCastException.
        adapter.setOnItemLongClickListener(this::onItemLongClick);
        return list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 收藏的列表是不需要重复创建的
        setReuseRootView(true);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Set before refreshIfNeeded, which otherwise does nothing; only the constructor sets it
        // false.
        fragmentVisible = true;
        refreshIfNeeded();
    }

    @Override
    public void setCurrentVisible(boolean isVisibleToUser) {
        super.setCurrentVisible(isVisibleToUser);
        if (!isVisibleToUser) return;
        if (!needsRefresh) return;
        refreshIfNeeded();
    }
}
