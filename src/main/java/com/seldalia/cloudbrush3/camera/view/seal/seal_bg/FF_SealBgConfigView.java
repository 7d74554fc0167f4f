/*
 * Horizontal strip that loads the seal background list from the server and lets the user pick one.
 * setup must run first: it creates the adapter, attaches the selection listener, stores the load
 * callback and calls loadData. loadState keeps a second request from starting. requestList shows
 * the loading layout and sends a signed GET, and onDataLoaded parses the JSON into PictureItems,
 * fills the adapter and reports the result. notifyStateChanged then forwards that result and marks
 * the view loaded, or resets it to not loaded so a later loadData can retry. selectModel and
 * setSelectedIndex move the selection and scroll to it.
 */
package com.seldalia.cloudbrush3.camera.view.seal.seal_bg;

import gallery.PictureItem;

import app.util.DialogHelper;
import app.util.ScreenUtils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;

import callback.Callback;

import java.util.List;

import app.api.SignedApiRequest;

public class FF_SealBgConfigView extends FrameLayout {

    public final RecyclerView recyclerView;
    public final LoadingLayout loadingLayout;
    public FF_SealBgAdapter adapter;
    // 0: not loaded, 1: loading, 2: loaded
    public int loadState;
    public Callback<Boolean> callback;

    public FF_SealBgConfigView(@NonNull Context context) {
        this(context, null);
    }

    public FF_SealBgConfigView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both children share one container, and the loading layout is added last, so it draws
        // over the list while it is shown.
        FrameLayout contentContainer = new FrameLayout(context);
        addView(contentContainer);

        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundResource(R.color.white_smokes);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Right padding with clipToPadding off leaves space after the last item while still
        // letting items scroll through the padded area.
        recyclerView.setPadding(0, 0, ScreenUtils.dpToPx(10.0F), 0);
        recyclerView.setClipToPadding(false);
        contentContainer.addView(recyclerView);

        loadingLayout = new LoadingLayout(context);
        loadingLayout.setLoadingWithBottomMargin(false);
        loadingLayout.setProgressBarSize(ScreenUtils.dpToPx(28.0F));
        contentContainer.addView(loadingLayout);
    }

    /**
     * The callback sees the result before loadState changes. A failure resets the state to 0 so
     * loadData can request again.
     */
    public final void notifyStateChanged(Boolean success) {
        if (callback != null) {
            callback.invoke(success);
        }
        loadState = success ? 2 : 0;
    }

    public final void onDataLoaded(Activity activity, Callback<Boolean> callBack, Exception e, String str) {
        List<PictureItem> parseArray;
        boolean isSuccess = false;
        // When the activity is already destroyed the response is dropped and callBack is not
        // invoked.
        if (activity.isDestroyed()) return;
        try {
            // Rethrowing the request error sends network and parse failures into the same catch,
            // which shows the message as an error toast.
            if (e != null)
                throw e;
            parseArray = JSON.parseArray(str, PictureItem.class);
            PictureItem.inflateItemSize(parseArray);
            if (parseArray == null)
                throw new RuntimeException("\u6570\u636e\u8fd4\u56de\u6709\u8bef");
            isSuccess = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            DialogHelper.showErrorToast(ex.getMessage());
            parseArray = null;
        }
        // On failure the loading indicator stays visible and the adapter keeps its previous data.
        if (isSuccess) {
            this.loadingLayout.hideLoading();
            this.adapter.setNewData(parseArray);
        }
        if (callBack != null) {
            callBack.invoke(isSuccess);
        }
    }

    public void loadData(Activity activity) {
        // Only state 0 starts a request, so calls made while loading (1) or after a success (2)
        // are ignored.
        if (loadState != 0)
            return;
        loadState = 1;
        requestList(activity, state -> notifyStateChanged(state));
    }

    public final void requestList(Activity activity, @Nullable Callback<Boolean> callBack) {
        loadingLayout.showLoading();
        SignedApiRequest.newInstance()
                .setUrl("/param/sealList")
                .withEmptyParams()
                .withCallback((e, str) -> onDataLoaded(activity, callBack, e, str))
                .get()
                .enqueue();
    }

    public final void selectModel(@Nullable PictureItem item) {
        List<PictureItem> modelList = this.adapter.getData();
        // A null item selects the first row. Otherwise the item is matched by id: ids [4, 9, 12]
        // with item id 9 give position 1. No match leaves -1, which clears the selection and
        // scrolls to the top.
        int selectedPos = 0;
        if (item == null) {
            selectedPos = 0;
        } else {
            selectedPos = -1;
            int listSize = modelList.size();
            for (int i = 0; i < listSize; i++) {
                if (modelList.get(i).id == item.id) {
                    selectedPos = i;
                    break;
                }
            }
        }
        adapter.setSelectedPosition(selectedPos);
        recyclerView.scrollToPosition(selectedPos != -1 ? selectedPos : 0);
    }

    public void setup(Activity activity, Callback<Boolean> callBack, FF_SealBgAdapter.SelectListener listener) {
        adapter = new FF_SealBgAdapter();
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
        this.callback = callBack;
        loadData(activity);
    }

    /**
     * The index is used directly as both the adapter position and the scroll target, with no
     * lookup by id.
     */
    public void setSelectedIndex(int tag) {
        adapter.setSelectedPosition(tag);
        recyclerView.scrollToPosition(tag);
    }

    public void setValueWithConfig(PictureItem item) {
        selectModel(item);
    }
}
