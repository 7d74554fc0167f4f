/*
 * Shows a horizontal strip of prefab templates loaded from a remote model list, with two levels of
 * category navigation that stay in step with it: an outside first-level indicator and a sub-tab
 * row. A successful load turns the response into a category tree for the tabs and one flat item
 * list for the adapter, and tags each item with its top and sub category types. Scrolling the list
 * updates the tabs, and clicking a tab scrolls the list. Items of type 1 can be long-pressed and
 * deleted remotely after a confirm dialog. Selection is saved and restored through a status stack,
 * and event bus messages reload the list or put a new item at its front.
 */
package com.seldalia.cloudbrush3.camera.view.prefab;

import app.model2.ModelApi;

import app.util.DialogHelper;
import app.util.ToastUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.view.common.FF_FirstTabIndicator;
import com.seldalia.cloudbrush3.camera.view.common.FF_SubTabLayout;

import app.category.FrameCategory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import event.EventMessage;

import callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import org.greenrobot.eventbus.ThreadMode;

import app.api.SignedApiRequest;

import app.prefab.model.TemplateItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.panel.StatusHolder;

/**
 * Acts as a StatusHolder whose status is the adapter's selected item id, so a selection can be
 * saved before a change and restored after it.
 */
public class PrefabConfigView extends FrameLayout implements StatusHolder<PrefabConfigView.ViewStatus> {

    private final LoadingLayout loadingLayout;

    private final RecyclerView recyclerView;
    private final PrefabAdapter adapter;

    /**
     * Receives the success flag of each load started through open; loads started by event code 3
     * do not report to it.
     */
    private Callback<Boolean> resultCallback;

    private FF_FirstTabIndicator indicator;
    private FF_SubTabLayout subTabLayout;

    private List<FrameCategory> categories;

    private boolean hideVipBadge;

    /**
     * open sets 1 before loading, and onLoaded sets 2 on success or 0 on failure, so a failed load
     * is retried by the next open.
     */
    private int loadState; // 0: init, 1: loading, 2: loaded

    /**
     * Set only by showWithBitmap; the delete flow and the event handler both rely on it, and the
     * handler ignores events while it is null.
     */
    private Activity activity;

    /**
     * Set to true before each programmatic scroll so onScrolled does not overwrite the tabs just
     * chosen; cleared only when the user starts a drag.
     */
    private boolean scrolling;

    /**
     * Equality compares only the stored id, which lets isRunning compare a fresh snapshot with a
     * saved one.
     */
    public static class ViewStatus {
        private int value;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == null) return false;
            if (!(obj instanceof ViewStatus)) return false;
            return ((ViewStatus) obj).value == value;
        }
    }

    public PrefabConfigView(@NonNull Context context) {
        this(context, null);
    }

    public PrefabConfigView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot false and then added by hand; initSubTabLayout must run after
        // addView because it finds the sub-tab row through this view's children.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.layout_prefab_config, this, false);
        addView(root);

        initSubTabLayout();

        loadingLayout = root.findViewById(R.id.layout_loading);

        recyclerView = root.findViewById(R.id.prefab_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new PrefabAdapter();
        // The field is still at its default here; a later setHideVipBadge passes the real value to
        // the adapter.
        adapter.setVipHidden(hideVipBadge);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new ScrollListener());
        adapter.setOnItemLongClickListener((a, v, i) -> onItemLongClick(a, v, i));
        adapter.setOnItemChildClickListener((a, v, i) -> onItemChildClick(a, v, i));
    }

    /**
     * Saved statuses: pause pushes, stop pops and restores, reset pops without restoring, and
     * start clears.
     */
    private final Stack<ViewStatus> statusStack = new Stack<>();

    @Override
    public boolean isRunning() {
        // With an empty stack lastElement throws, and the catch turns that into false. Example:
        // pause while item 7 is selected, then select item 9, and this returns true.
        try {
            return !this.getStatus().equals(statusStack.lastElement());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void reset() {
        if (statusStack.isEmpty()) {
            return;
        }
        statusStack.pop();
    }

    @Override
    public void start() {
        statusStack.clear();
    }

    @Override
    public void stop() {
        if (statusStack.isEmpty()) {
            return;
        }
        ViewStatus status = statusStack.pop();
        this.setStatus(status);
    }

    @Override
    public void pause() {
        ViewStatus status = this.getStatus();
        statusStack.push(status);
    }

    @Override
    public ViewStatus getStatus() {
        // Builds a new snapshot on each call, so a pushed status is not changed by later
        // selections.
        ViewStatus status = new ViewStatus();
        status.value = adapter.getSelectedId();
        return status;
    }

    @Override
    public void setStatus(ViewStatus status) {
        // Restores by scrolling to the saved id and selecting it; an id that is no longer in the
        // list only selects the first category.
        scrollToItemId(status.value);
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (scrolling) {
                return;
            }

            if (indicator == null) {
                return;
            }

            // Reads the Integer tag of the first attached child as its adapter position; that
            // child may be partly off screen.
            View child = recyclerView.getChildAt(0);
            if (child == null || child.getTag() == null) {
                return;
            }

            int position = ((Integer) child.getTag());
            TemplateItem item = adapter.getItem(position);
            if (item == null) {
                return;
            }

            // The item's own category types decide which indicator entry and sub-tab are shown
            // while the user scrolls.
            setFirstTypeWithType(item.indicatorType);
            if (subTabLayout != null) {
                subTabLayout.setScrollPositionByType(item.subTabType);
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only a user drag turns tab syncing back on after a programmatic scroll.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                scrolling = false;
            }
        }
    }

    /**
     * Finds the item by a linear search over the adapter data. The callers that pass -1 land on
     * the first category unless some item has id -1.
     */
    private void scrollToItemId(int id) {
        if (this.categories == null) {
            return;
        }

        List<TemplateItem> data = adapter.getData();
        TemplateItem item = null;
        int position = -1;
        for (int i = 0; i < data.size(); i += 1) {
            TemplateItem match = data.get(i);
            if (match.id == id) {
                position = i;
                item = match;
                break;
            }
        }

        if (item == null) {
            if (this.categories != null && this.categories.size() > 0) {
                setFirstTypeWithType(this.categories.get(0).type);
            }
            return;
        }

        setFirstTypeWithType(item.indicatorType);
        subTabLayout.setScrollPositionByType(item.subTabType);

        adapter.setSelectedId(id);

        scrolling = true;
        recyclerView.scrollToPosition(position);
    }

    private void scrollToType(int type) {
        // indexOfType returns -1 for a type with no items, and the method then does nothing.
        int position = adapter.indexOfType(type);
        if (position == -1) {
            return;
        }

        scrolling = true;
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager != null) {
            // An offset of 0 puts the first item of the type at the start edge, whereas
            // scrollToPosition only scrolls as far as needed to show it.
            manager.scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Selects the indicator entry and replaces the sub-tab row with that category's children,
     * which are null when the type is unknown.
     */
    private void setFirstTypeWithType(int type) {
        if (this.indicator != null) {
            this.indicator.setSelectedType(type);
        }

        if (this.subTabLayout != null) {
            this.subTabLayout.setItems(getSubTabs(type));
        }
    }

    @Nullable
    private FrameCategory findTabByType(int type) {
        if (this.categories == null) {
            return null;
        }

        for (FrameCategory tab : categories) {
            if (tab.type == type) {
                return tab;
            }
        }
        return null;
    }

    @Nullable
    private List<FrameCategory> getSubTabs(int type) {
        FrameCategory tab = findTabByType(type);
        if (tab == null) {
            return null;
        }
        // The data field holds the child tab list that parseModelList stored for each category.
        return (List<FrameCategory>) tab.data;
    }

    private void initSubTabLayout() {
        subTabLayout = findViewById(R.id.sub_tab_layout);
        subTabLayout.setOnClickItemListener((category, index) -> onTypeTabClick(category, index));
    }

    private void onTypeTabClick(FrameCategory category, int index) {
        scrollToType(category.getType());
    }

    /**
     * Only type 1 items react to a long press; returning true consumes the press, and the item's
     * id becomes the highlighted id.
     */
    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        if (activity == null) {
            return false;
        }

        TemplateItem item = this.adapter.getItem(position);
        if (item == null) {
            return false;
        }

        if (item.type != 1) {
            return false;
        }
        this.adapter.setHighlightedId(item.id);
        return true;
    }

    /**
     * Handles only taps on the delete button, and only for type 1 items.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() != R.id.btn_delete) {
            return;
        }

        TemplateItem item = this.adapter.getItem(position);
        if (item == null || item.type != 1) {
            return;
        }

        OnDialogButtonClickListener listener = new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                DialogHelper.showTipDefault();
                // The callback treats a non-null string as an error message to show in an alert,
                // and null as success.
                ModelApi.deleteModel(activity, item.id, new Callback<String>() {
                    @Override
                    public void invoke(String json) {
                        Activity hostActivity = PrefabConfigView.this.activity;
                        // A response that arrives after the activity is destroyed is dropped
                        // before any dialog is touched.
                        if (hostActivity.isDestroyed()) {
                            return;
                        }

                        DialogHelper.dismissAll();
                        if (json != null) {
                            DialogHelper.showAlert(json, null);
                            return;
                        }

                        // The item is looked up by id again, since the list may have changed meanwhile.
                        int index = PrefabConfigView.this.adapter.indexOfId(item.id);
                        if (index >= 0) {
                            PrefabConfigView.this.adapter.remove(index);
                        }
                        // The highlight is cleared after a successful delete even if the item was
                        // already gone from the list.
                        PrefabConfigView.this.adapter.setHighlightedId(-1);
                    }
                });
                return false;
            }
        };
        DialogHelper.showConfirm("是否删除此模板", listener, null);
    }

    /**
     * Shows the category's sub-tabs, scrolls the sub-tab row to the first child (or -1 when there
     * are none), and scrolls the list to that child's items.
     */
    private void onIndicatorClick(FrameCategory category, int index) {
        setFirstTypeWithType(category.type);
        List<FrameCategory> tabs = getSubTabs(category.type);
        if (this.subTabLayout != null) {
            this.subTabLayout.setScrollPositionByType(tabs == null || tabs.isEmpty() ? -1 : tabs.get(0).type);
        }
        if (tabs != null && !tabs.isEmpty()) {
            scrollToType(tabs.get(0).type);
        }

        // For category type 1, an error toast is shown when the list's first item is not of type
        // 1.
        if (category.getType() == 1 && !this.adapter.getData().isEmpty()) {
            TemplateItem first = this.adapter.getItem(0);
            Objects.requireNonNull(first);
            if (first.type != 1) {
                ToastUtils.showErrorText("您还没有保存的模版");
            }
        }
    }

    public boolean isHideVipBadge() {
        return hideVipBadge;
    }

    public void setHideVipBadge(boolean hideVipBadge) {
        this.hideVipBadge = hideVipBadge;
        if (adapter != null) {
            adapter.setVipHidden(hideVipBadge);
        }
    }

    /**
     * Replaces the indicator's click listener so that indicator taps drive this view; the argument
     * must not be null.
     */
    public void setIndicator(FF_FirstTabIndicator indicator) {
        this.indicator = indicator;
        this.indicator.setOnClickItemListener((category, index) -> onIndicatorClick(category, index));
    }

    @Override
    public void setVisibility(int visibility) {
        // The indicator sits outside this view, so its visibility is changed along with this
        // view's.
        super.setVisibility(visibility);
        if (indicator != null) {
            indicator.setVisibility(visibility);
        }
    }

    public void open(Activity activity) {
        // The highlight is cleared on every open, even when no load starts.
        this.adapter.setHighlightedId(-1);

        if (loadState != 0) {
            return;
        }
        loadState = 1;
        loadModels(activity, b -> onLoaded(b));
    }

    /**
     * Drops all saved statuses and moves the tabs back to the first category.
     */
    public void reload() {
        start();
        scrollToItemId(-1);
    }

    public void showWithBitmap(Activity activity, Bitmap bitmap, @Nullable Callback<Boolean> handler, PrefabAdapter.PrefabSelectListener selectListener) {
        // Stores the activity used later by deletes and events before the first load starts.
        this.activity = activity;
        this.adapter.setPlaceholderBitmap(bitmap, selectListener);
        this.resultCallback = handler;
        open(activity);
    }

    private void onLoaded(Boolean aBoolean) {
        if (this.resultCallback != null) {
            this.resultCallback.invoke(aBoolean);
        }
        // Failure sets the state back to 0, so the next open tries again; success blocks further
        // loads through open.
        loadState = aBoolean ? 2 : 0;
    }

    private void loadModels(Activity activity, @Nullable Callback<Boolean> handler) {
        this.loadingLayout.showLoading();
        // Sends a signed GET with no parameters; the reply and any transport error both go to
        // parseModelList.
        SignedApiRequest.newInstance().setUrl("/paramV2/modelList")
                .withEmptyParams()
                .withCallback((e, s) -> parseModelList(activity, handler, e, s))
                .get()
                .execute();
    }

    private void parseModelList(Activity activity, Callback handler, Exception e, String json) {
        // When the activity is gone the result is dropped and the handler is not called.
        if (activity.isDestroyed()) {
            return;
        }

        boolean success = false;
        List<FrameCategory> categories = new ArrayList<>();
        List<TemplateItem> items = new ArrayList<>();
        try {
            if (e != null) {
                // Sends a transport error into the same catch as parse errors, so both end in an
                // error toast and a false result.
                throw e;
            }

            JSONObject root = JSON.parseObject(json);
            // A non-zero code counts as failure, and the server's message becomes the toast text.
            if (root.getIntValue("code") != 0) {
                throw new Exception(root.getString("message"));
            }

            JSONArray data = root.getJSONArray("data");
            if (data == null) {
                throw new Exception("invalid data");
            }

            int count = data.size();

            boolean isFirst = true;
            for (int i = 0; i < count; i += 1) {
                JSONObject row = data.getJSONObject(i);
                JSONArray childs = row.getJSONArray("list");
                // A top row without a list is skipped completely, so it gets no category. Example:
                // rows R1 with sub-tabs A (2 items) and B (no list) give categories [R1], R1's
                // sub-tabs [A, B], and 2 items with subTabType A.type and indicatorType R1.type.
                if (childs == null) {
                    continue;
                }

                FrameCategory category = new FrameCategory(row.getString("title"), row.getIntValue("category"));
                categories.add(category);

                List<FrameCategory> childTabs = new ArrayList<>();
                category.data = childTabs;

                List<TemplateItem> rows = new ArrayList<>();
                for (int j = 0, sum = childs.size(); j < sum; j += 1) {
                    JSONObject childRow = childs.getJSONObject(j);

                    FrameCategory childTab = new FrameCategory(childRow.getString("title"), childRow.getIntValue("category"));
                    childTabs.add(childTab);

                    if (isFirst) {
                        isFirst = false;
                    }

                    JSONArray children = childRow.getJSONArray("list");
                    if (children == null) {
                        // A sub-tab without a list stays in the sub-tab row but adds no items.
                        continue;
                    }
                    List<TemplateItem> items1 = children.toJavaList(TemplateItem.class);
                    for (TemplateItem childItem : items1) {
                        childItem.subTabType = childTab.type;
                    }

                    rows.addAll(items1);
                }

                for (TemplateItem item : rows) {
                    item.indicatorType = category.type;
                }

                items.addAll(rows);
            }

            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            DialogHelper.showErrorToast(ex.getMessage());
        }

        if (success) {
            loadingLayout.showContent();

            // Categories and data are replaced only on success, so a failed reload keeps what is
            // already shown.
            this.categories = categories;
            if (this.indicator != null) {
                this.indicator.setData(categories);
            }

            adapter.setNewData(items);
            scrollToItemId(-1);

            EventBus eventBus = EventBus.getDefault();
            // Registration happens once per attached lifetime; onDetachedFromWindow undoes it.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            // The loading view is hidden in both outcomes; only the data depends on success.
            loadingLayout.showContent();
        }
        if (handler != null) {
            handler.invoke(success);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Skips the insert when the first item already has the same id, which stops the same event
     * from adding an item twice; only the first position is checked.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void prependItem(TemplateItem item) {
        if (adapter == null) {
            return;
        }

        if (!adapter.getData().isEmpty()) {
            TemplateItem first = adapter.getData().get(0);
            if (first.id == item.id) {
                return;
            }
        }
        adapter.addData(0, item);

        // Selects the new item and scrolls to it, which also moves the tabs to its categories.
        scrollToItemId(item.id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public void handleBaseEventInMainThread(EventMessage event) {
        // Events are ignored until showWithBitmap has supplied an activity, and after that
        // activity is destroyed.
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // Code 3 reloads the whole list with no result callback, so loadState and resultCallback
        // are not touched.
        if (event.getCode() == 3) {
            this.adapter.setHighlightedId(-1);
            this.loadModels(activity, null);
            return;
        }

        if (event.getCode() == 611) {
            this.adapter.setHighlightedId(-1);

            // Code 611 carries the new item as JSON under the key json in the event data; a
            // missing value is ignored after the highlight is cleared.
            String json = event.getData().getString("json");
            if (json == null) {
                return;
            }

            TemplateItem item = JSON.parseObject(json, TemplateItem.class);
            prependItem(item);
        }
    }
}
