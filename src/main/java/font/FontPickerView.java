/*
 * Shows a horizontal, centered list of font names inside a frame and reports taps to one listener.
 * The constructor stores the context and then builds the RecyclerView and its FontAdapter, so
 * setData, setSelectedType and clicks all go through that adapter from construction on. A tap
 * travels from the adapter to onItemClicked, which looks up the item and forwards it with its
 * position, while setSelectedType recolors the rows whose type matches.
 */
package font;

import app.util.ResourceUtils;
import app.util.ScreenUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class FontPickerView extends FrameLayout {
    public FontAdapter adapter;
    public Context context;
    public OnItemClickListener listener;

    /**
     * Builds the RecyclerView from the context field, so that field must be set first; the
     * constructor assigns it just before calling this, and setData and setSelectedType rely on the
     * adapter assigned here.
     */
    public final void initRecycler() {
        RecyclerView recycler = new RecyclerView(context);
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(recycler, layoutParams);
        recycler.setAdapter(adapter = new FontAdapter());
        adapter.setOnItemClickListener(this::onItemClicked);
    }

    public void setData(List<FontItem> data) {
        adapter.setNewData(data);
    }

    /**
     * The position comes from the adapter; an item looked up as null is skipped so the listener
     * never receives null, and without a listener the tap is dropped.
     */
    public final void onItemClicked(BaseQuickAdapter _adapter, View v, int position) {
        FontItem item = adapter.getItem(position);
        if (item == null) return;
        if (listener != null) listener.onItemClick(item, position);
    }

    public void setOnClickItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public void setSelectedType(int type) {
        adapter.setSelected(type);
    }

    public static class FontAdapter extends BaseQuickAdapter<FontItem, BaseViewHolder> {
        /**
         * Type drawn in the highlight color; it starts at 0, so before any setSelectedType call
         * the items of type 0 are highlighted.
         */
        public int selected = 0;

        /**
         * The same 12 dp padding goes on all four sides of each label, converted to pixels once
         * when the adapter is built.
         */
        public int padding = ScreenUtils.dpToPx(12.0F);

        public FontAdapter() {
            // -1 is not a layout; onCreateDefViewHolder builds the text view in code instead of
            // inflating one.
            super(-1);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            AppCompatTextView textView = new AppCompatTextView(parent.getContext());
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(16f);
            return createBaseViewHolder(textView);
        }

        @Override
        public void convert(BaseViewHolder helper, FontItem item) {
            AppCompatTextView view = (AppCompatTextView) helper.itemView;
            view.setText(item.getTitle());
            // Only items whose type equals selected get the resource color and all others are
            // white, so several items sharing a type are all highlighted.
            view.setTextColor(selected == item.getType() ? ResourceUtils.getColor2(2131034712) : Color.WHITE);
        }

        public void setSelected(int selected) {
            // Passing the current value skips the rebind; any other value rebinds every row so
            // convert repaints colors, e.g. going from 0 to 2 turns type-0 rows white and type-2
            // rows highlighted.
            if (selected == this.selected) return;
            this.selected = selected;
            notifyDataSetChanged();
        }
    }

    /**
     * One list entry: the label shown and the type that setSelectedType matches against.
     */
    public static class FontItem {
        private String title;
        private int type;

        public FontItem() {
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public FontItem(String title, int type) {
            this.title = title;
            this.type = type;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FontItem item, int position);
    }


    public FontPickerView(@NonNull Context context) {
        this(context, null);
    }

    public FontPickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initRecycler();
    }
}
