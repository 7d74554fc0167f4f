/*
 * Binds picture groups to list rows: each row shows the author name, a centre-cropped avatar and a
 * picture inside an aspect-ratio container. The picture target size is computed once from the
 * screen width. Because rows are recycled, each bind cancels the picture load stored on the image
 * view's tag before it starts a new one.
 */
package com.seldalia.cloudbrush3.camera.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.ScreenUtils;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvevel.cloudbrushcore.ui.AspectRatioView;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import model.PicGroup;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class CameraHomeAdapter extends BaseQuickAdapter<PicGroup, BaseViewHolder> {

    /**
     * These fractions of the screen width set the picture's target size in pixels.
     */
    public static final float WIDTH_RATIO = 0.7301F;
    public static final float HEIGHT_RATIO = 0.9843F;

    public final int imageWidth;
    public final int imageHeight;
    public final Context context;

    public CameraHomeAdapter(Context context) {
        super(R.layout.list_item_pic_group, null);
        this.context = context;

        float screenWidth = ScreenUtils.getScreenWidth();

        // Adding 0.5 before the int cast rounds to the nearest pixel. On a 1080-pixel screen the
        // width is 0.7301 × 1080 + 0.5 = 789.008, which becomes 789, and the height is 0.9843 ×
        // 1080 + 0.5 = 1063.544, which becomes 1063.
        imageWidth = (int) (WIDTH_RATIO * screenWidth + 0.5F);
        imageHeight = (int) (HEIGHT_RATIO * screenWidth + 0.5F);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, PicGroup item) {
        baseViewHolder.setText(R.id.text_description, "by: " + item.getAuthorName());

        AspectRatioView aspectRatioView = baseViewHolder.getView(R.id.aspect_picture);
        aspectRatioView.setRatio(item.getRatio());
        // The picture container stays hidden until a drawable arrives in the callback below. It
        // also stays hidden when the StringUtils.isEmpty check skips loading.
        aspectRatioView.setVisibility(View.GONE);

        Glide.with(context)
                .load(item.getAvatarUrl())
                .centerCrop()
                .into((ImageView) baseViewHolder.getView(R.id.image_avatar));

        AppCompatImageView imageView = baseViewHolder.getView(R.id.image_seal);
        // Clears the drawable left by the row's last item, so a recycled row never shows the old
        // picture while loading.
        imageView.setImageDrawable(null);
        Object previousTarget = imageView.getTag(R.id.image_seal);
        // Cancels the earlier load kept in the tag. Without this, a slow earlier load could finish
        // later and put the wrong picture into this row.
        if (previousTarget instanceof CustomTarget) {
            Glide.with(context).clear((CustomTarget<?>) previousTarget);
        }
        imageView.setTag(R.id.image_seal, null);
        if (!StringUtils.isEmpty(item.getPictureUrl())) {
            CustomTarget<Drawable> target = Glide.with(context)
                    .load(item.getPictureUrl())
                    .fitCenter()
                    .into(new CustomTarget<Drawable>(imageWidth, imageHeight) {

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            imageView.setImageDrawable(resource);
                            aspectRatioView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
            // Stores the new target so the next bind of this view can cancel it.
            imageView.setTag(R.id.image_seal, target);
        }
    }
}
