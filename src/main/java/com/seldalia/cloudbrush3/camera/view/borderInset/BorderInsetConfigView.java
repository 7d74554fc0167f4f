/*
 * Lets the user choose a border color and inset width. It loads a grouped color list from the
 * inset-list endpoint and flattens it into one horizontal list. Each entry is tagged with its
 * first-level and sub-tab types, so the two tab bars follow the list's scroll position and
 * clicking a tab scrolls the list. Inset values live in a QuadValuePanel as four ints, where 200
 * means a scale of 1.0, and every change is reported through InsetChangeListener. A stack of
 * ViewStatus snapshots lets callers save and roll back the color and insets. initPicker must run
 * before any call that reaches the adapter, because that is the only place it is assigned.
 */
package com.seldalia.cloudbrush3.camera.view.borderInset;

import app.util.DialogHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ArrayUtils;
import com.obdadex.choudbrush.native_lib.opencv.FlgOpcvLibs;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9EdgeInsetsF;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;
import com.seldalia.cloudbrush3.camera.view.common.FF_FirstTabIndicator;
import com.seldalia.cloudbrush3.camera.view.common.FF_SubTabLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.category.FrameCategory;

import app.api.SignedApiRequest;
import callback.Callback;
import app.prefab.model.InsetConfig;
import app.panel.QuadValuePanel;
import app.panel.StatusHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BorderInsetConfigView extends FrameLayout implements StatusHolder<BorderInsetConfigView.ViewStatus> , SeekBar.OnSeekBarChangeListener {
    /**
     * Seek-bar progress used by the default button and restoreDefaultSelection; at 200 units per
     * 1.0 scale, 16 gives an inset of 0.08.
     */
    public static int defaultInsetWidth = 16;
    public final Context context;
    public final View                           rootView;
    public final LoadingLayout                  loadingLayout;
    public final View customBadge;
    public final View                           vipBadge;
    /**
     * First-level categories whose data field holds their sub-tab list; stays null until a load
     * succeeds, and scrollToItemById does nothing while it is null.
     */
    public List<FrameCategory>      tabs;
    /**
     * Set before each scroll started by code, so that onScrolled does not re-derive the tabs
     * mid-scroll; cleared only when the user starts dragging.
     */
    public boolean                      autoScrolling;
    public FF_FirstTabIndicator firstTabIndicator;
    public BorderInsetSubAdapter adapter;
    public RecyclerView recyclerView;
    public QuadValuePanel insetLayout;
    public InsetChangeListener          changeListener;
    public AppCompatSeekBar             seekBar;
    public View presetButton;
    /**
     * First type-2 item from the server, kept as the template that getCurrentColorModel copies for
     * a custom color.
     */
    public CameraItem       customColor;
    /**
     * Color.TRANSPARENT means no custom color; any other value overrides the adapter's selection
     * in getCurrentColor and getCurrentColorModel.
     */
    public int customColorValue = Color.TRANSPARENT;
    public FF_SubTabLayout subTabLayout;
    /**
     * Snapshots pushed by pause and popped by stop or reset.
     */
    public final Stack<ViewStatus> statusStack = new Stack<>();
    public Callback<Boolean> onResult;
    /**
     * Load state: 0 not loaded or failed, 1 loading, 2 loaded.
     */
    public int state;
    public boolean hideVipBadge;

    public BorderInsetConfigView(@NonNull Context context) {
        this(context, null);
    }

    private void loadInsetList(Activity activity, @Nullable Callback<Boolean> onResult) {
        // The request's callback hands the raw result to parseInsetList, which shows the content
        // on success and reports the outcome to onResult.
        loadingLayout.showLoading();
        SignedApiRequest.newInstance()
                .setUrl("/paramV2/insetList")
                .withCallback((error, response) -> parseInsetList(activity, onResult, error, response))
                .get()
                .execute();
    }

    /**
     * Linear search by id; an id with no match, such as -1, leaves tabs, selection and scroll
     * untouched. On a match it syncs both tab bars to the item before selecting it and scrolling
     * to it.
     */
    private void scrollToItemById(int selectedId) {
        if (tabs == null) {
            return;
        }
        List<CameraItem> dataList = adapter.getData();
        CameraItem target = null;
        int position = -1;
        for (int i = 0; i < dataList.size(); i++) {
            CameraItem item = dataList.get(i);
            if (item.id == selectedId) {
                target = item;
                position = i;
                break;
            }
        }
        if (target == null) {
            return;
        }
        setFirstTypeWithType(target.indicatorType);
        subTabLayout.setScrollPositionByType(target.subTabType);
        adapter.setSelectedId(selectedId);
        // Set before the scroll so ScrollListener skips its tab update, which would otherwise read
        // the first visible child and could move the tabs off the item just chosen.
        autoScrolling = true;
        recyclerView.scrollToPosition(position);
    }

    private void scrollToTypeId(int typeId) {
        // -1 means no list entry belongs to that sub-tab, so nothing scrolls.
        int position = adapter.indexOfSubTab(typeId);
        if (position == -1) {
            return;
        }
        autoScrolling = true;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // The offset of 0 puts the sub-tab's first item at the left edge, whereas
            // scrollToPosition only brings it into view.
            layoutManager.scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    private int getDefaultInsetWidthProgress() {
        return defaultInsetWidth;
    }

    public static BorderInsetSubAdapter getAdapter(BorderInsetConfigView view) {
        return view.adapter;
    }

    /**
     * Selecting a first-level type also refills the sub-tab bar with that category's sub-tabs,
     * which is null when the type is unknown.
     */
    private void setFirstTypeWithType(int typeId) {
        if (firstTabIndicator != null) {
            firstTabIndicator.setSelectedType(typeId);
        }
        if (subTabLayout != null) {
            subTabLayout.setItems(getSubTabsByType(typeId));
        }
    }

    public boolean isHideVipBadge() {
        return hideVipBadge;
    }

    @Nullable
    private FrameCategory findTabByType(int typeId) {
        if (tabs == null) {
            return null;
        }
        for (FrameCategory tab : tabs) {
            if (tab.type == typeId) {
                return tab;
            }
        }
        return null;
    }

    @Nullable
    private List<FrameCategory> getSubTabsByType(int typeId) {
        FrameCategory tab = findTabByType(typeId);
        if (tab == null) {
            return null;
        }
        // data is assigned a List<FrameCategory> in parseInsetList, which is what makes this cast
        // hold.
        return (List<FrameCategory>) tab.data;
    }

    private void initSubTabLayout() {
        subTabLayout = findViewById(R.id.ff_sub_tab_layout);
        subTabLayout.setOnClickItemListener(this::onSubTabClick);
    }

    public final void showColorPicker(View view) {
        int originColor = getCurrentColor();

        FragmentActivity activity = (FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity();

        // The dialog opens on white when there is no custom color and the current color is the
        // origin color; otherwise it opens on the current color.
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                .setDialogId(1)
                .setShowAlphaSlider(false)
                .setAllowPresets(false)
                .setDialogType(0)
                .setColor(originColor == Color.TRANSPARENT || originColor == FlgOpcvLibs.getOriginColor() ? Color.WHITE : originColor)
                .create();

        dialog.setColorPickerDialogListener(new ColorPickListener(this));
        dialog.show(activity.getSupportFragmentManager(), "color-picker-dialog");
    }

    /**
     * The four side values are not used here; notifyInsetChanged reads them back from the panel
     * through getInsetConfig.
     */
    public final void onInsetAdjusted(int top, int left, int bottom, int right) {
        notifyInsetChanged(true);
    }

    public final void onResetClick(View v) {
        selectPresetButton();
    }

    public final void onDefaultClick(View v) {
        // Progress is set before applyInsetWidth reads it back, so the panel gets the default
        // width on all four sides and the listener is told the change came from the user.
        seekBar.setProgress(getDefaultInsetWidthProgress());
        applyInsetWidth(seekBar.getProgress(), true);
    }

    public final void onSubTabClick(FrameCategory item, int position) {
        scrollToTypeId(item.getType());
    }

    public final void onLoadFinished(Boolean success) {
        if (onResult != null) {
            onResult.invoke(success);
        }
        // A failure returns state to 0, so a later requestInsetList call can retry.
        state = success ? 2 : 0;
    }

    /**
     * Expects code 0 and a data array of categories. Each category has a title, a category id and
     * a list of sub-categories, and each sub-category has its own list of color items. Any error
     * or a nonzero code shows a toast and leaves the current data unchanged.
     */
    public final void parseInsetList(Activity activity, Callback<Boolean> onResult, Exception error, String response) {
        // Once the activity is destroyed, nothing is updated and onResult is not called.
        if (activity.isDestroyed()) {
            return;
        }
        boolean success = false;
        List<FrameCategory> items = new ArrayList<>();
        List<CameraItem> colors = new ArrayList<>();
        try {
            // The request error is rethrown so that network and parsing failures share one catch
            // path.
            if (error != null) throw error;
            JSONObject res = JSON.parseObject(response);
            if (res.getIntValue("code") != 0) {
                throw new Exception(res.getString("message"));
            }
            JSONArray dataArray = res.getJSONArray("data");
            if (dataArray == null) {
                throw new Exception("invalid data");
            }
            // Declared outside the category loop, so only one origin item is added for the whole
            // response, in the first category that has a list. It takes that first sub-tab's type
            // here and, below, that category's type.
            boolean okBool = true;
            for (int i = 0, len = dataArray.size(); i < len; i++) {
                JSONObject obj = dataArray.getJSONObject(i);
                JSONArray colorArray = obj.getJSONArray("list");
                // A category without a list is skipped entirely and adds neither a tab nor any
                // items.
                if (colorArray == null) continue;
                FrameCategory frameCategory = new FrameCategory(obj.getString("title"), obj.getIntValue("category"));
                items.add(frameCategory);
                List<FrameCategory> subItems = new ArrayList<>();
                frameCategory.data = subItems;
                List<CameraItem> tmp = new ArrayList<>();
                for (int j = 0, len2 = colorArray.size(); j < len2; j++) {
                    JSONObject c = colorArray.getJSONObject(j);
                    FrameCategory subTab = new FrameCategory(c.getString("title"), c.getIntValue("category"));
                    subItems.add(subTab);
                    // 只在第一个子分类前插入原色项
                    if (okBool) {
                        okBool = false;
                        CameraItem originItem = new CameraItem(CameraItem.ORIGIN_COLOR);
                        originItem.subTabType = subTab.type;
                        tmp.add(originItem);
                    }
                    JSONArray tmpArr = c.getJSONArray("list");
                    List<CameraItem> colorItems = tmpArr.toJavaList(CameraItem.class);
                    for (CameraItem item : colorItems) {
                        // Type-2 items never enter the list: the first becomes the custom-color
                        // template and shows the custom badge, and any later ones are dropped.
                        if (item.type == 2) {
                            if (customColor == null) {
                                customColor = item;
                                customBadge.setVisibility(VISIBLE);
                            }
                            continue;
                        }
                        item.subTabType = subTab.type;
                        tmp.add(item);
                    }
                }
                // Done after the sub-category loop, so every item in the category, the origin item
                // included, carries the first-level type that ScrollListener uses.
                for (CameraItem way : tmp) {
                    way.indicatorType = frameCategory.type;
                }
                colors.addAll(tmp);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showErrorToast(e.getMessage());
        }
        if (success) {
            loadingLayout.showContent();
            tabs = items;
            if (firstTabIndicator != null) {
                firstTabIndicator.setData(items);
            }
            adapter.setData(colors);
            // Selects the item with id 0, if there is one, and syncs the tabs to it.
            scrollToItemById(0);
        }
        // Called on both success and failure; when the load comes from requestInsetList this is
        // onLoadFinished, which updates state and forwards the result.
        if (onResult != null) {
            onResult.invoke(success);
        }
    }

    public final void onFirstTabClick(FrameCategory item, int position) {
        // 设置子Tab的类型
        setFirstTypeWithType(item.type);
        // 尝试滚动到子Tab的第一项
        List<FrameCategory> subTabs = getSubTabsByType(item.type);
        if (subTabLayout != null) {
            // -1 is passed when the category has no sub-tabs.
            subTabLayout.setScrollPositionByType(subTabs == null || subTabs.isEmpty() ? -1 : subTabs.get(0).type);
        }
        if (subTabs != null && !subTabs.isEmpty()) {
            scrollToTypeId(subTabs.get(0).type);
        }
    }

    public final void onItemSelected(BorderInsetSubAdapter.OnSubItemClickListener listener, CameraItem model, boolean byUser) {
        // Choosing a list item with a positive id drops any custom color, so the listener then
        // receives the adapter's item rather than the custom one.
        if (model != null && model.id > 0) {
            setCustomerColor(Color.TRANSPARENT);
        }
        listener.onSubItemSelected(getCurrentColorModel(), byUser);
    }

    public void requestInsetList(Activity activity) {
        // Only state 0 starts a request, so repeated calls while loading or after a successful
        // load do nothing.
        if (state != 0) {
            return;
        }
        state = 1;
        loadInsetList(activity, this::onLoadFinished);
    }

    public void setInsetWidth(int w) {
        applyInsetWidth(w, false);
    }

    public void applyInsetWidth(int insetWidth, boolean callback) {
        // Clamped to 0..100 and applied to all four sides; for example 150 becomes 100, which
        // getInsetConfig reports as 0.5.
        if (insetWidth > 100) {
            insetWidth = 100;
        }
        if (insetWidth < 0) {
            insetWidth = 0;
        }
        seekBar.setProgress(insetWidth);
        insetLayout.applyValues(new int[]{insetWidth, insetWidth, insetWidth, insetWidth});
        notifyInsetChanged(callback);
    }

    public void applyInsetScale(D9EdgeInsetsF b) {
        // The scale is multiplied by 200 and rounded half up, so a left inset of 0.08 becomes 16.5
        // and then 16. The seek bar shows only the left side.
        seekBar.setProgress((int) (200 * b.left + 0.5));
        insetLayout.applyValues(new int[]{(int) (200 * b.left + 0.5), (int) (200 * b.top + 0.5), (int) (200 * b.right + 0.5), (int) (200 * b.bottom + 0.5)});
        notifyInsetChanged(false);
    }

    public void resetAll() {
        // Clears the snapshot stack, selects id 0 and zeroes the insets, then notifies the
        // listener with byUser false.
        start();
        scrollToItemById(0);
        setInsetWidth(0);
    }

    public final void selectItem(@Nullable CameraItem item) {
        // A null item selects id 0.
        scrollToItemById(item == null ? 0 : item.id);
    }

    public void restoreDefaultSelection() {
        // Runs only when nothing is selected or the selection uses its own color. When id 0 is
        // selected and the list has a second entry, that entry is selected; otherwise the custom
        // color is set to -1, which equals Color.WHITE.
        if (getCurrentColorModel() == null || getCurrentColorModel().isUseOwnColor()) {
            if (adapter.getSelectedId() == 0 && adapter.getData().size() > 1) {
                scrollToItemById(adapter.getData().get(1).id);
            } else {
                setCustomerColor(-1);
            }
        }
        // Applies the default width only when the current insets report empty.
        if (getInsetConfig().isEmpty()) {
            setInsetWidth(defaultInsetWidth);
        }
    }

    /*
    ---------------------------------------------------
    公开接口
    ---------------------------------------------------
     */

    public void initPicker(Activity activity, @Nullable Callback<Boolean> onResult, BorderInsetSubAdapter.OnSubItemClickListener listener) {
        adapter = new BorderInsetSubAdapter(activity);
        // Own-color items are enabled exactly when the VIP badge is hidden; setHideVipBadge keeps
        // the two in step later on.
        adapter.setOwnColorEnabled(hideVipBadge);
        adapter.autoSelect = false;
        // Each selection goes through onItemSelected, which clears a custom color before notifying
        // the caller's listener.
        adapter.setOnSubItemClickListener((item, byUser) -> onItemSelected(listener, item, byUser));
        recyclerView.setAdapter(adapter);
        this.onResult = onResult;
        requestInsetList(activity);
    }

    public void setValueWithConfig(InsetConfig instance) {
        // A type-2 config supplies a custom color, and the id of -1 matches no list item, so the
        // list is left as it is. Any other config clears the custom color and selects its item, or
        // id 0 when it is null.
        if (instance.config != null && instance.config.type == 2) {
            setCustomerColor(instance.config.color);
            scrollToItemById(-1);
        } else {
            setCustomerColor(Color.TRANSPARENT);
            selectItem(instance.config);
        }
        // The insets are applied last and reported with byUser false.
        applyInsetScale(instance.insetScale);
    }

    public void setHideVipBadge(boolean hideVipBadge) {
        this.hideVipBadge = hideVipBadge;
        // The adapter may still be null before initPicker, so only the flag is stored then and
        // initPicker applies it.
        if (adapter != null) {
            adapter.setOwnColorEnabled(hideVipBadge);
        }
        if (vipBadge != null) {
            vipBadge.setVisibility(hideVipBadge ? GONE : VISIBLE);
        }
    }

    public int getCurrentColor() {
        // Order of precedence: the custom color, then the origin color when nothing is selected or
        // the selection uses its own color, then the selected item's color.
        if (customColorValue != Color.TRANSPARENT) {
            return customColorValue;
        }
        CameraItem checkedModel = adapter.getSelectedItem();
        if (checkedModel == null || checkedModel.isUseOwnColor()) {
            return FlgOpcvLibs.getOriginColor();
        }
        return checkedModel.color;
    }

    @Nullable
    public CameraItem getCurrentColorModel() {
        // A custom color is returned as a fresh copy of the type-2 template carrying the custom
        // value, so the template itself is not changed.
        if (customColorValue != Color.TRANSPARENT) {
            CameraItem res = new CameraItem(customColor);
            res.color = customColorValue;
            return res;
        }
        return adapter.getSelectedItem();
    }

    public void setCustomerColor(int color) {
        customColorValue = color;
        if (customBadge == null) return;
        View selector = customBadge.findViewById(R.id.check_selector);
        // The check mark on the custom badge shows whenever a custom color is set.
        selector.setVisibility(customColorValue == Color.TRANSPARENT ? GONE : VISIBLE);
    }

    public D9EdgeInsetsF getInsetConfig() {
        // Each of the four panel values is divided by 200, so 16 becomes 0.08 and 100 becomes 0.5.
        int[] values = insetLayout.getValues();
        return new D9EdgeInsetsF(values[0] / 200f, values[1] / 200f, values[2] / 200f, values[3] / 200f);
    }

    public void setOnInsetConfigChangeListener(InsetChangeListener listener) {
        this.changeListener = listener;
    }

    /*
    ---------------------------------------------------
    初始化方法
    ---------------------------------------------------
     */
    public BorderInsetConfigView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout is inflated without attaching it and then added, so that findViewById on this
        // view, used in initSubTabLayout, can reach its children.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_border_inset_config, this, false);
        addView(rootView);
        loadingLayout = rootView.findViewById(R.id.layout_state);
        customBadge = rootView.findViewById(R.id.custom_badge);
        vipBadge = rootView.findViewById(R.id.vip_badge);
        // hideVipBadge still has its default of false here, so the badge starts visible until
        // setHideVipBadge is called.
        vipBadge.setVisibility(hideVipBadge ? GONE : VISIBLE);
        setupCustomButton(customBadge);
        initViews();
        // This must come after addView, because subTabLayout is looked up through this view rather
        // than rootView.
        initSubTabLayout();
    }

    public final void initViews() {
        recyclerView = rootView.findViewById(R.id.border_inset_colors);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The listener drives the tab bars from the list while the user scrolls.
        recyclerView.addOnScrollListener(new ScrollListener());
        presetButton = rootView.findViewById(R.id.reset_view);
        presetButton.setOnClickListener(this::onResetClick);
        seekBar = rootView.findViewById(R.id.inset_seek_bar);
        seekBar.setProgress(0);
        // This view handles its own seek bar; onProgressChanged filters by id and ignores changes
        // made by code.
        seekBar.setOnSeekBarChangeListener(this);
        rootView.findViewById(R.id.inset_default_view).setOnClickListener(this::onDefaultClick);
        initInsetLayout();
    }

    public final void setupCustomButton(View customButton) {
        customButton.setOnClickListener(this::showColorPicker);
    }

    public final void initInsetLayout() {
        // The panel is built in code and holds the four values behind getInsetConfig; each edit
        // made through it calls onInsetAdjusted.
        insetLayout = new QuadValuePanel(context);
        insetLayout.setListener(this::onInsetAdjusted);
    }

    /*
    ---------------------------------------------------
    辅助方法
    ---------------------------------------------------
     */

    public final void notifyInsetChanged(boolean byUser) {
        // Without a listener, changes are applied silently.
        if (changeListener != null) {
            changeListener.onInsetChanged(getInsetConfig(), byUser);
        }
    }

    public final void selectPresetButton() {
        // Marks the reset button as selected and resets the panel; the button is deselected again
        // on the next user drag of the seek bar.
        presetButton.setSelected(true);
        insetLayout.reset();
    }

    /*
    ---------------------------------------------------
    SeekBar 回调方法
    ---------------------------------------------------
     */

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skipping changes made by code keeps the setProgress call inside applyInsetWidth from
        // re-entering this handler.
        if (!fromUser) {
            return;
        }
        if (seekBar.getId() == R.id.inset_seek_bar) {
            // A manual drag leaves preset mode.
            presetButton.setSelected(false);
            applyInsetWidth(progress, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean isRunning() {
        // True when the current state differs from the last pushed snapshot. An empty stack makes
        // lastElement throw, and the catch turns that into false.
        try {
            ViewStatus status = getStatus();
            ViewStatus lastElement = statusStack.lastElement();
           return !status.equals(lastElement);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void reset() {
        // Discards the newest snapshot without applying it.
        if (statusStack.isEmpty()) {
            return;
        }
        statusStack.pop();
    }

    @Override
    public void start() {
        // Drops all snapshots without applying any.
        statusStack.clear();
    }

    @Override
    public void stop() {
        // Pops the newest snapshot and applies it; an empty stack leaves everything as it is.
        if (statusStack.isEmpty()) {
            return;
        }
        setStatus(statusStack.pop());
    }

    @Override
    public void pause() {
        // Saves the current state so that stop can restore it.
        statusStack.push(getStatus());
    }

    @Override
    public ViewStatus getStatus() {
        // selectedPosition stores the adapter's selected id, and the insets array is copied so
        // later panel edits do not alter the snapshot.
        ViewStatus status = new ViewStatus();
        status.setSelectedPosition(adapter.getSelectedId());
        status.setCustomColor(customColorValue);
        status.setInsetWidth(seekBar.getProgress());
        status.setInsets(ArrayUtils.copy(insetLayout.getValues()));
        return status;
    }

    @Override
    public void setStatus(ViewStatus v) {
        // The custom color is applied first, then the list selection, then the seek bar and panel;
        // the listener is notified last with byUser false.
        setCustomerColor(v.getCustomColor());
        scrollToItemById(v.getSelectedPosition());
        seekBar.setProgress(v.getInsetWidth());
        insetLayout.applyValues(v.getInsets());
        notifyInsetChanged(false);
    }

    public void setIndicator(FF_FirstTabIndicator indicator) {
        this.firstTabIndicator = indicator;
        // The indicator is supplied from outside; its clicks are routed to onFirstTabClick.
        indicator.setOnClickItemListener(this::onFirstTabClick);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The indicator sits outside this view, so it is shown or hidden along with it.
        if (firstTabIndicator != null) {
            firstTabIndicator.setVisibility(visibility);
        }
    }

    /**
     * Receives the insets as scales, where 1.0 equals 200 panel units, together with whether the
     * change came from the user.
     */
    public interface InsetChangeListener {
        void onInsetChanged(D9EdgeInsetsF insets, boolean byUser);
    }

    /**
     * Snapshot used by the status stack; each setter returns the value it stored.
     */
    public static class ViewStatus {
        public int   selectedPosition;
        public int   customColor;
        public int   insetWidth;
        public int[] insets;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public int setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            return selectedPosition;
        }

        public int getCustomColor() {
            return customColor;
        }

        public int setCustomColor(int customColor) {
            this.customColor = customColor;
            return customColor;
        }

        public int getInsetWidth() {
            return insetWidth;
        }

        public int setInsetWidth(int insetWidth) {
            this.insetWidth = insetWidth;
            return insetWidth;
        }

        public int[] getInsets() {
            return insets;
        }

        public int[] setInsets(int[] insets) {
            this.insets = insets;
            return insets;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == null) {
                return false;
            }

            if (!(obj instanceof ViewStatus)) {
                return false;
            }

            ViewStatus other = (ViewStatus) obj;
            return other.selectedPosition == selectedPosition
                    && other.customColor == customColor
                    && other.insetWidth == insetWidth
                    && ArrayUtils.equals(other.insets, insets);
        }
    }

    /**
     * Keeps both tab bars matched to the first visible list item while the user scrolls.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // A user drag ends any programmatic scroll mode, so tab syncing resumes.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                autoScrolling = false;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (autoScrolling) {
                return;
            }
            if (BorderInsetConfigView.this.firstTabIndicator == null) {
                return;
            }
            // The first child's tag is read as its adapter position; a child without a tag is
            // ignored.
            View childAt = recyclerView.getChildAt(0);
            if (childAt == null || childAt.getTag() == null) {
                return;
            }
            int position = (int) childAt.getTag();
            CameraItem item = adapter.getItemAt(position);
            if (item == null) {
                return;
            }
            // The item's stored types pick the first-level tab and the sub-tab.
            setFirstTypeWithType(item.indicatorType);
            if (subTabLayout != null) {
                subTabLayout.setScrollPositionByType(item.subTabType);
            }
        }

    }
}
