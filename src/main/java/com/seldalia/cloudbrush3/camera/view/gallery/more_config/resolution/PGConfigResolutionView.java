/*
 * Shows a fixed list of three output sizes in a horizontal list and reports the chosen one to
 * listener. A click selects the row and then calls notifySelection. PGMoreConfigView drives this
 * view the same way, by setting the adapter's selection and calling notifySelection itself.
 */
package com.seldalia.cloudbrush3.camera.view.gallery.more_config.resolution;

import app.model.Size2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class PGConfigResolutionView extends FrameLayout {

    public PGConfigResolutionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.pg_layout_more_config_resolution, this, false);
        addView(view);

        {
            mRecyclerView = view.findViewById(R.id.mRecyclerView);
            mAdapter = new PGConfigResolutionAdapter();
            // The adapter must exist before setupRecyclerView attaches it, and the data is loaded
            // after it is attached.
            setupRecyclerView();
            loadResolutions();
        }
    }

    public final void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this::onItemClick);
    }

    public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        mAdapter.setSelectedPosition(position);
        notifySelection(position);
    }

    public final void loadResolutions() {
        ArrayList<Size2> list = new ArrayList<>();
        // This order sets indices 0, 1 and 2, which PGMoreConfigView pairs with its items array by
        // index.
        list.add(new Size2(720, 1280));
        list.add(new Size2(1280, 720));
        list.add(new Size2(720, 720));
        mAdapter.setNewData(list);
    }

    public void notifySelection(int position) {
        // With no listener, or no item at position, nothing is reported, and the selection set
        // beforehand stays.
        if (listener == null) return;

        final Size2 item = mAdapter.getItem(position);
        if (item == null) return;

        listener.onResolutionSelected(item);
    }

    public PGConfigResolutionAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnSelectionItemListener(OnSelectionItemListener listener) {
        this.listener = listener;
    }

    public interface OnSelectionItemListener {

        void onResolutionSelected(Size2 item);
    }

    /**
     * Returns the size at the adapter's current selection, which is 720x1280 until something else
     * is chosen.
     */
    public Size2 getCurrentItem() {
        return mAdapter.getItem(mAdapter.getSelectedPosition());
    }

    public final RecyclerView mRecyclerView;
    public final PGConfigResolutionAdapter mAdapter;
    public OnSelectionItemListener listener;
}
