/*
 * Renders music entries as a name and a colour swatch. The entry at selectedPosition is marked by
 * showing its anchor and lifting the row by translationOffset. findByName also moves the selection
 * to its match.
 */
package com.seldalia.cloudbrush3.camera.view.gallery.music;

import app.music.MusicItem;
import app.util.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.Nullable;

import java.util.List;

public class PGMusicAdapter extends BaseQuickAdapter<MusicItem, BaseViewHolder> {

    /**
     * Starts at 1, so the second loaded entry is selected before any click.
     */
    public int selectedPosition = 1;
    public final int translationOffset;

    public PGMusicAdapter() {
        super(R.layout.pg_item_recycle_music);
        // Negative, so the selected row moves up by 4 dp.
        translationOffset = -ScreenUtils.dpToPx(4f);
    }

    @Override
    public void convert(BaseViewHolder helper, MusicItem item) {
        final boolean selected = helper.getAbsoluteAdapterPosition() == selectedPosition;
        helper.setText(R.id.mName, item.name);

        final SuperTextView mColor = helper.getView(R.id.mColor);
        mColor.w0(item.color);

        helper.setVisible(R.id.mAnchor, selected);
        // Unselected rows are reset to 0 because recycled item views may still carry the offset
        // from an earlier bind.
        helper.itemView.setTranslationY(selected ? translationOffset : 0);
    }

    @Nullable
    public MusicItem findByName(String name) {
        final List<MusicItem> data = getData();
        for (int i = 0, length = data.size(); i < length; i++) {
            final MusicItem item = data.get(i);
            // The first entry with an equal name wins. If none matches, null is returned and the
            // selection is left as it was.
            if (item.name.equals(name)) {
                setSelectedPosition(i);
                return item;
            }
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
