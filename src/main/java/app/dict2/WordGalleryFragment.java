/*
 * Shows the user's starred single characters in a four-column grid, and items can be dragged to
 * change their order. Pages are fetched by offset, and the list loads when the fragment first
 * becomes visible. Later event codes only mark it stale until it is visible again. During a drag,
 * onSelected records the grabbed item, and onMoved sends its id and the id of its new predecessor
 * to the server. A failed move shows a toast and reloads the list to restore the server order.
 */
package app.dict2;

import com.seldalia.cloudbrush3.common.BaseActivity;
import app.ui.base.BaseLazyFragment;
import app.dict.remote.DictRemoteApi;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import drag.DragHelper;

import event.EventMessage;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.FullShowWordGalleryActivity;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.me.CalligraphyTabsFragment;

import java.util.ArrayList;

/**
 * 收藏的单字图集 Fragment,支持拖动调整顺序
 */
public class WordGalleryFragment extends BaseLazyFragment<BaseActivity> implements CalligraphyTabsFragment.Refreshable {

    /**
     * Declared here; the page request below passes only an offset.
     */
    public static final int PAGE_SIZE = 36;

    /**
     * The item grabbed by the current drag; onMoved reads it to find where it ended up.
     */
    public SingleEvlaBex selectedModel;

    public BaseQuickList<WordGalleryAdapter, SingleEvlaBex> list;

    /**
     * Fragment 是否可见
     */
    public boolean visible = false;

    /**
     * 是否需要重新加载列表
     */
    public boolean reloadPending = false;

    public static WordGalleryFragment newInstance() {
        return new WordGalleryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewCached(true);
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        list = new BaseQuickList<>(context);
        list.setEnablePullRefresh(false);
        RecyclerView recyclerView = list.getRecyclerView();
        int padding = ScreenUtils.dpToPx(5f);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setClipToPadding(false);

        list.getRecyclerView().setLayoutManager(new GridLayoutManager(context, 4));
        WordGalleryAdapter adapter = new WordGalleryAdapter();
        list.setAdapter(adapter);
        adapter.setOnItemClickListener((baseAdapter, view, position) -> openGallery(adapter, baseAdapter, view, position));
        DragHelper.DragCallback dragCallback = new DragHelper.DragCallback(adapter) {
            @Override
            public void onMoved(RecyclerView.ViewHolder viewHolder) {
                super.onMoved(viewHolder);
                // A move without a recorded selection sends nothing to the server.
                if (selectedOf(WordGalleryFragment.this) == null) {
                    return;
                }
                int targetId = selectedOf(WordGalleryFragment.this).getSrcId();
                int position = adapter.getData().indexOf(selectedOf(WordGalleryFragment.this));
                // The server gets the moved item's srcId and the srcId of the item now before it,
                // or 0 when it lands first. Example: dropped at index 3, it sends the srcId of the
                // item at index 2.
                int previousId = position == 0 ? 0 : adapter.getData().get(position - 1).getSrcId();
                onItemMoved(WordGalleryFragment.this, targetId, previousId);
            }

            @Override
            public void onSelected(RecyclerView.ViewHolder viewHolder) {
                super.onSelected(viewHolder);
                // Records the item under the finger when the drag starts.
                SingleEvlaBex entity = adapter.getItem(viewHolder.getAbsoluteAdapterPosition());
                if (entity == null) {
                    return;
                }
                setSelected(WordGalleryFragment.this, entity);
            }
        };
        DragHelper dragHelper = new DragHelper(dragCallback);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragHelper);
        itemTouchHelper.attachToRecyclerView(list.getRecyclerView());

        LoadingLayout loadingLayout = list.getLoadingLayout();
        loadingLayout.setIconRes(R.drawable.icon_empty);
        loadingLayout.setEmptyText("\n\n暂无收藏记录\n\n\n");

        list.setOnLoadDataListener(page -> loadPage(adapter, page));
        return list;
    }

    public final void loadPage(WordGalleryAdapter adapter, int page) {
        // Page 1 starts at offset 0, and later pages continue from the number already loaded.
        // After 36 items, the next request uses offset 36.
        int offset = page == 1 ? 0 : adapter.getData().size();
        DictRemoteApi.queryMyStarred(offset, this::showList);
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
     * 刷新图集数据
     */
    public void refreshIfVisible() {
        // Runs only after the first lazy load and once the list exists; otherwise reloadPending
        // stays set.
        if (visible && list != null) {
            list.refresh();
            reloadPending = false;
        }
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage message) {
        super.handleBaseEventInMainThread(message);
        switch (message.getCode()) {
            case 310:
            case 312:
            case 311:
            case 3:
                // These events only mark the gallery as stale; it reloads when it next becomes
                // visible.
                reloadPending = true;
                break;
        }
    }

    @Override
    public void refresh() {
        if (list == null) {
            return;
        }
        // The Refreshable callback only scrolls to the top.
        list.getRecyclerView().scrollToPosition(0);
    }

    public final void showList(ArrayList<SingleEvlaBex> data) {
        // Replies after the activity is destroyed are dropped.
        if (activity.isDestroyed()) {
            return;
        }

        if (data == null) {
            list.failLoad();
        } else {
            list.onRequestSuccess(data);
        }
    }

    public static class WordGalleryAdapter extends BaseQuickAdapter<SingleEvlaBex, BaseViewHolder> {

        public WordGalleryAdapter() {
            super(R.layout.item_word_gallery);
        }

        @Override
        public void convert(BaseViewHolder holder, SingleEvlaBex item) {
            AppCompatImageView iconView = (AppCompatImageView) holder.getView(R.id.icon);
            // Type 1 icons get a white tint. The else branch clears it, so a recycled row never
            // keeps the tint from an earlier item.
            if (item.getType() == 1) {
                iconView.setColorFilter(Color.WHITE);
            } else {
                iconView.clearColorFilter();
            }
            Glide.with(getContext()).load(item.getBreviaryUrl()).into(iconView);
        }
    }

    public static void onItemMoved(WordGalleryFragment galleryFragment, int from, int to) {
        // The two arguments are srcIds: the moved item and its new predecessor, not positions.
        galleryFragment.moveItem(from, to);
    }

    public final void moveItem(int from, int to) {
        DictRemoteApi.reorderStar(from, to, this::onMoveResult);
    }

    public final void onMoveResult(Boolean moved) {
        if (activity.isDestroyed()) {
            return;
        }
        // The local order already shows the drag, so a failed move reloads to match the server.
        // refreshIfVisible only does this after the first lazy load.
        if (!moved) {
            ToastUtils.showShortText("位置移动失败");
            refreshIfVisible();
        }
    }

    public static void openGallery(WordGalleryAdapter WordGalleryAdapter, BaseQuickAdapter baseAdapter, View view, int position) {
        // Passes the whole loaded list with the tapped index, so the full-screen view can page
        // through all loaded items.
        FullShowWordGalleryActivity.launch((ArrayList<SingleEvlaBex>) WordGalleryAdapter.getData(), position, false);
    }

    public static SingleEvlaBex setSelected(WordGalleryFragment wordGalleryFragment, SingleEvlaBex entity) {
        return wordGalleryFragment.selectedModel = entity;
    }

    public static SingleEvlaBex selectedOf(WordGalleryFragment wordGalleryFragment) {
        return wordGalleryFragment.selectedModel;
    }
}
