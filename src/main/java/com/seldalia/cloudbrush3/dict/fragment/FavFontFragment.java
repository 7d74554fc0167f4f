/*
 * Shows the user's favourite fonts in a four-column grid that loads page by page from FavFontApi,
 * opens a gallery at a chosen item and lets items be dragged to a new place. Each page comes back
 * through showList into the BaseQuickList. A drag records the item on selection, and on release
 * sends its srcId and the srcId of the item now in front of it to the server. The flag paused
 * stays false until lazyLoad runs, and refreshIfNeeded does nothing before then. Events of four
 * types set mNeedRefresh, and the list is reloaded the next time the fragment becomes visible.
 */
package com.seldalia.cloudbrush3.dict.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import event.EventMessage;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import com.main.app.user.api.FavFontApi;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvevel.cloudbrushcore.components.rv_moveable.SimpleItemTouchHelperCallback;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.BaseFragment;
import com.seldalia.cloudbrush3.dict.FullShowWordGalleryActivity;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.me.MyFavFragment;

import java.util.ArrayList;

public class FavFontFragment extends BaseFragment<BaseActivity> implements MyFavFragment.Refreshable {

    /**
     * Set to true by lazyLoad and not reset in this class; refreshIfNeeded only reloads once it is
     * true.
     */
    private boolean paused = false;
    /**
     * Set by handleBaseEventInMainThread and cleared by refreshIfNeeded after a reload;
     * setCurrentVisible reads it.
     */
    private boolean mNeedRefresh = false;
    /**
     * Item picked up by the current drag, captured on selection because its adapter position
     * changes while it is being dragged.
     */
    private SingleEvlaBex dragItem=null;

    private BaseQuickList<FavFontFragment.FontAdapter, SingleEvlaBex> fontList;
    private final static int MAX_ITEMS=36;


    private void loadList(FavFontFragment.FontAdapter adapter, int start) {
        // Page 1 starts from 0; any later page passes the number of items already in the adapter,
        // e.g. 36 when 36 items are shown.
        int startSrcId = start == 1 ? 0 : adapter.getData().size();
        FavFontApi.loadFavFonts(startSrcId, this::showList);
    }

    /**
     * On failure the order shown no longer matches the server's, so the list is reloaded (only
     * once lazyLoad has run) to restore it.
     */
    private void onMoveFinished(Boolean success) {
        // The reply arrives later, so the activity may already be gone when it does.
        if (mActivity.isDestroyed()) {
            return;
        }
        if (!success) {
            ToastUtils.showShortText("位置移动失败");
            refreshIfNeeded();
        }
    }

    public static FavFontFragment newInstance() {
        FavFontFragment fragent = new FavFontFragment();
        return fragent;
    }

    private void moveOnServer(final int srcId,int moveBeforeSrcId) {
        FavFontApi.moveFavFont(srcId, moveBeforeSrcId, this::onMoveFinished);
    }
    private void showList(ArrayList<SingleEvlaBex> list) {
        if(mActivity.isDestroyed()){
            return;
        }
        // A null list means the request failed; any other list, empty ones included, goes to
        // loadSuccess.
        if (list == null) {
            fontList.loadFailed();
        } else {
            fontList.loadSuccess(list);
        }

    }

    /**
     * Reloads whatever the value of mNeedRefresh; it returns quietly before lazyLoad or before the
     * list view exists.
     */
    public void refreshIfNeeded() {
        if (!paused) {
            return;
        }
        if (fontList == null) {
            return;
        }
        fontList.reload();
        mNeedRefresh = false;
    }

    @Override
    public void refresh() {
        if(fontList==null){
            return;
        }
        // Only scrolls back to the top; no data is fetched again.
        fontList.getRecyclerView().scrollToPosition(0);
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);
        // These four types only mark the list stale; nothing reloads until setCurrentVisible sees
        // the flag.
        switch (event.getType()) {
            case 310:
            case 312:
            case 311:
            case 3:
                mNeedRefresh = true;

        }

    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fontList = new BaseQuickList<>(mContext);
        // Pull-to-refresh is off, so reloads come only through refreshIfNeeded.
        fontList.setEnablePullRefresh(false);
        RecyclerView recyclerView = fontList.getRecyclerView();
        int padding = ScreenUtils.dp2px(5);
        recyclerView.setPadding(padding, padding, padding, padding);
        // With clipping off, items scroll through the 5dp padding instead of being cut at its
        // edge.
        recyclerView.setClipToPadding(false);
        fontList.getRecyclerView().setLayoutManager(new GridLayoutManager(mContext, 4));
        FavFontFragment.FontAdapter fontAdapter = new FavFontFragment.FontAdapter();
        fontList.setAdapter(fontAdapter);
        fontAdapter.w1((adapter, view, position) -> {
            // Passes the adapter's whole data list and the given position, so the gallery can page
            // through all loaded favourites.
            FullShowWordGalleryActivity.launch((ArrayList<SingleEvlaBex>) fontAdapter.getData(), position,false);
        });
        SimpleItemTouchHelperCallback.QuickAdapterDragListener dragListener = new SimpleItemTouchHelperCallback.QuickAdapterDragListener(fontAdapter) {
            @Override
            public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
                super.onItemSelected(viewHolder);

                SingleEvlaBex item = fontAdapter.getItem(viewHolder.getAbsoluteAdapterPosition());
                if (item == null) {
                    return ;
                }
                dragItem = item;

            }

            @Override
            public void onItemReleased(RecyclerView.ViewHolder viewHolder) {
                super.onItemReleased(viewHolder);
                if (dragItem == null) {
                    return;
                }

                int srcId = dragItem.getSrcId();
                // The adapter list already reflects the drag, so indexOf gives the drop position;
                // e.g. dropped at index 3, the srcId of the item at index 2 is sent with it.
                int position = fontAdapter.getData().indexOf(dragItem);
                // srcId of the item now in front of the dragged one, 0 when it is first
                int moveBeforeSrcId;
                if (position == 0) {
                    moveBeforeSrcId = 0;
                } else {
                    moveBeforeSrcId = fontAdapter.getData().get(position - 1).getSrcId();
                }

                moveOnServer(srcId,moveBeforeSrcId);

            }
        };


        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(dragListener));
        mItemTouchHelper.attachToRecyclerView(fontList.getRecyclerView());

        LoadingLayout loadingLayout = fontList.getLoadingLayout();
        loadingLayout.setEmptyImage(R.drawable.null_collect);
        loadingLayout.setEmptyText("\n\n暂无收藏记录\n\n\n");
        // The list passes a page number, which loadList turns into an offset.
        fontList.setOnLoadDataListener(page -> loadList(fontAdapter, page));
        return fontList;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReuseRootView(true);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // From here on refreshIfNeeded may reload, so the call after it reloads the list right
        // away.
        paused = true;
        refreshIfNeeded();
    }

    @Override
    public void setCurrentVisible(boolean isCurrentVisible) {
        super.setCurrentVisible(isCurrentVisible);
        // Reloads only when an event has marked the list stale, and only as the fragment comes
        // into view.
        if (isCurrentVisible && mNeedRefresh) {
            refreshIfNeeded();
        }
    }

    public static class FontAdapter extends BaseQuickAdapter<SingleEvlaBex, BaseViewHolder> {

        public FontAdapter() {
            super(R.layout.item_my_star_font);
        }

        @Override
        public void convert(BaseViewHolder helper, SingleEvlaBex item) {

            AppCompatImageView imageView = helper.getView(R.id.image);
            // Type 1 items are tinted white; the else branch clears the filter because view
            // holders are recycled and would otherwise keep the tint of an earlier type 1 item.
            if (item.getType() == 1) {
                imageView.setColorFilter(Color.WHITE);
            } else {
                imageView.clearColorFilter();
            }
            Glide.with(mContext)
                    .load(item.getBreviaryUrl())
                    .into(imageView);
        }
    }


}
