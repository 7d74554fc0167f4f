/*
 * Shows a two-level category filter with two mutually exclusive result lists, and reports the
 * user's choices to a DictCategoryListener. Badge clicks and list selections change primaryIndex,
 * secondaryIndex and the list selections; these are read back as a DictCategoryOption through
 * getOption and restored through setOption. Changes to the search condition or to the indices mark
 * both lists dirty and call refreshLists. That method pushes the current search option and indices
 * into both lists but reloads only the visible, dirty ones. A list that is hidden, or hidden
 * because the view is closed, keeps its dirty flag until setState or setCurrentOpen calls
 * refreshLists again.
 */
package com.seldalia.cloudbrush3.dict.view.DictCategory;

import app.util.ResourceUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DictCategoryView extends FrameLayout {
    // region 属性参数
    public final DictCategoryBadgeView[] primaryBadges;
    public final DictCategoryBadgeView[] secondaryBadges;
    public final DictCategoryList firstList, secondList;
    public final AppCompatTextView titleText;
    public final DictStateSwitch stateSwitch;

    public DictCategoryListener listener;
    public DictCategorySearchOption searchOption;
    public Activity activity;
    // endregion

    // region 业务数据
    public int primaryIndex = 0;   // 一级分类选项下标
    /**
     * -1 means no secondary badge is selected; otherwise it is the badge's array position from 0
     * to 4.
     */
    public int secondaryIndex = -1;    // 二级分类选项下标
    /**
     * While false, refreshLists returns at once and any dirty flags stay set for the next call.
     */
    public boolean currentOpen = true; // 当前界面是否打开了
    public boolean firstListDirty = false; // 第一个用来表示合集的数据列表（是否需要刷新）
    public boolean secondListDirty = false; // 第二个用来表示分类的数据列表（是否需要刷新）
    // endregion

    // region 构造
    public DictCategoryView(@NonNull Context context) {
        this(context, null);
    }

    public DictCategoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // 初始化 View
        View contentView = LayoutInflater.from(context).inflate(R.layout.dict_category_package, this, false);
        // The layout is inflated without attaching and then added here, so the this.findViewById
        // lookup for titleText below also reaches into contentView.
        this.addView(contentView);

        // 关闭按钮点击监听事件，通知监听者
        contentView.findViewById(R.id.closeButton).setOnClickListener(view -> this.onCloseClick(view));

        // 两个操作按钮
        View searchButton = contentView.findViewById(R.id.searchButton);
        View cancelButton = contentView.findViewById(R.id.cancelButton);

        // 初始化合集列表
        firstList = contentView.findViewById(R.id.firstList);
        // State 0 and state 1 match the stateSwitch values that setState uses to choose which list
        // is visible.
        firstList.setState(0);

        // 初始化目录列表
        secondList = contentView.findViewById(R.id.secondList);
        secondList.setState(1);

        // 读取标题控件
        titleText = this.findViewById(R.id.titleText);

        // 设置按钮点击类型
        stateSwitch = contentView.findViewById(R.id.stateSwitch);
        stateSwitch.setOnChangeStateListener(this::onStateChanged);
        stateSwitch.setTextBold(true);
        // The initial visibility follows whatever state the switch starts in; a state other than 0
        // or 1 would hide both lists.
        firstList.setVisibility(stateSwitch.getState() == 0 ? View.VISIBLE : View.GONE);
        secondList.setVisibility(stateSwitch.getState() == 1 ? View.VISIBLE : View.GONE);

        cancelButton.setOnClickListener(view -> this.onBackClick(view));
        searchButton.setOnClickListener(view -> this.onToggleClick(view));

        // 一个列表选中后清除另一个列表的选中项
        firstList.getAdapter().setSelectionListener(searchText -> this.onSecondListSearch(searchText));
        secondList.getAdapter().setSelectionListener(searchText -> this.onFirstListSearch(searchText));

        // 一级分类标签初始化
        primaryBadges = new DictCategoryBadgeView[]{
                contentView.findViewById(R.id.primaryCategory1Text),
                contentView.findViewById(R.id.primaryCategory2Text),
        };
        for (int i = 0; i < primaryBadges.length; i++) {
            DictCategoryBadgeView badge = primaryBadges[i];
            String[] badgeText = new String[]{
                    "矢量字",
                    "高清字",
            };
            badge.titleView.setText(badgeText[i]);
            // toDisplayIndex turns the array position into the 1-based primaryIndex value, so with
            // primaryIndex 0 no badge starts selected.
            badge.setSelected(this.toDisplayIndex(i) == this.primaryIndex);
            final int index = i;
            badge.setOnClickListener(view -> this.onPrimaryBadgeClick(index, view));
        }

        // 二级分类标签初始化
        secondaryBadges = new DictCategoryBadgeView[]{
                contentView.findViewById(R.id.secondaryCategoryQuan),
                contentView.findViewById(R.id.secondaryCategoryLi),
                contentView.findViewById(R.id.secondaryCategoryKai),
                contentView.findViewById(R.id.secondaryCategoryXing),
                contentView.findViewById(R.id.secondaryCategoryCao),
        };
        for (int i = 0; i < secondaryBadges.length; i++) {
            DictCategoryBadgeView badge = secondaryBadges[i];
            String[] badgeText = new String[]{
                    "篆",
                    "隶",
                    "楷",
                    "行",
                    "草",
            };
            badge.setNoPadding(true);
            badge.titleView.setText(badgeText[i]);
            // With secondaryIndex starting at -1, no secondary badge starts selected.
            badge.setSelected(i == this.secondaryIndex);
            final int index = i;
            badge.setOnClickListener(view -> this.onSecondaryBadgeClick(index, view));
        }
    }
    // endregion

    // region 刷新取值

    /**
     * 清除两个列表的选中项并刷新标题
     */
    public final void refreshAdapters() {
        if(this.firstList.getAdapter() != null) {
            this.firstList.getAdapter().clearSelection();
        }
        if(this.secondList.getAdapter() != null) {
            this.secondList.getAdapter().clearSelection();
        }
        this.refreshTitle();
    }

    /**
     * 主从列表刷新方法
     *
     * 第一步，根据界面需求设置 firstListDirty、secondListDirty；
     * 第二步，调用 refreshLists 申请刷新。
     */
    public final void refreshLists() {
        // Returning here keeps firstListDirty and secondListDirty set, so the reload happens once
        // setCurrentOpen(true) calls this again.
        if(!this.currentOpen) return;
        this.firstList.setSearchOption(this.searchOption);
        this.firstList.secondaryIndex = this.secondaryIndex;
        this.firstList.primaryIndex = this.primaryIndex;
        // A dirty but hidden list stays dirty; setState calls this method after changing
        // visibility, so that list reloads when it is shown.
        if (this.firstListDirty && this.firstList.getVisibility() == View.VISIBLE) {
            this.firstListDirty = false;
            this.firstList.refresh();
        }
        this.secondList.setSearchOption(this.searchOption);
        this.secondList.secondaryIndex = this.secondaryIndex;
        this.secondList.primaryIndex = this.primaryIndex;
        if (this.secondListDirty && this.secondList.getVisibility() == View.VISIBLE) {
            this.secondListDirty = false;
            this.secondList.refresh();
        }
    }

    /**
     * 刷新负责刷新标题栏的方法
     */
    public final void refreshTitle() {

        DictCategoryOption option = this.getOption();

        // 优先显示合集名称
        String title = option.primaryValue != null ? option.primaryValue : option.secondaryValue;

        // 默认显示的内容
        boolean isDefaultTitle = StringUtils.isEmpty(title);
        // When StringUtils.isEmpty holds for the title, the gray placeholder is shown instead of a name.
        this.titleText.setTextColor(isDefaultTitle ? Color.LTGRAY : ResourceUtils.getColor2(R.color.colorPrimary));
        this.titleText.setText(isDefaultTitle ? "（可多选）" : title);
    }

    /**
     * 重置方法
     */
    public void reset() {
        // No listener is told about the reset, because both select calls pass notify as false.
        this.selectPrimary(0, false);
        this.refreshAdapters();
        this.selectSecondary(-1 , false);
    }
    // endregion

    // region 点击事件

    /**
     * 界面关闭点击事件
     */
    private void onCloseClick(View view) {
        this.notifyCancel();
    }

    /**
     * 收藏合集与分类目录切换事件
     */
    private void onStateChanged(int state) {
        this.setState(state, true);
    }

    /**
     * 取消选择，调用监听者取消方法
     */
    private void onBackClick(View view) {
        this.notifyCancel();
    }

    /**
     * 重置按钮点击事件
     */
    private void onToggleClick(View view) {
        // The reset runs only when getOption reports a non-empty selection; then it notifies the
        // listener through resetIfEmpty.
        this.resetIfEmpty(true);
    }

    /**
     * Runs when the first list's selection changes; the text is that list's new selection, and an
     * empty text leaves the second list's selection in place.
     */
    private void onSecondListSearch(String text) {
        if (!StringUtils.isEmpty(text)) {
            this.secondList.getAdapter().clearSelection();
        }
        this.refreshTitle();
        this.notifyChanged();
    }
    private void onFirstListSearch(String text) {
        if (!StringUtils.isEmpty(text)) {
            this.firstList.getAdapter().clearSelection();
        }
        this.refreshTitle();
        this.notifyChanged();
    }

    /**
     * 一级分类点击事件处理
     */
    private void onPrimaryBadgeClick(int index, View view) {
        int newIndex = this.toDisplayIndex(index);
        // Clicking the badge that is already selected clears it: for example, clicking badge 1
        // gives newIndex 2, and if primaryIndex is already 2 it becomes 0.
        this.selectPrimary(this.primaryIndex == newIndex ? 0 : newIndex, true);
    }

    /**
     * 二级分类点击
     */
    private void onSecondaryBadgeClick(int index, View view) {
        // Clicking the selected secondary badge again sets the index to -1, so no badge is
        // selected.
        this.selectSecondary(this.secondaryIndex == index ? -1 : index, true);
    }
    // endregion

    // region 标签设置 与 刷新
    public final int toDisplayIndex(int index) {
        return index + 1;
    }

    /**
     * 重置（操作用户按钮的点击事件）
     */
    public void resetIfEmpty(boolean notify) {
        if (!this.getOption().isEmpty()) {
            this.reset();
            if (notify) this.notifyChanged();
        }
    }

    public final void selectSecondary(int newIndex, boolean notify) {
        int oldIndex = this.secondaryIndex;
        // The new index is stored before the comparison, so a repeated value returns early without
        // redrawing badges, notifying or refreshing.
        this.secondaryIndex = newIndex;
        if (newIndex == oldIndex) {
            return;
        }
        for (int i = 0; i < this.secondaryBadges.length; i++) {
            this.secondaryBadges[i].setSelected(i == this.secondaryIndex);
        }
        if (notify) {
            if (this.listener != null) {
                this.listener.onSecondarySelected(this.secondaryIndex);
            }
            this.notifyChanged();
        }
        // Lists reload only when the keyword fails StringUtils.isEmpty. selectPrimary tests
        // searchOption.isEmpty() instead.
        if (this.searchOption != null && !StringUtils.isEmpty(this.searchOption.keyword)) {
            this.requestRefresh();
        }
    }

    public void selectPrimary(int index, boolean notify) {
        int newIndex = index;
        int oldIndex = this.primaryIndex;
        // Same early return as selectSecondary: a repeated index does not notify or refresh.
        this.primaryIndex = newIndex;
        if (newIndex == oldIndex) {
            return;
        }
        for (int i = 0; i < this.primaryBadges.length; i++) {
            this.primaryBadges[i].setSelected(this.toDisplayIndex(i) == this.primaryIndex);
        }
        if (notify) {
            if (this.listener != null) {
                this.listener.onPrimarySelected(this.primaryIndex);
            }
            this.notifyChanged();
        }
        // The lists reload only when a search option exists and reports itself non-empty.
        if (this.searchOption != null && !this.searchOption.isEmpty()) {
            this.requestRefresh();
        }
    }
    // endregion

    // region 列表刷新与属性值

    /**
     * 冒泡点击事件广播
     * 1，notifyChanged
     * 2，notifyCancel
     */
    public final void notifyChanged() {
        if (this.listener != null) {
            this.listener.onChanged();
        }
    }
    public final void notifyCancel() {
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    /**
     * 申请刷新的快捷方法，并且立刻执行刷新
     */
    public final void requestRefresh() {
        // Both flags are set, but refreshLists reloads only the visible list; the other waits
        // until it is shown.
        this.firstListDirty = true;
        this.secondListDirty = true;
        this.refreshLists();
    }

    /**
     * 取值方法（封装了所有的关键值）
     */
    public DictCategoryOption getOption() {
        // Each call builds a new snapshot from the current indices and the adapters' selection
        // texts; later changes to the view do not affect it.
        DictCategoryOption option = new DictCategoryOption();
        {
            option.primaryIndex = this.primaryIndex;
            if (this.firstList.getAdapter() != null) {
                option.primaryValue = this.firstList.getAdapter().getSelectionText();
            }
            if (this.secondList.getAdapter() != null) {
                option.secondaryValue = this.secondList.getAdapter().getSelectionText();
            }
            option.secondaryIndex = this.secondaryIndex;
        }
        return option;
    }

    /**
     * 设置选项对应之后的具体实现赋值
     */
    public void setOption(DictCategoryOption option) {
        // A null option leaves the current selection untouched.
        if (option == null) {
            return;
        }
        // The order matters. setState picks the list, which is the second one unless StringUtils.isEmpty holds
        // for categoryName, and calls refreshLists. Only after that are the selected names
        // restored, then the secondary index and the title. No listener is notified.
        this.selectPrimary(option.primaryIndex, false);
        this.setState(StringUtils.isEmpty(option.secondaryValue) ? 0 : 1, false);
        if (this.firstList.getAdapter() != null) {
            this.firstList.getAdapter().setSelection(option.primaryValue);
        }
        if (this.secondList.getAdapter() != null) {
            this.secondList.getAdapter().setSelection(option.secondaryValue);
        }
        this.selectSecondary(option.secondaryIndex, false);
        this.refreshTitle();
    }

    /**
     * 检索条件变化时刷新列表
     */
    public void setSearchOption(DictCategorySearchOption searchOption) {
        // ObjectUtils.equals accepts nulls, so setting null twice, or an equal option again, does
        // not trigger a reload.
        if (ObjectUtils.equals(searchOption, this.searchOption)) {
            return;
        }
        this.searchOption = searchOption;
        // Changing the search condition invalidates both lists, because each filters with it.
        this.requestRefresh();
    }
    // endregion

    // region - Getter Setter

    /**
     * 获取绑定的 activity
     */
    public Activity getActivity() {
        return this.activity;
    }

    /**
     * 设置绑定的 activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置当前页面打开属性状态
     */
    public void setCurrentOpen(boolean currentOpen) {
        this.currentOpen = currentOpen;
        // Reopening flushes any refresh that refreshLists skipped while closed, but only when the
        // bound activity is still alive.
        if (currentOpen && this.activity != null && !this.activity.isDestroyed()) {
            this.refreshLists();
        }
    }

    /**
     * 进行界面对于监听者的重新指定
     */
    public void setIView(DictCategoryListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前选择切换显示
     * 是否显示合集?
     *
     * @param state  状态值
     * @param notify 是否通知监听者
     */
    public void setState(int state, boolean notify) {
        // The switch is set first so the value passed to the listener below is read back from the
        // switch.
        this.stateSwitch.setState(state);
        boolean newShowFirst = state == 0;
        boolean newShowSecond = state == 1;
        this.firstList.setVisibility((newShowFirst ? View.VISIBLE : View.GONE));
        this.secondList.setVisibility((newShowSecond ? View.VISIBLE : View.GONE));
        // Refreshing after the visibility change lets a list that was dirty while hidden reload
        // now that it is visible.
        this.refreshLists();
        if (notify && this.listener != null) {
            this.listener.onStateSwitched(this.stateSwitch.getState());
        }
    }

    // endregion

    // region 接收监听

    public interface DictCategoryListener {

        void onPrimarySelected(int index);

        void onCancel();

        void onStateSwitched(int state);

        void onSecondarySelected(int index);

        void onChanged();
    }
    // endregion

}
