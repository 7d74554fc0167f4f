package drag;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Drag-to-reorder for a BaseQuickAdapter grid or list: a long press picks an item up, moving it
 * moves the item in the adapter's data, and dropping it reports the move through
 * {@link DragCallback#onMoved}. Header, footer and load-more rows are never dragged.
 */
public class DragHelper extends ItemTouchHelper.Callback {
    public final DragCallback callback;

    public DragHelper(DragCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (callback.dataIndex(viewHolder) < 0) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = callback.dataIndex(viewHolder);
        int to = callback.dataIndex(target);
        if (from < 0 || to < 0) {
            return false;
        }
        callback.moveItem(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            callback.moved = false;
            callback.onSelected(viewHolder);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Reported once, when the item is dropped, and only if it really changed place.
        if (callback.moved) {
            callback.moved = false;
            callback.onMoved(viewHolder);
        }
    }

    /**
     * Keeps the adapter data in step with the drag. Override the hooks to learn about the pick-up
     * and the drop.
     */
    public static class DragCallback {
        public final BaseQuickAdapter<?, ?> quickAdapter;
        public boolean moved = false;

        public DragCallback(BaseQuickAdapter<?, ?> adapter) {
            this.quickAdapter = adapter;
        }

        /**
         * Index of the holder's item in the adapter data, or -1 for header/footer/load-more rows.
         */
        public int dataIndex(RecyclerView.ViewHolder holder) {
            int position = holder.getAbsoluteAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return -1;
            }
            int index = position - quickAdapter.getHeaderLayoutCount();
            return index >= 0 && index < quickAdapter.getData().size() ? index : -1;
        }

        /**
         * Moves the item at data index {@code from} to {@code to}, shifting the items between.
         */
        public void moveItem(int from, int to) {
            if (from == to) {
                return;
            }
            List<?> data = quickAdapter.getData();
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(data, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(data, i, i - 1);
                }
            }
            int header = quickAdapter.getHeaderLayoutCount();
            quickAdapter.notifyItemMoved(from + header, to + header);
            moved = true;
        }

        /** Called when an item is picked up. */
        public void onSelected(RecyclerView.ViewHolder viewHolder) {
        }

        /** Called when a moved item is dropped. */
        public void onMoved(RecyclerView.ViewHolder viewHolder) {
        }
    }
}
