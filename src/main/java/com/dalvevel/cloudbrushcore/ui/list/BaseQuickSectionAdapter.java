/*
 * Flattens caller-defined sections into a single BRVAH multi-type list in which each section
 * becomes one header entry, one entry per row and one footer entry. Subclasses supply counts and
 * data through getSectionCount, getSectionSize, getRowData and getSectionData, and bind rows in
 * convertItem. reloadData rebuilds the flat list and reuses existing SectionEntry objects by
 * position. BRVAH's click, child click and long-click callbacks each go through one handler, which
 * looks up the entry and forwards section and row numbers, instead of an adapter position, to the
 * header, footer or row listener. In grids, headers and footers span the full width, while row
 * spans come from an optional SpanSizeLookup.
 */
package com.dalvevel.cloudbrushcore.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 继承自BaseMultiItemQuickAdapter，子类需实现
 * convertItem等抽象方法
 *
 * @param <S> Section类型
 * @param <R> Row类型
 */
public abstract class BaseQuickSectionAdapter<S, R, K extends BaseViewHolder> extends BaseMultiItemQuickAdapter<BaseQuickSectionAdapter.SectionEntry, K> {

    public interface OnItemClickListener<S, R, K extends BaseViewHolder> {
        void onItemClick(BaseQuickSectionAdapter<S, R, K> adapter, View view, int section, int row);
    }

    public interface OnSectionClickListener<S, R, K extends BaseViewHolder> {
        void onSectionClick(BaseQuickSectionAdapter<S, R, K> adapter, View view, int section);
    }

    public interface OnFooterClickListener<S, R, K extends BaseViewHolder> {
        void onFooterClick(BaseQuickSectionAdapter<S, R, K> adapter, View view, int section);
    }

    public interface OnItemChildClickListener<S, R, K extends BaseViewHolder> {
        void onItemChildClick(BaseQuickSectionAdapter<S, R, K> adapter, View view, int section, int row);
    }

    public interface OnHeaderChildClickListener<S, R, K extends BaseViewHolder> {
        void onHeaderChildClick(BaseQuickSectionAdapter<S, R, K> adapter, View view, int section);
    }

    public interface OnFooterChildClickListener<S, R, K extends BaseViewHolder> {
        void onFooterChildClick(BaseQuickSectionAdapter<S, R, K> adapter, View view, int section);
    }

    public interface OnItemLongClickListener<S, R, K extends BaseViewHolder> {
        boolean onItemLongClick(BaseQuickSectionAdapter<S, R, K> adapter, View view, int section, int row);
    }

    public interface OnHeaderLongClickListener<S, R, K extends BaseViewHolder> {
        boolean onHeaderLongClick(BaseQuickSectionAdapter<S, R, K> adapter, View view, int section);
    }

    public interface OnFooterLongClickListener<S, R, K extends BaseViewHolder> {
        boolean onFooterLongClick(BaseQuickSectionAdapter<S, R, K> adapter, View view, int section);
    }

    public interface OnItemChildLongClickListener<S, R, K extends BaseViewHolder> {
        boolean onItemChildLongClick(BaseQuickSectionAdapter<S, R, K> adapter, View view, int section, int row);
    }

    public interface OnHeaderChildLongClickListener<S, R, K extends BaseViewHolder> {
        boolean onHeaderChildLongClick(BaseQuickSectionAdapter<S, R, K> adapter, View view, int section);
    }

    public interface OnFooterChildLongClickListener<S, R, K extends BaseViewHolder> {
        boolean onFooterChildLongClick(BaseQuickSectionAdapter<S, R, K> adapter, View view, int section);
    }

    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int section, int row);
    }

    /**
     * Used both as view types and as the layout ids mapped to them. getItemView compares a layout
     * id with TYPE_HEADER and TYPE_FOOTER before inflating, so only TYPE_ITEM is mapped to a real
     * layout.
     */
    public static final int TYPE_HEADER = 0xFFFF_0000;
    public static final int TYPE_ITEM = 0xFFFF_0001;
    public static final int TYPE_FOOTER = 0xFFFF_0002;
    public final List<S> sections = new ArrayList<>();
    public OnItemClickListener<S, R, K> itemClickListener;
    public OnSectionClickListener<S, R, K> sectionClickListener;
    public OnFooterClickListener<S, R, K> footerClickListener;
    public OnItemChildClickListener<S, R, K> itemChildClickListener;
    public OnHeaderChildClickListener<S, R, K> headerChildClickListener;
    public OnFooterChildClickListener<S, R, K> footerChildClickListener;
    public OnItemLongClickListener<S, R, K> itemLongClickListener;
    public OnHeaderLongClickListener<S, R, K> headerLongClickListener;
    public OnFooterLongClickListener<S, R, K> footerLongClickListener;
    public OnItemChildLongClickListener<S, R, K> itemChildLongClickListener;
    public OnHeaderChildLongClickListener<S, R, K> headerChildLongClickListener;
    public OnFooterChildLongClickListener<S, R, K> footerChildLongClickListener;
    public SpanSizeLookup spanSizeLookup;

    public BaseQuickSectionAdapter(@LayoutRes int layoutResId) {
        // Starts with no data; entries appear only after reloadData or refresh.
        super(null);
        // Rows use the given layout. Headers and footers map to their own type constants, which
        // createBaseViewHolder turns into calls to createHeaderView and createFooterView.
        addItemType(TYPE_ITEM, layoutResId);
        addItemType(TYPE_HEADER, TYPE_HEADER);
        addItemType(TYPE_FOOTER, TYPE_FOOTER);
        initSpanSizeLookup();
        initListeners();
    }

    public final void initListeners() {
        // BRVAH's position-based callbacks are bound once here. They translate a position into
        // section and row and pass them to the listener fields below.
        setOnItemClickListener(this::onItemClick);
        setOnItemChildClickListener(this::onItemChildClick);
        setOnItemLongClickListener(this::onItemLongClick);
        setOnItemChildLongClickListener(this::onItemChildLongClick);
    }

    public final void initSpanSizeLookup() {
        // The view type argument is ignored; getSpanSize looks the entry up by position.
        setGridSpanSizeLookup((layoutManager, viewType, position) -> getSpanSize(layoutManager, position));
    }

    public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A position with no entry is ignored.
        SectionEntry entry = getItemOrNull(position);
        if (entry == null)
            return;
        switch (entry.getItemType()) {
            case TYPE_HEADER:
                if (sectionClickListener != null)
                    sectionClickListener.onSectionClick(this, view, entry.section);
                break;
            case TYPE_FOOTER:
                if (footerClickListener != null)
                    footerClickListener.onFooterClick(this, view, entry.section);
                break;
            default:
                if (itemClickListener != null)
                    itemClickListener.onItemClick(this, view, entry.section, entry.row);
                break;
        }
    }

    public final void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        SectionEntry entry = getItemOrNull(position);
        if (entry == null)
            return;
        switch (entry.getItemType()) {
            case TYPE_HEADER:
                if (headerChildClickListener != null)
                    headerChildClickListener.onHeaderChildClick(this, view, entry.section);
                break;
            case TYPE_FOOTER:
                if (footerChildClickListener != null)
                    footerChildClickListener.onFooterChildClick(this, view, entry.section);
                break;
            default:
                if (itemChildClickListener != null)
                    itemChildClickListener.onItemChildClick(this, view, entry.section, entry.row);
                break;
        }
    }

    public final boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        SectionEntry entry = getItemOrNull(position);
        if (entry == null)
            return false;
        // 未设置对应监听器时交给后面的监听器处理
        switch (entry.getItemType()) {
            // Cases have no break. A header whose listener is unset continues into the footer
            // check and then reaches itemLongClickListener with row 0. Returning false reports the
            // long click as not handled.
            case TYPE_HEADER:
                if (headerLongClickListener != null)
                    return headerLongClickListener.onHeaderLongClick(this, view, entry.section);
            case TYPE_FOOTER:
                if (footerLongClickListener != null)
                    return footerLongClickListener.onFooterLongClick(this, view, entry.section);
        }
        return itemLongClickListener != null && itemLongClickListener.onItemLongClick(this, view, entry.section, entry.row);
    }

    public final boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        SectionEntry entry = getItemOrNull(position);
        if (entry == null)
            return false;
        // 未设置对应监听器时交给后面的监听器处理
        switch (entry.getItemType()) {
            case TYPE_HEADER:
                if (headerChildLongClickListener != null)
                    return headerChildLongClickListener.onHeaderChildLongClick(this, view, entry.section);
            case TYPE_FOOTER:
                if (footerChildLongClickListener != null)
                    return footerChildLongClickListener.onFooterChildLongClick(this, view, entry.section);
            // Here the row listener call is the default case. Header or footer entries whose
            // listeners are unset reach it by falling through.
            default:
                return itemChildLongClickListener != null && itemChildLongClickListener.onItemChildLongClick(this, view, entry.section, entry.row);
        }
    }


    public final int getSpanSize(GridLayoutManager layoutManager, int position) {
        SectionEntry entry = getItemOrNull(position);
        if (entry == null) {
            // Positions without an entry take a single span.
            return 1;
        }
        switch (entry.getItemType()) {
            case TYPE_HEADER:
            case TYPE_FOOTER:
                // Headers and footers fill the whole grid row.
                return layoutManager.getSpanCount();
            default:
                // 有[spanSizeLookup]就通过他来修改大小，没有就默认为1
                return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(layoutManager, entry.section, entry.row);
        }
    }

    public final SectionEntry getOrCreateItem(List<SectionEntry> oldData, int index) {
        // Reuses the old entry at the same flat index when one exists. The caller overwrites type,
        // section and row, so reused objects carry no leftover values.
        return index >= oldData.size() ? new SectionEntry() : oldData.get(index);
    }

    public abstract int getSectionSize(int section);

    public abstract int getSectionCount();

    /**
     * 相比原来多了个row参数，
     * 即use {@link #getRowData(int, int)} instead {@link #getData()}
     */
    public abstract void convertItem(K helper, int section, int row);

    /**
     * 获取对应section行row的数据
     */
    @Nullable
    public abstract R getRowData(int section, int row);

    /**
     * 获得section对应的数据
     */
    @Nullable
    public abstract S getSectionData(int section);

    /**
     * Each earlier section occupies its rows plus one header and one footer, so start ends at this
     * section's header and its rows begin at start + 1. For example, with sizes 3 and 2,
     * refreshSection(1) gives start 5 and notifies positions 6 and 7. Headers and footers are not
     * included.
     */
    public void refreshSection(int section) {
        int start = 0;
        for (int i = 0; i < section; ++i) {
            start += getSectionSize(i) + 2;
        }
        notifyItemRangeChanged(start + 1, getSectionSize(section));
    }

    public void refresh() {
        reloadData(false);
    }

    /**
     * Builds the whole flat list from the subclass counts. For two sections of sizes 2 and 0 it
     * produces header 0, rows 0 and 1, footer 0, header 1 and footer 1, six entries in all.
     */
    public void reloadData(boolean setNew) {
        List<SectionEntry> oldData = getData();
        int position = 0;
        List<SectionEntry> newData = new ArrayList<>();
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            int sectionSize = getSectionSize(i);
            SectionEntry entry = getOrCreateItem(oldData, position++);
            entry.type = TYPE_HEADER;
            entry.section = i;
            // Headers and footers carry row 0, which is the row a row listener receives when a
            // long click falls through to it.
            entry.row = 0;
            newData.add(entry);
            for (int j = 0; j < sectionSize; j++) {
                entry = getOrCreateItem(oldData, position++);
                entry.type = TYPE_ITEM;
                entry.section = i;
                entry.row = j;
                newData.add(entry);
            }
            entry = getOrCreateItem(oldData, position++);
            entry.type = TYPE_FOOTER;
            entry.section = i;
            entry.row = 0;
            newData.add(entry);
        }
        // setNew selects setNewData; otherwise replaceData is used, which is the path refresh
        // takes.
        if (setNew) {
            setNewData(newData);
        } else {
            replaceData(newData);

        }
    }

    //region listeners setters
    public void setItemChildClickListener(OnItemChildClickListener<S, R, K> itemChildClickListener) {
        // These setters only store the section-aware listeners. The BRVAH listeners bound in
        // initListeners read these fields at click time, so a listener can be set or changed at
        // any point.
        this.itemChildClickListener = itemChildClickListener;
    }

    public void setItemChildLongClickListener(OnItemChildLongClickListener<S, R, K> itemChildLongClickListener) {
        this.itemChildLongClickListener = itemChildLongClickListener;
    }

    public void setItemClickListener(OnItemClickListener<S, R, K> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener<S, R, K> itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setFooterChildClickListener(OnFooterChildClickListener<S, R, K> footerChildClickListener) {
        this.footerChildClickListener = footerChildClickListener;
    }

    public void setFooterChildLongClickListener(OnFooterChildLongClickListener<S, R, K> footerChildLongClickListener) {
        this.footerChildLongClickListener = footerChildLongClickListener;
    }

    public void setFooterClickListener(OnFooterClickListener<S, R, K> footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    public void setFooterLongClickListener(OnFooterLongClickListener<S, R, K> footerLongClickListener) {
        this.footerLongClickListener = footerLongClickListener;
    }

    public void setHeaderChildClickListener(OnHeaderChildClickListener<S, R, K> headerChildClickListener) {
        this.headerChildClickListener = headerChildClickListener;
    }

    public void setHeaderChildLongClickListener(OnHeaderChildLongClickListener<S, R, K> headerChildLongClickListener) {
        this.headerChildLongClickListener = headerChildLongClickListener;
    }

    public void setSectionClickListener(OnSectionClickListener<S, R, K> sectionClickListener) {
        this.sectionClickListener = sectionClickListener;
    }

    public void setHeaderLongClickListener(OnHeaderLongClickListener<S, R, K> headerLongClickListener) {
        this.headerLongClickListener = headerLongClickListener;
    }

    public void setSectionSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    //endregion

    //region view<-->type setter,getter
    @NonNull
    @Override
    protected K createBaseViewHolder(@NonNull ViewGroup parent, int layoutResId) {
        // layoutResId is the value mapped to the view type, so the header and footer constants
        // reach getItemView unchanged.
        return createBaseViewHolder(getItemView(layoutResId, parent));
    }

    public View getItemView(int layoutResId, ViewGroup parent) {
        View view;
        // The type constants are checked first because they are not layouts that can be inflated.
        if (layoutResId == TYPE_HEADER) {
            view = createHeaderView(parent);
        } else if (layoutResId == TYPE_FOOTER) {
            view = createFooterView(parent);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        return view;
    }
    //endregion

    //region data holder
    @Override
    public void convert(K helper, SectionEntry item) {
        // Any type other than header or footer is bound as a row.
        switch (item.getItemType()) {
            case TYPE_HEADER:
                convertHeader(helper, item.section);
                break;
            case TYPE_FOOTER:
                convertFooter(helper, item.section);
                break;
            default:
                convertItem(helper, item.section, item.row);
                break;
        }
    }

    public void convertHeader(K helper, int section) {
    }

    public void convertFooter(K helper, int section) {
    }
    //endregion

    public List<S> getSections() {
        return sections;
    }

    //region view holder
    @LayoutRes
    public int getFooterLayoutId() {
        // A return of 0 means no footer layout, and createFooterView then builds an empty View.
        return 0;
    }


    public View createFooterView(ViewGroup parent) {
        int id = getFooterLayoutId();

        if (id != 0) {
            return LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
        } else {
            // A bare View keeps the footer entry in the list while showing nothing.
            return new View(getContext());
        }
    }

    @LayoutRes
    public int getHeaderLayoutId() {
        return 0;
    }

    public View createHeaderView(ViewGroup parent) {
        int id = getHeaderLayoutId();
        if (id != 0) {
            return LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
        } else {
            // As with footers, a bare View is used when no header layout id is given.
            return new View(getContext());
        }
    }

    //endregion

    //region Section

    public static class SectionEntry implements MultiItemEntity {
        /**
         * Mutable and reused across reloadData calls; the enclosing adapter writes these private
         * fields directly.
         */
        private int section;
        private int row;
        /**
         * Holds one of the TYPE_ constants and is returned as the BRVAH item type.
         */
        private int type;

        @Override
        public int getItemType() {
            return type;
        }
    }
    //endregion
}
