/*
 * A frame view that inflates a horizontal list of screen-animation choices and fills it in the
 * constructor with six fixed models. Each model has a name, a palette color, an animation type, a
 * recommended duration and a recommended music name. A tap first moves the adapter's selection and
 * then reports the tapped model to an optional listener. getCurrentModel reads whatever sits at
 * the adapter's selected position, which starts at 0, so the first model counts as current before
 * any tap.
 */
package com.seldalia.cloudbrush3.camera.view.gallery.screen_ani;

import app.anim.ScreenAnimator;
import app.gallery.ScreenAniModel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;

public class PGScreenAniSelectView extends FrameLayout {
    /**
     * Twelve packed colors; loadItems uses only the first six, through colorAt.
     */
    @ColorInt
    public static final int[] colors = new int[]{
            -870472,
            -3368653,
            -13408666,
            -7755310,
            -3355597,
            -13408717,
            -13159,
            -10053223,
            -3368500,
            -3355444,
            -6697729,
            -3368500
    };

    @ColorInt
    public static int colorAt(int i) {
        // The index wraps modulo the palette size, so i = 13 gives 13 % 12 = 1 and returns
        // colors[1]. i must be non-negative, since a negative remainder would index out of bounds.
        return colors[i % colors.length];
    }

    public final RecyclerView recyclerView;
    public final PGScreenAniAdapter adapter;

    public ItemSelectListener selectListener;

    public PGScreenAniSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_gallery_popup_select_ani, this, false);
        addView(contentView);

        recyclerView = contentView.findViewById(R.id.content_list);
        adapter = new PGScreenAniAdapter();

        // recyclerView and adapter must be assigned before these two calls, because both calls use
        // them.
        setupRecyclerView();

        loadItems();
    }

    public final void setupRecyclerView() {
        // Horizontal and not reversed, so the models run left to right in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, i) -> {
            onItemClick(adapter, view, i);
        });
    }

    public final void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        // The highlight moves even when no listener is set or the item lookup fails.
        this.adapter.setSelectedPosition(i);

        if (selectListener == null)
            return;

        var model = this.adapter.getItem(i);
        // If there is no model at the tapped position, the selection still moves but the listener
        // is not called.
        if (model == null)
            return;

        selectListener.onItemSelected(model);
    }

    public final void loadItems() {
        var list = new ArrayList<ScreenAniModel>();

        var model = new ScreenAniModel("动效1", colorAt(0), ScreenAnimator.AniType.ANI_random);
        // Every model gets the same recommended duration; only the name, color, type and music
        // name differ.
        model.recommendDuration = 5000;
        model.recommendMusicName = "音乐1";
        list.add(model);

        model = new ScreenAniModel("动效2", colorAt(1), ScreenAnimator.AniType.ANI_341);
        model.recommendDuration = 5000;
        model.recommendMusicName = "音乐3";
        list.add(model);

        model = new ScreenAniModel("动效3", colorAt(2), ScreenAnimator.AniType.ANI_435);
        model.recommendDuration = 5000;
        model.recommendMusicName = "音乐2";
        list.add(model);

        model = new ScreenAniModel("动效4", colorAt(3), ScreenAnimator.AniType.ANI_355);
        model.recommendDuration = 5000;
        model.recommendMusicName = "音乐5";
        list.add(model);

        model = new ScreenAniModel("动效5", colorAt(4), ScreenAnimator.AniType.ANI_random_snow);
        model.recommendDuration = 5000;
        model.recommendMusicName = "音乐4";
        list.add(model);

        model = new ScreenAniModel("动效6", colorAt(5), ScreenAnimator.AniType.MOVE_FULL_SHOW);
        model.recommendDuration = 5000;
        model.recommendMusicName = "音乐1";
        list.add(model);

        // Replaces the adapter's data. selectedPosition is left at its current value, 0 on first
        // load.
        adapter.setNewData(list);
    }

    public ScreenAniModel getCurrentModel() {
        // Returns the model at the stored position. This depends on that position still being in
        // range of the list set by loadItems.
        return adapter.getItem(adapter.getSelectedPosition());
    }


    public void setOnSelectItemListener(ItemSelectListener listener) {
        this.selectListener = listener;
    }

    public interface ItemSelectListener {
        void onItemSelected(ScreenAniModel model);
    }
}
