/*
 * Horizontal strip of MiGeView previews, one per TypeItem, with the chosen type drawn in orange
 * and the others in grey300. setTypes loads the list into a lazily created TypeAdapter and stores
 * the listener. A tap highlights that type and reports it through TypeSelectListener.
 * setSelectedType moves the highlight without a callback. The selection is kept as a type number,
 * not a list position.
 */
package com.seldalia.cloudbrush3.gtie.view.WordConfig;

import app.util.ResourceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.component.MiGeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class WordMige extends FrameLayout {
    public WordMige(@NonNull Context context) {
        this(context, null);
    }

    public WordMige(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordMige(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View contentView = LayoutInflater.from(context).inflate(R.layout.component_word_mige, this, false);
        this.addView(contentView);

        RecyclerView rv = contentView.findViewById(R.id.RecyclerView1);
        rv.setLayoutManager(new LinearLayoutManager(contentView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // getAdapter builds the adapter on this first call; later calls return the same one.
        rv.setAdapter(this.getAdapter());
    }

    public static class TypeAdapter extends BaseQuickAdapter<TypeItem, BaseViewHolder> {
        public TypeAdapter() {
            super(R.layout.component_word_mige_item);
        }

        @Override
        public void convert(BaseViewHolder helper, TypeItem item) {
            MiGeView view = helper.getView(R.id.ImageViewMige1);
            view.setCurrentType(item.type);
            // Items are matched by type value, so all items sharing the selected type are drawn
            // orange.
            int color = ResourceUtils.getColor2(item.type == this.selectedType ? R.color.orange : R.color.grey300);
            view.setColor(color);
        }

        /**
         * The default of 0 means an item with type 0, if there is one, shows as selected before
         * anything is set.
         */
        public int selectedType = 0;

        public int getSelectedType() {
            return this.selectedType;
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setSelectedType2(int type) {
            // The same type returns early, skipping a full redraw.
            if (type == this.selectedType) return;
            this.selectedType = type;
            this.notifyDataSetChanged();
        }
    }
    public static class TypeItem{
        public int type;

        public TypeItem(int type) {
            this.type = type;
        }
    }

    public TypeAdapter adapter;
    private TypeAdapter getAdapter(){
        if(this.adapter == null){
            this.adapter = new TypeAdapter();
            this.adapter.setOnItemClickListener((adapter, view, position) -> {
                this.onItemClick(adapter, view, position);
            });
        }
        return this.adapter;
    }

    public final void onItemClick(BaseQuickAdapter adapter, View view, int position){
        // Without a listener the tap does nothing, not even the highlight, so setTypes needs a
        // non-null listener for taps to work.
        if(this.typeListener == null) return;

        TypeItem item = this.adapter.getItem(position);
        // A position with no item falls back to type 0.
        int type = item == null ? 0 : item.type;
        this.adapter.setSelectedType2(type);
        this.typeListener.onTypeSelected(type);
    }

    public TypeSelectListener typeListener;

    /**
     * 设置可选米格列表
     * */
    public void setTypes(List<TypeItem> list, TypeSelectListener listener){
        this.getAdapter().setNewData(list);
        // Replaces the listener along with the list; passing null turns off tap selection.
        this.typeListener = listener;
    }

    /**
     * 设置当前选中米格类型
     * */
    public void setSelectedType(int type){
        // Only moves the highlight; the listener is not notified.
        this.getAdapter().setSelectedType2(type);
    }

    /**
     * 当米格选中的事件
     * */
    public interface TypeSelectListener {
        /**
         * 当米格被选中时触发
         * */
        void onTypeSelected(int type);
    }
}
