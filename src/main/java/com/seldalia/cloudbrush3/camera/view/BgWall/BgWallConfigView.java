/*
 * Hosts the wallpaper picker panel. It fetches the wall list from the server, flattens the two
 * category levels into one list for BgWallAdapter, and keeps the first-level indicator, the sub
 * tab strip and the list in step both ways. Tab clicks scroll the list to a sub tab's first item,
 * while user scrolling reads the edge item to update the tabs; the scrolling flag stops
 * programmatic scrolls from feeding back into tab selection. init wires the preview, the adapter
 * listener and the ready callback, then calls show; adapter selections reach the BgWallIV preview
 * through applyWallModel. It also implements StatusHolder with a stack of selected id and position
 * config.
 */
package com.seldalia.cloudbrush3.camera.view.BgWall;

import app.util.DialogHelper;
import app.util.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9PosConfig;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.view.common.FF_FirstTabIndicator;
import com.seldalia.cloudbrush3.camera.view.common.FF_SubTabLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.SignedApiRequest;
import app.category.FrameCategory;
import callback.Callback;
import app.panel.StatusHolder;
import app.prefab.model.WallConfig;
import app.wallpaper.PictureItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

public class BgWallConfigView extends FrameLayout implements StatusHolder<BgWallConfigView.ViewStatus> {

    public final RecyclerView recyclerView;
    public final BgWallAdapter adapter;
    public BgWallIV wallView;
    @Nullable
    public List<FrameCategory> tabs;
    public final LoadingLayout loadingLayout;
    @Nullable
    public FF_FirstTabIndicator firstTabIndicator;
    /**
     * The constructor hands this to the adapter before any setter can run, so the adapter starts
     * with badges shown.
     */
    public boolean hideVipBadge;
    @Nullable
    public Callback<Boolean> readyCallback;
    /**
     * 0 初始化，1 加载中，2 显示中
     */
    public int state;

    /**
     * Finishes the fade-out from setVisibility by hiding the preview once the 200 ms animation is
     * over.
     */
    public final Runnable hidePanelTask = new Runnable() {
        @Override
        public void run() {
            if (wallView == null) return;
            wallView.setVisibility(GONE);
        }
    };

    // scrolling 避免点击元素之后recyclerView滚动time，判定为手动滚动，从而触发自动选择
    public boolean scrolling;

    public BgWallConfigView(@NonNull final Context context) {
        this(context, null);
    }

    public BgWallConfigView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The content is inflated without attaching and then added as a child, so the findViewById
        // calls below, including the one in bindSubTabLayout, can reach it.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bg_wall_panel_view, this, false);
        addView(contentView);
        recyclerView = contentView.findViewById(R.id.bg_wall_panel_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new BgWallAdapter();
        adapter.setHideVipBadge(hideVipBadge);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollListener());

        loadingLayout = contentView.findViewById(R.id.bg_wall_panel_loadingLayout);
        bindSubTabLayout();
    }

    public final void bindSubTabLayout() {
        FF_SubTabLayout subTabLayout = this.findViewById(R.id.bg_wall_panel_subTabLayout);
        subTabLayout.setOnClickItemListener(this::onSubTabClick);
        this.subTabLayout = subTabLayout;
    }

    @Nullable
    public FF_SubTabLayout subTabLayout;

    public final void onSubTabClick(FrameCategory category, int pos) {
        scrollToSubType(category.getType());
    }

    // 切换主Tab类型
    public final void onFirstTabClick(FrameCategory category, int pos) {
        // Loads this type's sub tabs into the strip, then highlights the first one, passing -1
        // when the type has none.
        setFirstTypeWithType(category.type);
        List<FrameCategory> subTabs = getSubTabsByType(category.type);
        if (subTabLayout != null) {
            int subTab = -1;
            if (subTabs != null && !subTabs.isEmpty())
                subTab = subTabs.get(0).type;
            subTabLayout.setScrollPositionByType(subTab);
        }
        if (subTabs != null && !subTabs.isEmpty()) {
            // 此处有可能选择第1个Tab时已经滚动到该位置，此时该行就无效，因为recyclerView的position没变化
            scrollToSubType(subTabs.get(0).type);
        }
    }

    public void show(Activity activity) {
        // Only the initial state starts a load, so calls while loading or after a successful show
        // do nothing.
        if (state != 0) return;
        state = 1;
        loadWallList(activity, this::onWallShown);
    }

    private void onWallShown(Boolean success) {
        if (readyCallback != null) {
            readyCallback.invoke(success);
        }
        // A failure goes back to 0, so a later show can retry.
        state = success ? 2 : 0;
    }

    private void loadWallList(Activity activity, @Nullable Callback<Boolean> callback) {
        loadingLayout.show();
        SignedApiRequest.newInstance()
                .withUrl("/paramV2/wallList")
                .withEmptyParams()
                .withCallback((e, r) -> parseWallList(activity, callback, e, r))
                .get()
                .execute();
    }


    /**
     * Expects code 0, then data as a list of first-level tabs, each with title, category and a
     * list of sub tabs that in turn hold the pictures. On any error the tabs and the adapter stay
     * untouched and false is reported.
     */
    private void parseWallList(Activity activity, Callback callback, Exception e, String body) {
        // Returns without invoking the callback, so state stays at 1.
        if (activity.isDestroyed()) return;

        List<FrameCategory> tabs = new ArrayList<>();
        List<PictureItem> items = new ArrayList<>();
        boolean success = true;
        try {
            if (e != null) {
                // Rethrowing a request error sends it through the same catch as parse errors: one
                // toast and a false result.
                throw e;
            }
            // 主 Tab
            JSONObject r = JSON.parseObject(body);
            if (r.getIntValue("code") != 0) {
                throw new Exception(r.getString("message"));
            }
            JSONArray ga = r.getJSONArray("data");
            if (ga == null) {
                throw new Exception("invalid data");
            }
            // 子Tab
            boolean firstGroup = true;
            for (int i = 0, sz = ga.size(); i < sz; i++) {
                JSONObject tab = ga.getJSONObject(i);
                JSONArray gb = tab.getJSONArray("list");
                // A first-level entry without a list gets no tab at all.
                if (gb == null) continue;
                FrameCategory tabModel = new FrameCategory(tab.getString("title"), tab.getIntValue("category"));
                tabs.add(tabModel);
                List<FrameCategory> subTabs;
                tabModel.data = subTabs = new ArrayList<>();
                List<PictureItem> pictures = new ArrayList<>();
                for (int j = 0, len = gb.size(); j < len; j++) {
                    JSONObject subTab = gb.getJSONObject(j);
                    FrameCategory subTabModel = new FrameCategory(subTab.getString("title"), subTab.getIntValue("category"));
                    subTabs.add(subTabModel);
                    // Only the very first sub tab of the response gets an extra default item in
                    // front of it. That item takes the sub tab's type, so scrolling to that sub
                    // tab lands on it; applyWallModel treats id 0 or type -1 as no wallpaper.
                    if (firstGroup) {
                        PictureItem transparent = new PictureItem();
                        transparent.subTabType = subTabModel.type;
                        pictures.add(transparent);
                        firstGroup = false;
                    }
                    List<PictureItem> subItems = subTab.getJSONArray("list").toJavaList(PictureItem.class);
                    for (PictureItem subItem : subItems) {
                        subItem.subTabType = subTabModel.type;
                    }
                    pictures.addAll(subItems);
                }
                // Example: tabs 1 and 2, where tab 1 has sub tab 11 with a and b and sub tab 12
                // with c, and tab 2 has sub tab 21 with d. This gives items default, a, b, c, d
                // with sub types 11, 11, 11, 12, 21 and indicator types 1, 1, 1, 1, 2.
                for (PictureItem picture : pictures) {
                    picture.indicatorType = tabModel.type;
                }
                items.addAll(pictures);
            }
        } catch (Exception exception) {
            Log.e("WenTest", "error: ", exception);
            DialogHelper.showErrorToast(exception.getMessage());
            success = false;
        }
        if (success) {
            loadingLayout.hide();
            this.tabs = tabs;
            if (firstTabIndicator != null) {
                firstTabIndicator.setData(tabs);
            }
            adapter.setNewData(items);
            // Selects id 0 and scrolls to it; the adapter then reports that item with fromUser
            // false.
            scrollToWallId(0);
        }
        if (callback != null) {
            callback.invoke(success);
        }
    }

    public void refreshWall() {
        // Has an effect only after a successful load and once a preview is attached.
        if (state != 2) return;             // 没初始化
        if (wallView == null) return;
        wallView.refresh();
    }

    public void resetWall() {
        // Clears the saved statuses before going back to id 0.
        start();
        scrollToWallId(0);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (firstTabIndicator != null) {
            firstTabIndicator.setVisibility(visibility);
        }
        if (wallView != null) {
            // Removing the pending hide and cancelling the running fade first lets the latest call
            // win, so showing during a fade-out restarts from alpha 0 and is not hidden 200 ms
            // later.
            removeCallbacks(hidePanelTask);
            wallView.animate().cancel();
            if (visibility == VISIBLE) {
                wallView.setAlpha(0);
                wallView.setVisibility(visibility);
                wallView.animate().alpha(1).setDuration(100);
            } else {
                wallView.setAlpha(1);
                wallView.animate().alpha(0).setDuration(200);
                postDelayed(hidePanelTask, 200);
            }
        }
    }

    /**
     * 一级Tab(Type) ↔ 二级Tab(subTabType) 联动
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Only a user drag clears the flag, so scroll callbacks caused by scrollToPosition
                // keep being ignored until the user touches the list.
                scrolling = false;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrolling) return;
            if (firstTabIndicator == null) return;
            // Child 0 is the leftmost laid-out cell, which may be only partly visible; its tag is
            // the adapter position stored by the adapter's convert.
            View topItem = recyclerView.getChildAt(0);
            if (topItem == null) return;
            if (topItem.getTag() == null) return;
            int topPos = (Integer) topItem.getTag();
            PictureItem topModel = adapter.getItem(topPos);
            if (topModel == null) return;
            setFirstTypeWithType(topModel.indicatorType);
            if (subTabLayout != null) {
                subTabLayout.setScrollPositionByType(topModel.subTabType);
            }
        }
    }

    private void setFirstTypeWithType(int firstType) {
        if (firstTabIndicator != null) {
            firstTabIndicator.setSelectedType(firstType);
        }
        if (subTabLayout != null) {
            List<FrameCategory> subTabs = getSubTabsByType(firstType);
            // The strip gets null when no tab has this type.
            subTabLayout.setItems(subTabs);
        }
    }

    /**
     * 滚动一级Tab(Type)
     */
    public final void scrollToWallId(int id) {
        // Does nothing before a wall list has loaded, or when no item has the id.
        if (tabs == null) return;
        List<PictureItem> data = adapter.getData();
        PictureItem model = null;
        int position = -1;
        for (int i = 0, len = data.size(); i < len; i++) {
            if (data.get(i).id == id) {
                model = data.get(i);
                position = i;
                break;
            }
        }
        if (model == null) {
            return;
        }
        setFirstTypeWithType(model.indicatorType);
        subTabLayout.setScrollPositionByType(model.subTabType);
        // The adapter reports the item even when the id is unchanged; setBgWallModel returns early
        // when given the same model instance.
        adapter.setSelectedId(id);
        // Set before scrolling, so the resulting onScrolled calls do not overwrite the tabs just
        // chosen.
        scrolling = true;
        recyclerView.scrollToPosition(position);
    }

    /**
     * 滚动二级Tab(subTabType)
     */
    public final void scrollToSubType(int subType) {
        int position = adapter.indexOfSubTabType(subType);
        if (position == -1) return;
        scrolling = true;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // An offset of 0 puts the sub tab's first item at the left edge, where the scroll
            // listener reads it; plain scrollToPosition only brings it into view.
            layoutManager.scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    public final void scrollToWall(@Nullable PictureItem model) {
        scrollToWallId(model == null ? 0 : model.id);
    }

    @Override
    public boolean isRunning() {
        // Running means a wallpaper other than id 0 is selected.
        return adapter.getSelectedId() != 0;
    }

    public final Stack<ViewStatus> statusStack = new Stack<>();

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
        scrollToWallId(0);
    }

    @Override
    public void pause() {
        statusStack.push(getStatus());
    }

    @Nullable
    public final FrameCategory findTabByType(int type) {
        if (tabs == null) {
            return null;
        }
        for (FrameCategory tab : tabs) {
            if (tab.type == type) {
                return tab;
            }
        }
        return null;
    }

    @Nullable
    public final List<FrameCategory> getSubTabsByType(int type) {
        FrameCategory category = findTabByType(type);
        if (category == null) {
            return null;
        }
        // data holds the sub tab list built in parseWallList.
        return (List) category.data;
    }

    public void setHideVipBadge(boolean hideVipBadge) {
        this.hideVipBadge = hideVipBadge;
        if (adapter != null) {
            adapter.setHideVipBadge(hideVipBadge);
        }
    }

    public boolean isHideVipBadge() {
        return hideVipBadge;
    }

    public final void applyWallModel(PictureItem model, boolean fromUser) {
        // Null, id 0 and type -1 all clear the preview's wallpaper.
        if (model == null || (model.id == 0) || model.getType() == -1) {
            model = null;
        }
        wallView.setBgWallModel(model);
    }

    public void init(AppCompatActivity activity, ImageLoader imageLoader, BgWallIV wallView, BgWallIV.WallHost wallHost, Bitmap bgBitmap, @Nullable Callback<Boolean> callback) {
        this.wallView = wallView;
        wallView.init(activity, imageLoader, wallHost);
        // From here on, every adapter selection goes straight to applyWallModel.
        adapter.loadBackground(bgBitmap, this::applyWallModel);
        readyCallback = callback;
        show(activity);
    }

    public void setIndicator(FF_FirstTabIndicator indicator) {
        this.firstTabIndicator = indicator;
        indicator.setOnClickItemListener(this::onFirstTabClick);
    }

    public void setValueWithConfig(WallConfig wallConfig) {
        // A null config selects id 0 through scrollToWall.
        scrollToWall(wallConfig.config);
        if (wallView != null) {
            wallView.setPosConfig(wallConfig.posConfig);
        }
    }

    @Override
    public ViewStatus getStatus() {
        ViewStatus status = new ViewStatus();
        status.posId = adapter.getSelectedId();
        status.posConfig = wallView == null ? null : wallView.getPosConfig();
        return status;
    }

    @Override
    public void setStatus(ViewStatus status) {
        // The selection is restored first; setPosConfig parks the config while a load is still
        // running.
        scrollToWallId(status.posId);
        if (wallView != null) {
            wallView.setPosConfig(status.posConfig);
        }
    }

    public static class ViewStatus {
        public int posId;
        public D9PosConfig posConfig;

        /**
         * Equal when the ids match and the position configs are equal, with two nulls counting as
         * equal.
         */
        @Override
        public boolean equals(@Nullable Object object) {
            if (object == null) {
                return false;
            }
            if (!(object instanceof ViewStatus)) {
                return false;
            }
            ViewStatus basis = ((ViewStatus) object);
            if (basis.posId != posId) return false;
            return Objects.equals(basis.posConfig, posConfig);
        }
    }
}
