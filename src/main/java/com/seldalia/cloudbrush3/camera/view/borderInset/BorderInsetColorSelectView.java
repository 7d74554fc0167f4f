/*
 * Shows a horizontal list of border inset colors that it fetches with a signed GET request. load
 * stores the URL, the item click listener and the result callback, then calls startLoad, which
 * only runs while selectState is 0. onLoaded parses the JSON response into CameraItem objects,
 * takes out type-2 items, puts an origin-color entry first and passes the list to the adapter.
 * notifyResult then reports success and selectedItem, and sets selectState to 2 on success or back
 * to 0 on failure so a later load can retry.
 */
package com.seldalia.cloudbrush3.camera.view.borderInset;

import app.util.DialogHelper;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.SignedApiRequest;

import com.alibaba.fastjson.JSON;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;

import callback.BiCallback;
import callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class BorderInsetColorSelectView extends FrameLayout {
    public final LoadingLayout loadingLayout;
    public final RecyclerView recyclerView;
    public final BorderInsetAdapter adapter;
    public String requestUrl;
    public boolean hideVipBadge;
    public CameraItem selectedItem;
    /**
     * 0 means idle or retry allowed, 1 means a request is in flight, 2 means the data has loaded.
     */
    public int selectState;
    public BiCallback<Boolean, CameraItem> callback;

    public BorderInsetColorSelectView(@NonNull Context context) {
        this(context, null);
    }

    public BorderInsetColorSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.cb3_border_inset_view, this, false);
        addView(root);

        loadingLayout = root.findViewById(R.id.loadingLayout);
        recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        adapter = new BorderInsetAdapter(context);
        // hideVipBadge still has its default value false here; setHideVipBadge passes later
        // changes on to the adapter.
        adapter.setOwnColorEnabled(hideVipBadge);
        adapter.checkVip = false;
        recyclerView.setAdapter(adapter);
    }

    public BorderInsetAdapter getAdapter() {
        return adapter;
    }

    public CameraItem getCurrentItem() {
        return adapter.getSelectedItem();
    }

    public final void onLoaded(Activity context, @Nullable Callback<Boolean> callback, Exception e, String responseString) {
        // If the activity was destroyed, the callback is never invoked, so selectState stays at 1
        // and startLoad will not run again.
        if (context.isDestroyed()) {
            return;
        }
        boolean isSuccess = false;
        List<CameraItem> list = null;
        try {
            if (e != null) {
                // Rethrowing sends network errors down the same path as parse errors: a stack
                // trace, an error toast, and a false result.
                throw e;
            }
            List<CameraItem> originList = JSON.parseArray(responseString, CameraItem.class);
            if (originList == null) {
                throw new Exception("数据返回有误");
            } else {
                list = new ArrayList<>();
                for (CameraItem item : originList) {
                    // Type-2 items are left out of the list. Only the first one is kept as
                    // selectedItem, and only if no item was selected before.
                    if (item.type != 2) {
                        list.add(item);
                    } else {
                        if (selectedItem == null) {
                            selectedItem = item;
                        }
                    }
                }
                // The origin entry sits at index 0, which is the position indexOfItem returns for
                // a null item.
                list.add(0, new CameraItem(CameraItem.ORIGIN_COLOR));
                isSuccess = true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            DialogHelper.showErrorToast(e1.getMessage());
        }
        // On failure the loading layout keeps showing its loading state and the adapter keeps its
        // previous data.
        if (isSuccess) {
            loadingLayout.showContent();
            adapter.setData(list);
        }

        if (callback != null) {
            callback.invoke(isSuccess);
        }
    }

    public void startLoad(Activity context) {
        if (selectState != 0) {
            return;
        }
        selectState = 1;
        loadData(context, this::notifyResult);
    }

    public final void notifyResult(Boolean isLoaded) {
        if (callback != null) {
            callback.invoke(isLoaded, selectedItem);
        }
        selectState = isLoaded ? 2 : 0;
    }

    public final void loadData(Activity context, @Nullable Callback<Boolean> callback) {
        loadingLayout.showLoading();
        SignedApiRequest.newInstance()
                .setUrl(requestUrl)
                .withEmptyParams()
                .withCallback((e, responseString) -> onLoaded(context, callback, e, responseString))
                .get()
                .execute();
    }

    public void scrollToIndex(int index) {
        if (adapter.getData().size() <= index) {
            return;
        }
        recyclerView.scrollToPosition(index);
    }

    public int getSelectedPosition() {
        return adapter.getSelectedPosition();
    }

    /**
     * A null item maps to 0, the origin entry. Otherwise items are matched by id, giving -1 when
     * there is no match or when the adapter has no data.
     */
    public int indexOfItem(@Nullable CameraItem cameraItem) {
        List<CameraItem> list = adapter.getData();
        if (list == null) {
            return -1;
        }
        int position = 0;
        if (cameraItem != null) {
            position = -1;
            for (int i = 0, size = list.size(); i < size; i++) {
                if (list.get(i).id == cameraItem.id) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public void selectItem(@Nullable CameraItem item) {
        int position = indexOfItem(item);
        adapter.setSelectedPosition(position);
        recyclerView.scrollToPosition(position);
    }

    public void load(Activity context, String requestUrl,
                     @Nullable BiCallback<Boolean, CameraItem> callback,
                     BorderInsetAdapter.OnItemClickListener onItemClickListener) {
        this.requestUrl = requestUrl;
        adapter.setOnItemClickListener(onItemClickListener);
        this.callback = callback;
        startLoad(context);
    }

    /**
     * True only after a successful load.
     */
    public boolean hasConfirmedSelection() {
        return selectState == 2;
    }

    public void setVipBadgeVisible(boolean isShow) {
        adapter.notifySelection(isShow);
    }

    public void setHideVipBadge(boolean hideVipBadge) {
        this.hideVipBadge = hideVipBadge;
        if (adapter != null) {
            adapter.setOwnColorEnabled(hideVipBadge);
        }
    }

    public boolean isHideVipBadge() {
        return hideVipBadge;
    }

    public void setItemSize(int itemSize) {
        adapter.itemSize = itemSize;
    }

    public void setSelectedPosition(int selectedPosition) {
        adapter.setSelectedPosition(selectedPosition);
    }
}
