/*
 * Section adapter behind the author grid. Each AuthorSection becomes a header plus one row per
 * author. The adapter keeps two pieces of state: the picked author names and the set of collapsed
 * section indices. A collapsed section shows at most MAX_VISIBLE_AUTHORS rows, and its header
 * button toggles that state and refreshes. Clicking a row adds or removes the author's name, up to
 * 10 names; headers list their picked authors and rows draw a selected badge. The owning list
 * clears both states on page 1 and reads the picks through getSelectedNamesText.
 */
package com.seldalia.cloudbrush3.gtie.view.GoodTieCategory;

import bean.Author;
import bean.AuthorSection;
import app.util.ArrayUtils;
import app.util.ToastUtils;

import android.annotation.SuppressLint;
import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickSectionAdapter;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryBadgeView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GoodTieCategoryAuthorGrpListAdapter extends BaseQuickSectionAdapter<AuthorSection, Author, BaseViewHolder> {

    /**
     * 栏目收起时显示的作者数量
     */
    public static final int MAX_VISIBLE_AUTHORS = 9;

    /**
     * 已选中的作者名称列表
     */
    public final List<String> selectedNames = new ArrayList<>();
    /**
     * 保存已收起的分区序号，不在集合中的分区为展开状态
     */
    public final HashSet<String> expandedSections = new HashSet<>();

    @SuppressLint("NotifyDataSetChanged")
    public GoodTieCategoryAuthorGrpListAdapter() {
        super(R.layout.row_gtie_category_agl);

        this.setItemClickListener(this::onAuthorClick);
        this.setHeaderChildClickListener(this::onSectionToggle);
        // Registers SuperButton1, the expand/collapse button drawn in convertHeader, for child
        // clicks.
        addChildClickViewIds(R.id.SuperButton1);
    }

    @Override
    public int getSectionSize(int index) {
        AuthorSection section = this.getSectionData(index);
        if (section == null || section.authorList == null) {
            return 0;
        }
        // Example: a section with 15 authors has 15 rows when expanded and 9 when collapsed; one
        // with 5 authors has 5 either way.
        int size = section.authorList.size();
        // 收起时只显示前 MAX_VISIBLE_AUTHORS 条
        return this.isExpanded(index) ? size : Math.min(MAX_VISIBLE_AUTHORS, size);
    }

    @Override
    public int getSectionCount() {
        return this.getSections().size();
    }

    /**
     * 重置所有栏目的展开状态
     */
    @SuppressLint("NotifyDataSetChanged")
    public void clearExpanded() {
        this.expandedSections.clear();
        this.notifyDataSetChanged();
    }

    /**
     * 清空所有已选中的作者
     */
    @SuppressLint("NotifyDataSetChanged")
    public void clearSelected() {
        this.selectedNames.clear();
        this.notifyDataSetChanged();
    }

    @Override
    @Nullable
    public Author getRowData(int sectionIndex, int rowIndex) {
        AuthorSection section = this.getSectionData(sectionIndex);
        if (section == null || section.authorList == null) {
            return null;
        }
        if (rowIndex < 0 || rowIndex >= section.authorList.size()) {
            return null;
        }
        return section.authorList.get(rowIndex);
    }

    @Override
    @Nullable
    public AuthorSection getSectionData(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= this.getSections().size()) {
            return null;
        }
        return this.getSections().get(sectionIndex);
    }

    /**
     * 获取已选中的作者名称，格式为：名称1,名称2,名称3
     */
    @Nullable
    public String getSelectedNamesText() {
        // Names come out in the order they were picked, e.g. picking A then B gives "A,B".
        if (this.selectedNames.isEmpty()) {
            return null;
        }
        return ArrayUtils.join(this.selectedNames.toArray(), ",");
    }

    /**
     * 获取某个分区是否展开
     */
    public final boolean isExpanded(int sectionIndex) {
        return !this.expandedSections.contains("" + sectionIndex);
    }

    /**
     * 点击作者
     */
    public final void onAuthorClick(BaseQuickSectionAdapter adapter, View view, int sectionIndex, int rowIndex) {
        Author item = this.getRowData(sectionIndex, rowIndex);
        if (item == null) return;

        // Picks are matched by name, so authors sharing a name in different sections are picked
        // and unpicked together.
        if (this.selectedNames.contains(item.name)) {
            this.selectedNames.remove(item.name);
        } else {
            // Removing a name is always allowed; only adding an eleventh name is refused with a
            // toast, and the selection stays unchanged.
            if (this.selectedNames.size() >= 10) {
                ToastUtils.showErrorText("请勿超过10个");
                return;
            }
            this.selectedNames.add(item.name);
        }
        // Redraws everything because headers also show the picked names.
        this.notifyDataSetChanged();
    }

    /**
     * 点击分区右侧按钮（展开/收起）
     */
    public final void onSectionToggle(BaseQuickSectionAdapter adapter, View view, int sectionIndex) {
        this.toggleExpanded(sectionIndex);
    }

    /**
     * 切换某个分区的展开/收起状态，并刷新显示
     */
    public final void toggleExpanded(int sectionIndex) {
        String key = "" + sectionIndex;
        if (this.expandedSections.contains(key)) {
            this.expandedSections.remove(key);
        } else {
            this.expandedSections.add(key);
        }
        // Row counts from getSectionSize depend on this state, so the adapter is refreshed after
        // each toggle.
        this.refresh();
    }

    @Override
    public void convertHeader(BaseViewHolder helper, int sectionIndex) {
        AuthorSection section = this.getSectionData(sectionIndex);
        if (section == null) {
            return;
        }
        helper.setText(R.id.SingleLineTextView1, section.sectionName);
        // The label names the action the button will take: 收起 while expanded, 展开 while collapsed.
        helper.setText(R.id.SuperButton1, this.isExpanded(sectionIndex) ? "收起" : "展开");
        // The button appears only when collapsing would hide something, that is, when a section
        // has more than 9 authors.
        boolean hasMoreWidget = section.authorList != null && section.authorList.size() > MAX_VISIBLE_AUTHORS;
        helper.getView(R.id.SuperButton1).setVisibility(hasMoreWidget ? View.VISIBLE : View.GONE);
        // 显示已选中的作者
        List<String> selectedForSection = new ArrayList<>();
        if (section.authorList != null) {
            for (Author item : section.authorList) {
                if (this.selectedNames.contains(item.name)) {
                    selectedForSection.add(item.name);
                }
            }
        }
        // Joins only this section's picked names, in the section's author order rather than pick
        // order.
        helper.setText(R.id.TextView1, ArrayUtils.join(selectedForSection.toArray(), ","));
    }

    @Override
    public void convertItem(BaseViewHolder helper, int sectionIndex, int rowIndex) {
        Author item = this.getRowData(sectionIndex, rowIndex);
        if (item == null) {
            return;
        }
        DictCategoryBadgeView view = helper.getView(R.id.DictCategoryBadgeView1);
        view.titleView.setText(item.name);
        // Counts above 200 show as "200+" (e.g. 350 becomes 200+), and a count of 0 or less hides
        // the label.
        String num = item.num > 200 ? "200+" : ("" + item.num);
        view.countView.setText(num);
        view.countView.setVisibility(item.num > 0 ? View.VISIBLE : View.GONE);
        // 显示选中状态
        boolean selected = this.selectedNames.contains(item.name);
        view.setSelected(selected);
    }

    @Override
    public int getHeaderLayoutId() {
        return R.layout.header_gtie_category_agl;
    }


}
