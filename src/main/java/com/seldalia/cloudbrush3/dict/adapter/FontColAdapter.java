/*
 * Shows a list of FontColBean rows, loading each row's image URL with Glide into the cell's image
 * view and applying one shared FontTransformation to every row when one is set. It also tracks at
 * most one selected row: tapping a row selects it, and only the row at the selected position is
 * drawn as editable. setTransformation treats a transformation that keeps both original colours as
 * no transformation, and rebinds all rows only when the stored value actually changes.
 * setSelectedPosition rebinds just the old and new rows.
 */
package com.seldalia.cloudbrush3.dict.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.cloudbrush.core.image.transform.FontTransformation;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obdadex.choudbrush.native_lib.opencv.FlgOpcvLibs;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;
import com.seldalia.cloudbrush3.dict.view.fontCollection.FontColViewCell;

import java.util.Objects;

public class FontColAdapter extends BaseQuickAdapter<FontColBean, BaseViewHolder> {
    private FontTransformation transformation;
    /**
     * -1 means no row is selected, so no cell is editable until a row is tapped.
     */
    private int selectedPosition = -1;

    public FontColAdapter() {
        super(R.layout.item_font_collection);
        setOnItemClickListener((adapter, view, position) -> {
            setSelectedPosition(position);
        });
    }

    @Override
    public void convert(BaseViewHolder holder, FontColBean item) {
        RequestBuilder<Drawable> request = Glide.with(mContext)
                .load(item.getImgUrl());
        // The field is read into a local once, so the null check and the apply use the same value.
        FontTransformation transformation = this.transformation;
        if (transformation != null) {
            request = request.apply(RequestOptions.bitmapTransform(transformation));
        }
        request.into(((FontColViewCell) holder.getView(R.id.iv_image)).image);
        ((FontColViewCell) holder.getView(R.id.iv_image)).setEditable(holder.getAbsoluteAdapterPosition() == selectedPosition);
    }

    public FontTransformation getOrDefaultTransformation() {
        FontTransformation transformation = this.transformation;
        if (transformation != null) {
            // When a transformation is held, the caller gets the result of copy(), while
            // getTransformation returns the held field itself.
            return transformation.copy();
        }
        // Without a held transformation, a fresh default is built with the original colour as both
        // arguments and a size of 300, and it is not stored in the adapter.
        transformation = new FontTransformation(FlgOpcvLibs.getOriginColor(), FlgOpcvLibs.getOriginColor(), 3, 1, 3 * 2, -1);
        transformation.size = 300;
        return transformation;
    }


    public FontTransformation getTransformation() {
        return transformation;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setTransformation(@Nullable FontTransformation transformation) {
        // a transformation that keeps both original colours is the same as none
        if (transformation != null && transformation.textColor == FlgOpcvLibs.getOriginColor() && transformation.backgroundColor == FlgOpcvLibs.getOriginColor())
            transformation = null;
        // Objects.equals also covers null on either side. For example, passing an original-colours
        // transformation while the field is already null becomes null, matches, and returns
        // without a rebind.
        if (Objects.equals(this.transformation, transformation)) return;
        this.transformation = transformation;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition == selectedPosition)
            return;
        // The old position is kept so both the deselected and newly selected rows are redrawn.
        int lastSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(selectedPosition);
    }
}
