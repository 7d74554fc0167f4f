/*
 * Shows a list of titled rows, each with an optional icon, in a popup window backed by a
 * RecyclerView. initView builds the list and adapter once at construction; setItems or setData
 * then fill it, and setSelectedIndex tints one row. A row tap goes through onItemClick, which
 * first asks the optional interceptor and dismisses the popup unless the interceptor returns true.
 * The setters return the popup itself so calls can be chained.
 */
package com.dalvevel.cloudbrushcore.ui.dialog.list_popup;

import app.util.ResourceUtils;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvevel.cloudbrushcore.R;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MyListPopupView extends PopupWindow {

    public interface ItemClickInterceptor {
        // Returns true to keep the popup open after the click
        boolean intercept(ListItem item, int index);
    }

    public static class ListItem {

        public String title;
        /**
         * A value of -1 means the row has no icon; the one-argument constructor uses it.
         */
        public int icon;

        public ListItem(String title) {
            this(title, -1);
        }

        public ListItem(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    public RecyclerView recyclerView;
    public DataAdapter adapter;
    public Context context;
    public ItemClickInterceptor itemClickInterceptor;

    public MyListPopupView(Context context) {
        this(context, null);
    }

    public MyListPopupView(Context context, @Nullable ItemClickInterceptor itemClickInterceptor) {
        super(context);
        this.context = context;
        this.itemClickInterceptor = itemClickInterceptor;

        initView();
    }

    public static MyListPopupView create(Context context) {
        return new MyListPopupView(context);
    }

    public void initView() {
        setWidth(ScreenUtils.designWidthToPx(310));
        setOutsideTouchable(true);
        setFocusable(true);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        int padding = ScreenUtils.dpToPx(10.0F);
        recyclerView.setPadding(0, padding, 0, padding);
        // Disabling clip to padding lets rows scroll through the 10 dp top and bottom padding
        // instead of being cut off at its edge.
        recyclerView.setClipToPadding(false);
        setContentView(recyclerView);
        recyclerView.setBackgroundResource(R.color.page_bg_dark);

        adapter = new DataAdapter();
        recyclerView.setAdapter(adapter);
        // Clicks are forwarded to onItemClick, which reads the item back from the popup's own
        // adapter field rather than from the lambda argument.
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MyListPopupView.ListItem item = this.adapter.getItem(position);
        // A null item is ignored, and the popup stays open.
        if (item == null) {
            return;
        }

        // Without an interceptor, or when it returns false, the tap closes the popup.
        if (itemClickInterceptor != null && itemClickInterceptor.intercept(item, position)) {
            return;
        }

        dismiss();
    }

    public MyListPopupView setData(List<ListItem> items) {
        this.adapter.setNewData(items);
        return this;
    }

    public MyListPopupView setItems(String[] titles, @Nullable int[] icons) {
        List<ListItem> items = new ArrayList<>();
        int len = titles.length;
        for (int i = 0; i < len; i++) {
            // When icons is given, it must have at least as many entries as titles, or the loop
            // fails with an index error; for example, 3 titles and 2 icons fail at i = 2. A null
            // icons array gives every row -1, meaning no icon.
            int icon = icons == null ? -1 : icons[i];
            ListItem item = new ListItem(titles[i], icon);
            items.add(item);
        }

        return setData(items);
    }

    public MyListPopupView setItemClickInterceptor(ItemClickInterceptor itemClickInterceptor) {
        this.itemClickInterceptor = itemClickInterceptor;
        return this;
    }

    public MyListPopupView setSelectedIndex(int index) {
        adapter.setSelectedIndex(index);
        return this;
    }

    public static class DataAdapter extends BaseQuickAdapter<ListItem, BaseViewHolder> {

        /**
         * -1 means no selection, so rows draw white with no icon tint.
         */
        public int selectedPosition = -1;

        public DataAdapter() {
            super(R.layout.item_my_list_popup);
        }

        @Override
        public void convert(BaseViewHolder helper, ListItem item) {
            int titleViewId = R.id.tv_title;
            helper.setText(titleViewId, item.title);

            int iconViewId = R.id.iv_icon;
            // The icon view is hidden for -1 and only given a resource otherwise, so -1 is never
            // passed as a resource id.
            helper.setVisible(iconViewId, item.icon != -1);
            if (item.icon != -1) {
                helper.setImageResource(iconViewId, item.icon);
            }

            AppCompatImageView iconView = helper.getView(iconViewId);

            // With a selection set, the selected row is tinted with the accent color
            if (selectedPosition != -1) {
                int color;
                // Compares with the holder's absolute adapter position, so selectedPosition 2
                // tints only the third row.
                if (selectedPosition == helper.getAbsoluteAdapterPosition()) {
                    color = ResourceUtils.getColor2(R.color.colorAccent);
                } else {
                    color = Color.WHITE;
                }
                
                // Rows are recycled, so both branches set the text color and the icon filter;
                // otherwise a reused row could keep the accent tint of the row it showed before.
                helper.setTextColor(titleViewId, color);
                iconView.setColorFilter(color);
            } else {
                helper.setTextColor(titleViewId, Color.WHITE);
                iconView.clearColorFilter();
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setSelectedIndex(int index) {
            selectedPosition = index;
            // The whole list is rebound so both the previous and the new selected row repaint.
            notifyDataSetChanged();
        }
    }
}
