/*
 * Shows the music choices in a horizontal list, with the selected entry's name in mName. Clicks
 * select the row, update the label and tell listener, while selectByName selects by name without
 * telling listener. loadMusicList fills a fixed list whose first entry has no audio path and whose
 * other entries take swatch colours from colors in order.
 */
package com.seldalia.cloudbrush3.camera.view.gallery.music;

import app.music.MusicItem;
import app.util.ResourceUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;

import java.util.ArrayList;

public class PGMusicSelectView extends FrameLayout {

    @ColorInt
    public final static int[] colors = new int[]{0xFFF2B7B8, 0xFFCC9933, 0xFF336666, 0xFF89A9D2, 0xFFCCCC33, 0xFF336633, 0xFFFFCC99, 0xFF669999, 0xFFCC99CC, 0xFFCCCCCC, 0xFF99CCFF, 0xFFCC99CC};

    @ColorInt
    public static int getColor(int i) {
        // Wraps for non-negative i: 13 % 12 = 1 picks the second colour.
        return colors[i % colors.length];
    }

    public PGMusicSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.pg_layout_music_select, this, false);
        addView(view);

        {
            mName = view.findViewById(R.id.mName);

            mRecyclerView = view.findViewById(R.id.mRecyclerView);
            mAdapter = new PGMusicAdapter();
            setupRecyclerView();
            loadMusicList();
        }
    }

    private void setNameWithModel(MusicItem item) {
        // A null item leaves the label showing the previous name.
        if (item != null) mName.setText(item.name);
    }

    public final void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this::onItemClick);
    }

    public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The selection moves before the null check, so the highlight changes even when no item is
        // found.
        mAdapter.setSelectedPosition(position);

        final MusicItem item = mAdapter.getItem(position);
        if (item == null) return;

        setNameWithModel(item);
        if (listener != null) listener.onMusicSelected(item);
    }

    @Nullable
    public MusicItem selectByName(String name) {
        if (mAdapter == null) return null;
        final MusicItem item = mAdapter.findByName(name);
        // When no name matches, the label and the selection both stay as they were.
        setNameWithModel(item);
        return item;
    }

    public final void loadMusicList() {
        ArrayList<MusicItem> musicList = new ArrayList<>();
        // Entry 0 has a null audio path, and entries 1 to 5 use the first five colours.
        musicList.add(new MusicItem("无音乐", ResourceUtils.getColor2(R.color.translate_50), null));
        musicList.add(new MusicItem("音乐1", getColor(0), "audio/tianshishengling.aac"));
        musicList.add(new MusicItem("音乐2", getColor(1), "audio/wistful_harp.aac"));
        musicList.add(new MusicItem("音乐3", getColor(2), "audio/spanish_rose.aac"));
        musicList.add(new MusicItem("音乐4", getColor(3), "audio/the_beauty_of_love.aac"));
        musicList.add(new MusicItem("音乐5", getColor(4), "audio/bravado.aac"));
        mAdapter.setNewData(musicList);

        // With the adapter's default selection of 1, the label starts on the first entry that has
        // an audio path.
        setNameWithModel(getCurrentModel());
    }

    /**
     * @return 当前选择中的音乐
     */
    public MusicItem getCurrentModel() {
        // Returns the entry at the adapter's selection, which both clicks and findByName move.
        return mAdapter.getItem(mAdapter.getSelectedPosition());
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        this.listener = listener;
    }

    public OnSelectItemListener listener;

    public interface OnSelectItemListener {

        void onMusicSelected(MusicItem item);
    }

    public final RecyclerView mRecyclerView;
    public final PGMusicAdapter mAdapter;

    public final AppCompatTextView mName;
}
