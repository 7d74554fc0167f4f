/*
 * Connects the header DictCategoryControlView to a DictCategoryView shown inside a
 * RightMenuOverlay, and keeps one integer mode that both views are made to follow. A mode change
 * from the header switch or from the panel goes through setMode. setMode stores the mode, pushes
 * it to both views without notification through syncViews, then reports onModeChanged to the
 * ControllerCallback. Panel events are passed on to the callback, and openDropdown and
 * closeDropdown keep the panel's open flag and the callback in step with the overlay. setOption
 * restores an option from outside and picks the mode from whichever of its values is filled.
 */
package com.seldalia.cloudbrush3.dict.view.DictCategory;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.ui.RightMenuOverlay;

public class DictCategoryController {
    // views
    public final RightMenuOverlay dropdown;
    public final DictCategoryControlView controlView;
    public final DictCategoryView presenter;

    // 状态相关
    public ControllerCallback listener;

    /**
     * Either 0 or 1, matching the switch's left and right labels; setOption picks 1 when a
     * secondary value is present.
     */
    public int mode = 0;

    public DictCategoryController(AppCompatActivity activity, DictCategoryControlView controlView) {
        this.controlView = controlView;

        presenter = new DictCategoryView(activity);
        presenter.setActivity(activity);
        presenter.setCurrentOpen(false);
        dropdown = new RightMenuOverlay(activity, presenter);
        dropdown.setClickListener(v -> onDoneClick(v));
       
        controlView.anchor.setOnClickListener(v -> onAnchorClick(v));
        controlView.setOnStateChangeListener(state -> onStateChanged(state));
        // Adapts the panel's callbacks: selections and data changes go to ControllerCallback, a
        // cancel closes the dropdown, and a state switch inside the panel goes through setMode
        // just as the header switch does.
        presenter.setIView(new DictCategoryView.DictCategoryListener() {
            @Override
            public void onPrimarySelected(int index) {
                if (listener != null) listener.onPrimarySelected(index);
            }

            @Override
            public void onCancel() {
                closeDropdown();
            }

            @Override
            public void onStateSwitched(int state) {
                DictCategoryController.this.setMode(state, true);
            }

            @Override
            public void onSecondarySelected(int index) {
                if (listener != null) listener.onSecondarySelected(index);
            }

            @Override
            public void onChanged() {
                // The header highlight is refreshed before the callback runs, so listeners see a
                // header that already matches the new option.
                controlView.setHasValue(!getOption().isEmpty());
                if (listener != null) listener.onChanged();
            }
        });

        // Runs once at construction, so the header and the panel start in mode 0 and the header
        // reflects whatever option the panel starts with.
        syncViews();
    }

    public final void onDoneClick(View v) {
        closeDropdown();
    }

    public final void onAnchorClick(View v) {
        openDropdown();
    }

    public final void onStateChanged(int state) {
        setMode(state, true);
    }

    /**
     * This and openDropdown call the listener without checking it, so setCallback must be called
     * before the dropdown is opened or closed.
     */
    public final void closeDropdown() {
        dropdown.hide();
        presenter.setCurrentOpen(false);
        listener.onClosed();
    }

    public final void openDropdown() {
        dropdown.show();
        presenter.setCurrentOpen(true);
        listener.onOpened();
    }

    /**
     * 供外部调用 刷新界面
     */
    public void refreshList() {
        presenter.resetIfEmpty(false);
    }


    /**
     * Both views are updated with notify set to false, so a sync cannot re-enter setMode through
     * their listeners; the header highlight is then recomputed from the current option.
     */
    public final void syncViews() {
        // 显示正确的界面 不通知状态改变
        controlView.setState(mode, false);

        // 设置view 的实际模式 不通知切换了
        presenter.setState(mode, false);
        controlView.setHasValue(!getOption().isEmpty());
    }

    /**
     * 获取当前的模式
     *
     * @return 模式
     */
    public int getMode() {
        return mode;
    }

    /**
     * 设置模式
     *
     * @param mode   模式
     * @param notify 是否回调通知
     */
    public void setMode(int mode, boolean notify) {
        this.mode = mode;
        syncViews();
        // The notify flag only controls the callback; the views are synced either way.
        if (notify && listener != null) listener.onModeChanged(this.mode);
    }

    /**
     * 设置回调
     *
     * @param listener 回调
     */
    public void setCallback(ControllerCallback listener) {
        this.listener = listener;
    }

    /**
     * 获取当前选项
     *
     * @return 选项
     */
    public DictCategoryOption getOption() {
        return presenter.getOption();
    }

    // 供外部设置选项, 不通知回调
    public void setOption(DictCategoryOption option) {
        if (option == null) return;

        // Starts from the current mode, so an option with neither value keeps it; a filled
        // secondaryValue gives 1 even when primaryValue is also set, and primaryValue alone gives
        // 0.
        int mode = this.mode;
        if (!StringUtils.isEmpty(option.secondaryValue)) {
            mode = 1;
        } else if (!StringUtils.isEmpty(option.primaryValue)) {
            mode = 0;
        }

        // The option is given to the panel before setMode, so syncViews computes the header
        // highlight from the new option.
        presenter.setOption(option);

        setMode(mode, false);
    }

    public void dismiss() {
        // 重置参数
        presenter.reset();
    }

    /**
     * 如果在打开状态, 关闭
     *
     * @return 是否改了状态
     */
    public boolean dismissIfOpen() {
        // Returns true only when the overlay was showing and has now been closed, so the caller
        // can tell whether anything happened.
        if (dropdown.isShowing()) {
            closeDropdown();
            return true;
        }
        return false;
    }

    public interface ControllerCallback {
        /**
         * 关闭了
         */
        void onClosed();

        /**
         * 打开时调用
         */
        void onOpened();

        /**
         * 模式改变
         *
         * @param mode 新的mode
         */
        void onModeChanged(int mode);

        /**
         * 主分类 一级 选中
         *
         * @param index 主分类 下标
         */
        void onPrimarySelected(int index);

        /**
         * 副分类 二级 选中
         *
         * @param index 副分类
         */
        void onSecondarySelected(int index);

        /**
         * 选项数据改变了
         */
        void onChanged();
    }
}
