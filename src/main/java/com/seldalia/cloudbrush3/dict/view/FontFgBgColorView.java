/*
 * A horizontal row of preset colours plus a picker button for a custom colour. One of the two init
 * methods must run first, because both create the adapter that most methods use. initWithListener
 * requests the presets from the server, guarded by the state field, while initWithColors supplies
 * them directly. A non-zero customerColor overrides the list selection: getCurrentColor and
 * getCurrentColorModel check it first, and choosing a real list position clears it.
 */
package com.seldalia.cloudbrush3.dict.view;

import app.util.DialogHelper;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.obdadex.choudbrush.native_lib.opencv.FlgOpcvLibs;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;
import com.seldalia.cloudbrush3.camera.view.borderInset.BorderInsetAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callback.Callback;

import java.util.List;

import app.api.SignedApiRequest;


/**
 * @brief 字体前景色 背景色Layout
 */
public class FontFgBgColorView extends FrameLayout {


    public BorderInsetAdapter adapter;
    public final RecyclerView recyclerView;
    public Callback<Boolean> callback;
    /**
     * 0 means not loaded, 1 means a request is in flight and 2 means loaded. A failed request sets
     * it back to 0 so that loadColors can try again.
     */
    public int state;
    /**
     * 0 stands for no custom colour, so a pick equal to 0 (transparent black) cannot be held here.
     */
    public int customerColor = 0;
    public View colorButton;
    public final LoadingLayout loadingLayout;

    public FontFgBgColorView(@NonNull Context context) {
        this(context, null);
    }

    public FontFgBgColorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final View layout = LayoutInflater.from(context).inflate(R.layout.borderinset_layout_type, this, false);
        addView(layout);
        loadingLayout = layout.findViewById(R.id.loadingView);
        recyclerView = layout.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        setColorButton(layout.findViewById(R.id.colorPickerButton));
    }

    public static BorderInsetAdapter adapterOf(FontFgBgColorView view) {
        return view.adapter;
    }

    public final void setColorButton(View view) {
        colorButton = view;
        view.setOnClickListener(this::onColorButtonClick);
    }

    public BorderInsetAdapter getAdapter() {
        return adapter;
    }

    /**
     * Falls back in order: the custom colour, then the selected item's colour unless its
     * isUseOwnColor is true, then the native library's origin colour. Example: with no custom
     * colour and a selected item whose isUseOwnColor is false, the item's color is returned.
     */
    public int getCurrentColor() {
        if (customerColor != 0) {
            return customerColor;
        }
        final CameraItem cameraItem = adapter.getSelectedItem();
        if (cameraItem != null) {
            if (!cameraItem.isUseOwnColor()) {
                return cameraItem.color;
            }
        }
        return FlgOpcvLibs.getOriginColor();
    }

    @Nullable
    public CameraItem getCurrentColorModel() {
        if (customerColor != 0) {
            return new CameraItem(customerColor);
        }
        // A custom colour is wrapped in a new item on each call.
        return adapter.getSelectedItem();
    }

    public RecyclerView getRv_list() {
        return recyclerView;
    }

    public final void onColorButtonClick(View view) {
        // The cast requires ActivityUtils.getTopActivity() to return a FragmentActivity; otherwise a ClassCastException
        // is thrown before the dialog opens.
        final FragmentActivity activity = (FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        ColorPickerDialog dialog =
                ColorPickerDialog.newBuilder()
                        .setShowAlphaSlider(false)
                        .setAllowPresets(false)
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setColor(getCurrentColor() == 0 ? -1 : getCurrentColor())
                        .create();
        dialog.setColorPickerDialogListener(new ColorPickerCallback(this));
        dialog.show(activity.getSupportFragmentManager(), "color-picker-dialog");
    }

    public final void onColorPicked(Boolean ret) {
        if (callback != null) {
            callback.invoke(ret);
        }
        // The callback runs before the state changes. Success marks the presets as loaded; failure
        // returns the state to 0 so that a later loadColors call retries.
        state = ret ? 2 : 0;
    }

    public final void onInsetListLoaded(Activity activity,
                                        Callback callback,
                                        Exception exception,
                                        String body) {
        // If the activity is gone by the time the response arrives, nothing is updated and no
        // callback runs.
        if (activity.isDestroyed()) {
            return;
        }
        boolean ret = false;
        List<CameraItem> insetList = null;
        try {
            if (exception != null) {
                // Rethrowing the request error lets one catch block report network and parse
                // failures with the same toast.
                throw exception;
            }
            insetList = JSON.parseArray(body, CameraItem.class);
            if (insetList == null) {
                throw new Exception("数据返回有误");
            }
            // The origin-colour entry always goes at index 0, which is why resetSelection and a
            // null model both select position 0.
            insetList.add(0, new CameraItem(CameraItem.ORIGIN_COLOR));
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showErrorToast(e.getMessage());
        }
        if (ret) {
            loadingLayout.showContent();
            adapter.setData(insetList);
        }
        // On any failure the callback receives false and the loading indicator stays up.
        if (callback != null) {
            callback.invoke(ret);
        }
    }

    /**
     * Any real position clears the custom colour before the listener is told. The listener
     * receives getCurrentColorModel() rather than the clicked model, and -1 keeps the custom
     * colour.
     */
    public final void onSelectFromAdapter(BorderInsetAdapter.OnItemClickListener onItemClickListener,
                                          CameraItem model, int position, boolean isDC) {
        if (position != -1) {
            setCustomerColor(0);
        }
        onItemClickListener.onItemSelected(getCurrentColorModel(), position, isDC);
    }

    /**
     * Same logic as onSelectFromAdapter, attached by initWithColors.
     */
    public final void onSelectFromRow(BorderInsetAdapter.OnItemClickListener onItemClickListener,
                                      CameraItem model, int position, boolean isDC) {
        if (position != -1) {
            setCustomerColor(0);
        }
        onItemClickListener.onItemSelected(getCurrentColorModel(), position, isDC);
    }

    public void loadColors(Activity activity) {
        // Skips while a request is in flight and after the presets have loaded.
        if (state != 0)
            return;
        state = 1;
        requestInsetList(activity, this::onColorPicked);
    }

    public final void requestInsetList(Activity activity, @Nullable Callback<Boolean> callback) {
        loadingLayout.showLoading();
        SignedApiRequest.newInstance()
                .setUrl("/param/insetList")
                .withCallback(
                        (exception, body) -> onInsetListLoaded(activity, callback, exception, body)
                )
                .get()
                .execute();
    }

    public void resetSelection() {
        setSelectedIndex(0);
    }

    /**
     * Items with an id match by id. A model with id 0 matches only if its type is 0 and an entry
     * of type 0 has the same colour, and a null model selects position 0. With no match, the
     * model's colour becomes the custom colour and the list scrolls to the start. Example: id 0,
     * type 0 and a colour not among the presets give position -1, so customerColor takes that
     * colour.
     */
    public final void selectColorModel(@Nullable CameraItem cameraItem) {
        List<CameraItem> data = adapter.getData();
        if (data == null) {
            return;
        }
        int position = -1;
        if (cameraItem == null) {
            position = 0;
        } else {
            int sz = data.size();
            for (int i = 0; i < sz; ++i) {
                CameraItem item = data.get(i);
                if (cameraItem.id == 0) {
                    if (cameraItem.type == 0 && item.type == cameraItem.type && item.color == cameraItem.color) {
                        position = i;
                        break;
                    }
                } else {
                    if (item.id == cameraItem.id) {
                        position = i;
                        break;
                    }
                }
            }
        }
        if (position == -1) {
            setCustomerColor(cameraItem.color);
        } else {
            setCustomerColor(0);
        }
        adapter.setSelectedPosition(position);
        recyclerView.scrollToPosition(
                position == -1 ? 0 : position);
    }

    public void initWithListener(Activity activity, @Nullable Callback<Boolean> callback,
                                 BorderInsetAdapter.OnItemClickListener listener) {
        adapter = new BorderInsetAdapter(activity);
        adapter.setOnItemClickListener((model, position, dc) -> onSelectFromAdapter(listener, model, position, dc));
        recyclerView.setAdapter(adapter);
        this.callback = callback;
        loadColors(activity);
    }

    public void initWithColors(Activity activity, List<CameraItem> colors,
                               BorderInsetAdapter.OnItemClickListener listener) {
        adapter = new BorderInsetAdapter(activity);
        adapter.setOnItemClickListener((model, position, dc) -> onSelectFromRow(listener, model, position, dc));
        // The colours are supplied up front, so the state is set to loaded and loadColors never
        // fetches.
        state = 2;
        adapter.setData(colors);
        recyclerView.setAdapter(adapter);
    }

    public void setCustomerColor(int color) {
        customerColor = color;
        if (colorButton == null) {
            return;
        }
        // The indicator inside the picker button is shown only while a custom colour is held.
        colorButton.findViewById(R.id.indatorView).setVisibility(customerColor != 0 ? View.VISIBLE : View.GONE);
    }

    public void setSelectedIndex(int position) {
        adapter.setSelectedPosition(position);
        recyclerView.scrollToPosition(position);
    }

    public void setValueWithConfig(CameraItem value) {
        selectColorModel(value);
    }
}
