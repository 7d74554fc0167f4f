/*
 * Shows seal images in a RecyclerView through BaseQuickAdapter, building each cell in code instead
 * of from a layout. Each cell is a white square with top and right margins and inner padding,
 * holding one image view. createBaseViewHolder goes through getItemView, which inflates only when
 * given a real layout id. convert then loads each model's url into the cell's first child with
 * Glide, and onBackClick opens the seal activity by class name.
 */
package com.seldalia.cloudbrush3.camera.view.seal.list;

import app.util.ScreenUtils;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import android.content.Intent;

import app.AppContext;
import app.util.ActivityStarter;

public class FF_SealAdapter extends BaseQuickAdapter<FF_SealModel, BaseViewHolder> {

    /**
     * Sizes are converted from dp to pixels once per adapter. The cell is itemSize on both sides,
     * so the image area is itemSize minus twice the padding, for example 70dp minus 10dp, giving
     * 60dp.
     */
    public final int itemSize = ScreenUtils.dpToPx(70.0F);
    public final int topMargin = ScreenUtils.dpToPx(10.0F);
    public final int rightMargin = ScreenUtils.dpToPx(12.0F);
    public final int padding = ScreenUtils.dpToPx(5.0F);

    // -1 tells getItemView to build the item view in code instead of inflating a layout
    public FF_SealAdapter() {
        super(-1);
    }

    @Override

    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {

        // Overriding this hook lets the code-built view replace the library's own inflation of the
        // layout id passed to the constructor.
        return createBaseViewHolder(getItemView(layoutResId, parent));

    }


    public View getItemView(int layoutResId, ViewGroup parent) {
        if(layoutResId!=-1){
            return android.view.LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        FrameLayout .LayoutParams marginLayoutParams;
        FrameLayout frameLayout = new FrameLayout (parent.getContext());
        frameLayout.setBackgroundColor(Color.WHITE);
        frameLayout.setLayoutParams(marginLayoutParams = new FrameLayout.LayoutParams(itemSize, itemSize));
        marginLayoutParams.topMargin = topMargin;
        marginLayoutParams.rightMargin = rightMargin;
        frameLayout.setPadding(padding, padding, padding, padding);
        AppCompatImageView imageView = new AppCompatImageView(parent.getContext());
        // -1 is MATCH_PARENT on both axes, so the image fills the padded frame.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        frameLayout.addView(imageView);
        return frameLayout;
    }

    @Override
    public void convert(BaseViewHolder helper, FF_SealModel item) {
        FrameLayout container = (FrameLayout) helper.itemView;
        // convert depends on the shape getItemView builds, with the image view as child 0 of a
        // FrameLayout; a view inflated from a real layout id would need the same shape for these
        // casts to hold.
        AppCompatImageView imageView = (AppCompatImageView) container.getChildAt(0);
        Glide.with(getContext()).load(item.url).into(imageView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static void onBackClick(View view) {
        // Same as SealActivity.start(), named by class name so that this list (and the editor
        // that holds it) does not depend on the seal maker being built.
        ActivityStarter.startActivity(new Intent().setClassName(AppContext.getApplication(),
                "com.seldalia.cloudbrush3.camera.SealActivity"));
    }
}
