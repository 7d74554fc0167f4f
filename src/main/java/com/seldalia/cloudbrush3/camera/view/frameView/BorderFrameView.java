/*
 * Hosts the border picker panel: a horizontal list of border items fed by FrameAdapter, a width
 * seek bar with a reset button, a sub-tab row, and an optional first-level tab indicator that
 * lives outside this view. setupFrames must run first, because it creates the adapter and fetches
 * the border list. parseFrames turns that list into one flat item list in which each item records
 * its top-level type and its sub-tab type. Tabs and list stay in step both ways: tab clicks scroll
 * the list, and list scrolling moves the tabs unless scrollingToPosition marks the scroll as
 * coming from code. Width changes reach OnFrameWidthChangeListener as a coefficient, and a stack
 * of FrameStatus snapshots lets callers save and restore the selection and width.
 */
package com.seldalia.cloudbrush3.camera.view.frameView;

import app.category.FrameCategory;

import app.border.BorderItem;

import app.util.DialogHelper;
import app.util.ToastUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.view.common.FF_FirstTabIndicator;
import com.seldalia.cloudbrush3.camera.view.common.FF_SubTabLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.SignedApiRequest;
import app.panel.StatusHolder;
import app.prefab.model.BorderConfig;

import callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BorderFrameView extends FrameLayout implements StatusHolder<BorderFrameView.FrameStatus>, SeekBar.OnSeekBarChangeListener {
    /**
     * Coefficient the seek bar starts at and returns to on reset; widthToProgress turns it into
     * progress 71.
     */
    public static final float DEFAULT_COEFFICIENT = 1;//默认比例
    /**
     * Coefficient at progress 0, the top of the range.
     */
    public static final float BASE_COEFFICIENT = 2;//基础比例
    /**
     * Coefficient at progress 100; progress maps linearly between BASE_COEFFICIENT and this value.
     */
    public static final float MIN_COEFFICIENT = 0.6F;//最小比例

    public final Context context;
    public final View contentView;
    public final LoadingLayout loadingLayout;

    public RecyclerView frameRecyclerView;
    public FrameAdapter frameAdapter;
    public AppCompatSeekBar frameWidthSeekBar;
    public FF_FirstTabIndicator firstTabIndicator;
    public OnFrameWidthChangeListener widthChangeListener;
    public FF_SubTabLayout subTabLayout;

    public boolean hideVipBadge;
    /**
     * Load state: 0 idle or failed, 1 request in flight, 2 loaded. loadFrames only starts a
     * request from 0.
     */
    public int loadState;
    public Callback<Boolean> resultCallback;
    /**
     * Top-level categories from the last successful load, each with its sub-tab categories in
     * data. It is null until then, and selectFrameById does nothing while it is null.
     */
    public List<FrameCategory> categories;
    /**
     * True while code is moving the list (a tab click or a selection), so onScrolled does not
     * drive the tabs back; it is cleared once the user starts dragging.
     */
    public boolean scrollingToPosition;

    public BorderFrameView(@NonNull Context context) {
        this(context, null);
    }

    public BorderFrameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.view_frame, this, false);
        addView(contentView);
        loadingLayout = contentView.findViewById(R.id.loadingLayout);

        bindViews();
        bindSubTabLayout();
        // categories is still null here, so the selectFrameById(0) inside resetFrame returns early
        // and never touches the adapter, which setupFrames has not created yet.
        resetFrame();
    }

    private void bindSubTabLayout() {
        subTabLayout = findViewById(R.id.frame_subTabLayout);
        subTabLayout.setOnClickItemListener(this::onSubTabClick);
    }

    /**
     * Needs the adapter from setupFrames; a sub-tab with no matching item leaves the list where it
     * is.
     */
    public final void onSubTabClick(FrameCategory category, int index) {
        scrollToType(category.getType());
    }

    /**
     * Keeps the tab indicator and sub-tab row matched to the section the user is looking at.
     */
    public class FrameScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                //停止主动滑动
                scrollingToPosition = false;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollingToPosition) return;
            if (firstTabIndicator == null) return;
            // The leftmost attached child stands for the visible section. Its tag is the adapter
            // position written in FrameViewHolder.bind, and getItemById reads its argument as a
            // list index, so the lookup returns the item at that position.
            View view = recyclerView.getChildAt(0);
            if (view != null && view.getTag() != null) {
                int selectedId = (int) view.getTag();
                BorderItem item = frameAdapter.getItemById(selectedId);
                if (item == null) return;
                // Selecting the top-level type also reloads the sub-tab row with that type's
                // sub-categories before the matching sub-tab is scrolled into place.
                setFirstTypeWithType(item.indicatorType);
                if (subTabLayout != null) {
                    subTabLayout.setScrollPositionByType(item.subTabType);
                }
            }
        }
    }

    public final void bindViews() {
        View view = contentView;
        frameRecyclerView = view.findViewById(R.id.framesView);
        frameRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        frameRecyclerView.addOnScrollListener(new FrameScrollListener());

        frameWidthSeekBar = view.findViewById(R.id.frameWidthSeekBar);
        // The default is set before this view becomes the change listener, so no width is reported
        // at construction.
        frameWidthSeekBar.setProgress(getDefaultFrameWidthProgress());
        frameWidthSeekBar.setOnSeekBarChangeListener(this);

        view.findViewById(R.id.btnReset).setOnClickListener(this::onResetClick);
    }

    private int getDefaultFrameWidthProgress() {
        return widthToProgress(DEFAULT_COEFFICIENT);
    }

    @Nullable
    private FrameCategory findCategory(int type) {
        if (categories == null) return null;
        for (FrameCategory category : categories) {
            if (category.type == type) {
                return category;
            }
        }
        return null;
    }

    /**
     * Returns the sub-tab categories that parseFrames stored in the category's data. It returns
     * null when categories are not loaded or when no category has this type.
     */
    @Nullable
    private List<FrameCategory> findCategoryData(int type) {
        FrameCategory category = findCategory(type);
        if (category == null) {
            return null;
        }
        return (List) category.data;
    }

    public boolean isHideVipBadge() {
        return hideVipBadge;
    }

    public void setHideVipBadge(boolean hideVipBadge) {
        this.hideVipBadge = hideVipBadge;
        if (frameAdapter != null) {
            frameAdapter.setHideVipBadge(hideVipBadge);
        }
    }

    /**
     * Programmatic setProgress reaches onProgressChanged with fromUser false, which is ignored
     * there, so the listener is called here directly and the change is flagged as a user action.
     */
    public final void onResetClick(View v) {
        frameWidthSeekBar.setProgress(getDefaultFrameWidthProgress());
        notifyWidthChanged(true);
    }


    /**
     * The indicator must not be null. parseFrames only calls setData on an indicator that is
     * already attached, so one attached later gets no data from an earlier load.
     */
    public void setIndicator(FF_FirstTabIndicator indicator) {
        this.firstTabIndicator = indicator;
        firstTabIndicator.setOnClickItemListener(this::onFirstTabClick);
    }

    /**
     * An unknown type gives the sub-tab row null items.
     */
    private void setFirstTypeWithType(int type) {
        if (firstTabIndicator != null) {
            firstTabIndicator.setSelectedType(type);
        }
        if (subTabLayout != null) {
            subTabLayout.setItems(findCategoryData(type));
        }
    }

    /**
     * Shows the category's sub-tabs and highlights the first one, or passes -1 when there are
     * none, then scrolls the list to that sub-tab's first item. An empty category only updates the
     * tabs.
     */
    public final void onFirstTabClick(FrameCategory category, int position) {
        setFirstTypeWithType(category.type);
        List<FrameCategory> list = findCategoryData(category.type);
        if (subTabLayout != null) {
            int scroll = list == null || list.isEmpty() ? -1 : list.get(0).type;
            subTabLayout.setScrollPositionByType(scroll);
        }
        if (list == null || list.isEmpty()) return;
        scrollToType(list.get(0).type);
    }

    /**
     * Finds the first item with this sub-tab type. scrollToPositionWithOffset puts it flush at the
     * left edge instead of merely bringing it on screen.
     */
    private void scrollToType(int selectedType) {
        int position = frameAdapter.findPositionBySubTabType(selectedType);
        if (position == -1) return;
        scrollingToPosition = true;
        LinearLayoutManager layoutManager = (LinearLayoutManager) frameRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        } else {
            frameRecyclerView.scrollToPosition(position);
        }
    }


    /**
     * Selects the config's frame (id 0 when config.config is null) and converts its coefficient to
     * progress; for example, 1.3 gives round(0.7 / 1.4 * 100) = 50. The width is then reported as
     * not user-triggered.
     */
    public void setValueWithConfig(BorderConfig config) {
        selectFrame(config.config);
        frameWidthSeekBar.setProgress(widthToProgress(config.forSizeRateCoefficient));
        notifyWidthChanged(false);
    }

    /**
     * Inverse of getFrameWidthCoefficient: progress = round((coefficient - 2) / -1.4 * 100). So 2
     * gives 0, 0.6 gives 100, and 1 gives round(71.43) = 71. Coefficients outside 0.6..2 give
     * progress outside 0..100.
     */
    public final int widthToProgress(float coefficient) {
        return Math.round(0 + (coefficient - BASE_COEFFICIENT) / -(BASE_COEFFICIENT - MIN_COEFFICIENT) * 100);
    }

    public final void selectFrame(@Nullable BorderItem config) {
        selectFrameById(config == null ? 0 : config.id);
    }

    /**
     * Does nothing before a successful load or when no item has this id. Otherwise it syncs both
     * tab levels to the item's section and marks the item in the adapter, which notifies the click
     * listener with triggerByUser false. It then scrolls to the item with scrollingToPosition set,
     * so that scroll does not re-sync the tabs.
     */
    private void selectFrameById(int frameId) {
        if (categories == null) return;
        List<BorderItem> list = frameAdapter.getData();
        int position = -1;
        BorderItem selected = null;
        for (int i = 0; i < list.size(); i++) {
            BorderItem item = list.get(i);
            if (item.id == frameId) {
                selected = item;
                position = i;
                break;
            }
        }
        if (selected == null) return;
        setFirstTypeWithType(selected.indicatorType);
        subTabLayout.setScrollPositionByType(selected.subTabType);
        frameAdapter.selectById(frameId);
        scrollingToPosition = true;
        frameRecyclerView.scrollToPosition(position);
    }

    /**
     * The Activity argument shadows the context field and is used only for the request and its
     * destroyed check; the adapter is built with the view's own context. A later call installs a
     * new adapter, but loadFrames only requests while loadState is 0.
     */
    public void setupFrames(Activity context, Bitmap bitmap, Callback<Boolean> resultCallback, FrameAdapter.OnFrameClickListener callback) {
        frameAdapter = new FrameAdapter(this.context, bitmap);
        frameAdapter.setHideVipBadge(hideVipBadge);
        frameAdapter.setItemClickListener(callback);
        frameRecyclerView.setAdapter(frameAdapter);
        this.resultCallback = resultCallback;
        loadFrames(context);
    }

    public void loadFrames(Activity context) {
        if (loadState != 0) return;
        loadState = 1;
        requestFrameList(context, this::onFramesLoaded);
    }

    /**
     * The result callback runs before loadState changes, so during it the state is still 1 and a
     * loadFrames call made from inside it is ignored. After a failure the state returns to 0, so a
     * later loadFrames retries.
     */
    public final void onFramesLoaded(Boolean success) {
        if (resultCallback != null) {
            resultCallback.invoke(success);
        }
        loadState = success ? 2 : 0;
    }

    /**
     * Shows the spinner and issues a GET to /paramV2/frameList with no parameters; parseFrames
     * handles both errors and responses.
     */
    private void requestFrameList(Activity context, @Nullable Callback<Boolean> callback) {
        loadingLayout.showLoading();
        SignedApiRequest.newInstance().setUrl("/paramV2/frameList").withEmptyParams().withCallback((ex, text) -> parseFrames(context, callback, ex, text)).get().execute();
    }

    /**
     * If the activity is destroyed, nothing else happens: the spinner stays, the callback is not
     * invoked and loadState stays 1. The expected response has code 0 and a data array of
     * top-level tabs. Each tab has a title, a category and a list of sub-tabs, and each sub-tab
     * has its own title, category and list of border items. Any exception, including one built
     * from a non-zero code, ends in the catch, which shows its message as an error toast.
     */
    public final void parseFrames(Activity context, Callback callback, Exception ex, String text) {
        if (context.isDestroyed()) return;
        boolean success = false;
        List<FrameCategory> categories = new ArrayList<>();
        List<BorderItem> frames = new ArrayList<>();
        try {
            if (ex != null) throw ex;
            JSONObject result = JSON.parseObject(text);
            if (result.getIntValue("code") != 0) throw new Exception(result.getString("message"));
            JSONArray data = result.getJSONArray("data");
            if (data == null) throw new Exception("invalid data");
            int size = data.size();
            // 记录是否需要添加无边框
            boolean needAddNoFrame = true;
            for (int i = 0; i < size; i++) {
                JSONObject tabItem = data.getJSONObject(i);
                JSONArray tabListArray = tabItem.getJSONArray("list");
                // Top-level entries without a list are dropped and get no tab.
                if (tabListArray == null) continue;
                FrameCategory category = new FrameCategory(tabItem.getString("title"), tabItem.getIntValue("category"));
                categories.add(category);
                List<FrameCategory> tabData = new ArrayList<>();
                category.data = tabData;
                List<BorderItem> subFrames = new ArrayList<>();
                int _size = tabListArray.size();
                for (int j = 0; j < _size; j++) {
                    JSONObject subTabItem = tabListArray.getJSONObject(j);
                    FrameCategory subTabItemModel = new FrameCategory(subTabItem.getString("title"), subTabItem.getIntValue("category"));
                    tabData.add(subTabItemModel);
                    // Only the first sub-tab seen gets the no-border entry, placed before that
                    // sub-tab's items, so the entry comes first in the whole flat list.
                    if (needAddNoFrame) {
                        //添加无边框
                        BorderItem noBorderItem = new BorderItem();
                        noBorderItem.title = "无边框";
                        noBorderItem.subTabType = subTabItemModel.type;
                        subFrames.add(noBorderItem);
                        //无需添加无边框
                        needAddNoFrame = false;
                    }
                    // A sub-tab without a list gives null here, and toJavaList then throws, which
                    // sends the whole parse to the catch.
                    JSONArray subTabItemListArray = subTabItem.getJSONArray("list");
                    List<BorderItem> subItems = subTabItemListArray.toJavaList(BorderItem.class);
                    for (BorderItem item : subItems) {
                        item.subTabType = subTabItemModel.type;
                    }
                    subFrames.addAll(subItems);
                }
                // Every item of this top-level tab, the no-border entry included, records the
                // tab's type; scroll sync and selection use it to find the first-level tab.
                for (BorderItem _tp : subFrames) {
                    _tp.indicatorType = category.type;
                }
                frames.addAll(subFrames);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showErrorToast(e.getMessage());
        }
        // The loading state ends either way. On failure, the previous categories and adapter data
        // are kept.
        loadingLayout.showContent();
        // On success, categories, indicator data and adapter items are replaced together. Then the
        // item with id 0 is selected if it exists, which also moves the tabs and notifies the
        // click listener.
        if (success) {
            this.categories = categories;
            if (firstTabIndicator != null) {
                firstTabIndicator.setData(categories);
            }
            frameAdapter.setData(frames);
            selectFrameById(0);
        }
        if (callback != null) {
            callback.invoke(success);
        }
    }

    /**
     * Reports whether the current selection or width differs from the snapshot saved by the last
     * pause. lastElement throws on an empty stack and getStatus throws without an adapter; both
     * cases come out as false.
     */
    @Override
    public boolean isRunning() {
        try {
            return !getStatus().equals(statusStack.lastElement());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The indicator sits outside this view, so it is shown and hidden along with it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (firstTabIndicator != null) {
            firstTabIndicator.setVisibility(visibility);
        }
    }

    /**
     * Snapshots pushed by pause. stop restores the top one, reset discards it and start empties
     * the stack.
     */
    public final Stack<FrameStatus> statusStack = new Stack<>();

    /**
     * Discards the latest snapshot and keeps the current selection and width.
     */
    @Override
    public void reset() {
        if (statusStack.isEmpty()) return;
        statusStack.pop();
    }

    @Override
    public void start() {
        statusStack.clear();
    }

    /**
     * Pops the latest snapshot and applies it through setStatus, which reselects the frame and
     * reports the width.
     */
    @Override
    public void stop() {
        if (statusStack.isEmpty()) return;
        setStatus(statusStack.pop());
    }

    @Override
    public void pause() {
        statusStack.push(getStatus());
    }

    /**
     * Clears the saved snapshots and moves the seek bar back to progress 71 without notifying; it
     * selects id 0 only once frames are loaded.
     */
    public void resetFrame() {
        start();
        frameWidthSeekBar.setProgress(getDefaultFrameWidthProgress());
        selectFrameById(0);
    }

    private void notifyWidthChanged(boolean fromUser) {
        if (widthChangeListener != null) {
            widthChangeListener.onWidthChanged(getFrameWidthCoefficient(), fromUser);
        }
    }

    public float getFrameWidthCoefficient() {
        // coefficient = 2 - progress / 100 * 1.4. So progress 0 gives 2, 50 gives 1.3 and 100
        // gives 0.6; the default progress 71 gives about 1.006.
        return BASE_COEFFICIENT - ((float) frameWidthSeekBar.getProgress() / 100f) * (BASE_COEFFICIENT - MIN_COEFFICIENT);
    }

    public void setOnFrameWidthProgressChangeListener(OnFrameWidthChangeListener widthChangeListener) {
        this.widthChangeListener = widthChangeListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled, and each step notifies the listener. When the adapter's
        // selected id is 0, an error toast asking for a border is shown as well, but the listener
        // is still notified.
        if (!fromUser) return;
        int id = seekBar.getId();
        if (id == R.id.frameWidthSeekBar) {
            if (frameAdapter.getSelectedId() == 0) {
                ToastUtils.showErrorText("请选择边框");
            }
            notifyWidthChanged(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Records the selected frame id and raw progress; it needs the adapter, so calling it before
     * setupFrames throws.
     */
    @Override
    public FrameStatus getStatus() {
        FrameStatus status = new FrameStatus();
        status.frameId = frameAdapter.getSelectedId();
        status.progress = frameWidthSeekBar.getProgress();
        return status;
    }

    @Override
    public void setStatus(FrameStatus status) {
        // Progress is restored from code, which onProgressChanged ignores, so the width is
        // reported here as not user-triggered.
        selectFrameById(status.frameId);
        frameWidthSeekBar.setProgress(status.progress);
        notifyWidthChanged(false);
    }

    /**
     * Compared field by field; isRunning uses this to detect a change since the last pause.
     */
    public static class FrameStatus {
        public int frameId;
        public int progress;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == null) return false;
            if (!(obj instanceof FrameStatus)) return false;
            FrameStatus status = (FrameStatus) obj;
            return status.frameId == frameId && status.progress == progress;
        }
    }

    /**
     * Receives the coefficient from getFrameWidthCoefficient. triggerByUser is true for seek bar
     * drags and the reset button, and false for changes made from code.
     */
    public interface OnFrameWidthChangeListener {
        void onWidthChanged(float coefficient, boolean triggerByUser);
    }
}
