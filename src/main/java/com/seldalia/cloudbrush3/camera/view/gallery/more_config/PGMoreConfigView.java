/*
 * Builds a horizontal row of config tiles above two panels, for duration and resolution, and shows
 * the panel whose index equals the tile selection. Tile clicks go through onItemClick: a type 3
 * tile forwards to the title listener, and a type 2 tile steps the resolution panel's selection
 * forward and swaps the tile's content for the matching entry of items. Other tiles become the
 * selection. The items array and the resolution panel's adapter share indices, so index i of one
 * is always used with index i of the other.
 */
package com.seldalia.cloudbrush3.camera.view.gallery.more_config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ArrayUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.view.gallery.more_config.duration.PGConfigDurationView;
import com.seldalia.cloudbrush3.camera.view.gallery.more_config.resolution.PGConfigResolutionView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.PGConfigItem;

import java.util.ArrayList;

public class PGMoreConfigView extends FrameLayout {

    public PGMoreConfigView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.pg_layout_more_config, this, false);
        addView(view);

        {
            mRecyclerView = view.findViewById(2131231585);
            mAdapter = new PGMoreConfigAdapter();

            mDurationView = view.findViewById(R.id.mDurationView);
            mResolutionView = view.findViewById(R.id.mResolutionView);
            // This order sets each panel's index: position 0 maps to the duration panel and 1 to
            // the resolution panel, and updateSelection relies on it.
            views = new View[]{mDurationView, mResolutionView};

            items = new PGConfigItem[]{new PGConfigItem(context.getString(R.string.pg_dialog_more_config_resolution_9_16), R.drawable.icon_setting_9_16, 2), new PGConfigItem(context.getString(R.string.pg_dialog_more_config_resolution_16_9), R.drawable.icon_setting_16_9, 2), new PGConfigItem(context.getString(R.string.pg_dialog_more_config_resolution_1_1), R.drawable.icon_setting_1_1, 2)};

            setupRecyclerView();
            setupData(context);
            // Must run after views is assigned and setupData has filled the adapter. With the
            // default selection of 0, the duration panel starts visible and the resolution panel
            // starts gone.
            updateSelection();
        }
    }

    public static void setVisibleIfSelected(int selectedPosition, int i, View v) {
        v.setVisibility(i == selectedPosition ? VISIBLE : GONE);
    }

    private void setupData(Context context) {
        final ArrayList<PGConfigItem> items = new ArrayList<>();
        items.add(new PGConfigItem(context.getString(R.string.pg_dialog_more_config_duration), R.drawable.zivn_tab_duration, 1));
        // The resolution tile starts as items[0], which matches the resolution adapter's default
        // selection of 0.
        items.add(this.items[0]);
        items.add(new PGConfigItem(context.getString(R.string.pg_dialog_more_config_helper), R.drawable.icon_setting_guide, 3));
        mAdapter.setNewData(items);
    }

    public final void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this::onItemClick);
    }

    public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        final PGConfigItem item = mAdapter.getItem(position);
        if (item == null) return;

        if (item.type == 3) {
            dispatchPerformSetTitle();
            return;
        }

        // Resolution entry: cycle to the next resolution and show it in place
        if (item.type == 2) {
            // Wraps past the last entry: with three items, 2 + 1 becomes 0, and 1 + 1 becomes 2.
            final int index = (mResolutionView.getAdapter().getSelectedPosition() + 1) % this.items.length;
            mResolutionView.getAdapter().setSelectedPosition(index);
            mResolutionView.notifySelection(index);
            // Replaces the clicked tile with items[index], so its name and icon show the newly
            // chosen entry.
            mAdapter.setData(position, this.items[index]);
            // With -1 no tile is highlighted, and updateSelection hides both panels.
            position = -1;
        }

        mAdapter.setSelectedPosition(position);
        updateSelection();
    }

    public final void dispatchPerformSetTitle() {
        if (titleListener != null) {
            titleListener.onPerformSetTitle();
        }
    }

    public final void updateSelection() {
        final int selectedPosition = mAdapter.getSelectedPosition();
        ArrayUtils.forAllDo(views, (int i, View v) -> setVisibleIfSelected(selectedPosition, i, v));
    }

    public void setOnPerformSetTitleListener(OnPerformSetTitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public OnPerformSetTitleListener titleListener;

    public final RecyclerView mRecyclerView;
    public final PGMoreConfigAdapter mAdapter;

    public final PGConfigDurationView mDurationView;
    public final PGConfigResolutionView mResolutionView;

    public final View[] views;
    public final PGConfigItem[] items;

    public interface OnPerformSetTitleListener {
        void onPerformSetTitle();
    }
}
