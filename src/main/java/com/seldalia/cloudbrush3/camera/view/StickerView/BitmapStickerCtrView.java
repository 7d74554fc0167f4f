/*
 * Lets the user place seal images over a zoomable preview: the user's seals are fetched through
 * SealApi into a horizontal list, a tapped seal is downloaded off the main thread with Glide and
 * added to the StickerLayerView, and a seek bar sets its transparency. bind must run before most
 * methods, because it supplies the activity, the BitmapStickerIV pair of views and the controller,
 * and it registers this view with EventBus so list changes arrive as events. captureSticker copies
 * every placed sticker with its matrices into a BitmapStickerTransformation and then calls
 * controller.reset. The delete and reset paths drop that snapshot. Visibility changes fade the
 * sticker view in or out.
 */
package com.seldalia.cloudbrush3.camera.view.StickerView;

import app.util.DialogHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.dialog.util.BaseDialog;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.SealListActivity;
import com.seldalia.cloudbrush3.camera.view.seal.list.FF_SealAdapter;
import com.seldalia.cloudbrush3.camera.view.seal.list.FF_SealModel;

import font.SealApi;
import callback.Callback;
import drawable.BitmapDrawableWrapper;
import event.EventMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sticker.StickerItem;

/**
 * 印章控制器
 */
public class BitmapStickerCtrView extends FrameLayout {

    /**
     * Starting seek bar position, read as a transparency percentage: 20 gives alpha 255 - 51 =
     * 204.
     */
    public static final int DEFAULT_PROGRESS = 20;

    public final LoadingLayout loadingLayout;
    public final RecyclerView recyclerView;

    /**
     * 0 means not loaded or failed, 1 loading, 2 loaded. startLoad only acts in state 0, so a
     * failed fetch can be retried.
     */
    public int loadState = 0;
    public AppCompatActivity activity;
    public BitmapStickerIV stickerView;
    public StickerLayerView bitmapSticker;
    public ImageViewTouch imageView;
    public StickerController controller;
    public FF_SealAdapter sealAdapter;
    public BitmapStickerTransformation stickerTF;
    /**
     * Receives the outcome of the first seal fetch, the one started from bind.
     */
    public Callback<Boolean> loadCallback;
    public AppCompatSeekBar alphaSeekBar;
    public AppCompatTextView alphaText;
    /**
     * Posted 200 ms after a hide so the fade-out can finish before the sticker view becomes GONE.
     * It is removed on every later visibility change.
     */
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (stickerView == null) {
                return;
            }
            stickerView.setVisibility(GONE);
        }
    };

    /**
     * Host hook: getBitmap supplies the image for the preview, and reset is called after the
     * sticker state has been captured or discarded.
     */
    public interface StickerController {
        Bitmap getBitmap();

        void reset();
    }

    public BitmapStickerCtrView(@NonNull Context context) {
        this(context, null);
    }

    public BitmapStickerCtrView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.layout_bitmap_stickers, this, false);
        addView(root);
        loadingLayout = root.findViewById(R.id.loading_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
        initViews(root);

        // The seal button opens the seal list screen, while handleBaseEventInMainThread applies
        // list changes by event type.
        findViewById(R.id.file_seal).setOnClickListener(BitmapStickerCtrView::openSealList);
        findViewById(R.id.btn_reset).setOnClickListener(this::onResetClick);
    }

    public static void openSealList(View v) {
        SealListActivity.start();
    }

    public void initViews(View root) {
        alphaSeekBar = root.findViewById(R.id.sticker_alpha_seekbar);
        alphaText = root.findViewById(R.id.sticker_alpha_text);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateAlphaText();
                // The initial setProgress in initViews arrives here with fromUser false before
                // bind has set bitmapSticker, so this guard avoids touching a null layer.
                // Programmatic resets therefore only update the label.
                if (!fromUser) {
                    return;
                }
                bitmapSticker.setAlpha(getCurrentAlpha());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        alphaSeekBar.setProgress(DEFAULT_PROGRESS);
    }

    /**
     * Progress is a transparency percentage from 0 to 100 and is converted to alpha with rounding:
     * 0 gives 255, 50 gives 255 - 128 = 127, and 100 gives 0.
     */
    private int getCurrentAlpha() {
        return 255 - (int) (alphaSeekBar.getProgress() * 255 / 100f + 0.5);
    }

    /**
     * Each call also reloads the preview bitmap from the controller. Any pending hide and any
     * running animation are cancelled first, so a quick show after a hide is not undone. Showing
     * fades in from alpha 0 over 60 ms; hiding fades out over 200 ms, and hideRunnable then sets
     * the view GONE.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        refreshPreview();
        if (stickerView == null) {
            return;
        }
        removeCallbacks(hideRunnable);
        ViewPropertyAnimator animate = stickerView.animate();
        animate.cancel();
        if (visibility == View.VISIBLE) {
            stickerView.setAlpha(0f);
            stickerView.setVisibility(visibility);
            animate.alpha(1f)
                    .setDuration(60);
        } else {
            stickerView.setAlpha(1f);
            animate.alpha(0f)
                    .setDuration(200);
            postDelayed(hideRunnable, 200);
        }
    }

    /**
     * The EventBus registration here pairs with the unregister in onDetachedFromWindow.
     */
    public void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        sealAdapter = new FF_SealAdapter();
        recyclerView.setAdapter(sealAdapter);
        EventBus.getDefault().register(this);
        sealAdapter.setOnItemClickListener(this::onSealClicked);
        sealAdapter.setOnItemLongClickListener(this::onSealLongClicked);
    }

    /**
     * setupRecycler runs before startLoad because the fetch result is written into sealAdapter.
     * The layer's delete listener drops the captured snapshot.
     */
    public void bind(AppCompatActivity activity,
                     BitmapStickerIV stickerIV,
                     StickerController controller,
                     Callback<Boolean> callback) {
        this.activity = activity;
        this.controller = controller;
        stickerView = stickerIV;
        bitmapSticker = stickerView.getBitmapStickerView();
        imageView = stickerView.getImageView();
        bitmapSticker.setOnDeleteListener(() -> onDeleteSticker(controller));
        setupRecycler();
        this.loadCallback = callback;
        startLoad(activity);
    }

    /**
     * setImageByUrl(null) stops at its empty-URL check, so only the snapshot clearing has an
     * effect. controller.reset runs only if a snapshot existed.
     */
    public void onDeleteSticker(StickerController controller) {
        setImageByUrl(null);
        if (stickerTF != null) {
            stickerTF = null;
            controller.reset();
        }
    }

    /**
     * The callback is invoked before the state changes. Success leaves state 2; failure returns to
     * 0 so startLoad may try again.
     */
    public void notifyLoadResult(Boolean result) {
        if (loadCallback != null) {
            loadCallback.invoke(result);
        }
        loadState = result ? 2 : 0;
    }

    public static void ignoreResult(Boolean ignored) {
        // Intentionally empty
    }

    /**
     * Type 3 reloads the whole list without touching loadState. Type 601 inserts the parcelable
     * "data" seal at the head and scrolls there. Type 603 removes the first seal whose id equals
     * the "id" int, and an id not in the list is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBaseEventInMainThread(EventMessage event) {
        int eventType = event.getType();
        if (eventType == 3) {
            fetchSeals(activity, null);
            return;
        }
        if (eventType == 601) {
            Bundle bundle = event.getData();
            FF_SealModel model = bundle.getParcelable("data");
            if (model == null) {
                return;
            }
            recyclerView.scrollToPosition(0);
            sealAdapter.addData(0, model);
            return;
        }
        if (eventType == 603) {
            Bundle bundle = event.getData();
            int id = bundle.getInt("id", 0);
            List<FF_SealModel> data = sealAdapter.getData();
            int index = -1;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).id == id) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                return;
            }
            sealAdapter.remove(index);
        }
    }

    public void onSealClicked(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        FF_SealModel item = (FF_SealModel) adapter.getItem(position);
        if (item == null) {
            return;
        }
        setImageByUrl(item.url);
    }

    /**
     * Asks for confirmation before calling SealApi.deleteUserSeal, whose result is ignored.
     * Returning true consumes the long press.
     */
    public boolean onSealLongClicked(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        FF_SealModel item = (FF_SealModel) adapter.getItem(position);
        if (item == null) {
            return false;
        }
        DialogHelper.showConfirm("是否确认删除该项?",
                (dialog, v) -> {
                    SealApi.deleteUserSeal(activity, item.id, BitmapStickerCtrView::ignoreResult);
                    return false;
                },
                BitmapStickerCtrView::onCancelClick);
        return true;
    }

    /**
     * Clears the layer's stickers, then drops any captured snapshot and resets the controller only
     * if a snapshot existed.
     */
    public void onResetClick(View v) {
        if (bitmapSticker != null) {
            bitmapSticker.reset();
        }
        if (stickerTF == null) {
            return;
        }
        stickerTF = null;
        controller.reset();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Registration only happens in bind, so the check avoids unregistering a view that was
        // never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The loading spinner stays up until onSealsLoaded. The callback may be null, as for
     * event-driven reloads.
     */
    public void fetchSeals(final Activity activity, @Nullable final Callback<Boolean> callback) {
        loadingLayout.showLoading();
        SealApi.fetchUserSeals(activity, (List<FF_SealModel> seals) -> onSealsLoaded(callback, seals));
    }

    public void onSealsLoaded(@Nullable Callback<Boolean> callback, List<FF_SealModel> seals) {
        loadingLayout.showContent();
        sealAdapter.setNewData(seals);
        if (callback == null) {
            return;
        }
        // Success means the API returned a non-null list; an empty list still counts as success.
        callback.invoke(seals != null);
    }

    public static boolean onCancelClick(BaseDialog baseDialog, View v) {
        // no-op
        return false;
    }

    /**
     * Does nothing before bind or for an empty URL. Otherwise it shows a tip dialog and loads on
     * the cached pool, because Glide's submit().get() blocks.
     */
    private void setImageByUrl(String imageUrl) {
        if (bitmapSticker == null) {
            return;
        }
        if (StringUtils.isEmpty(imageUrl)) {
            return;
        }
        DialogHelper.showTipDefault();
        ThreadUtils.getCachedPool().execute(() -> loadBitmap(imageUrl));
    }

    /**
     * Runs on a background thread. A failed load leaves bitmap null, but the result is still
     * handed to the main thread so that applyBitmap dismisses the dialog.
     */
    public void loadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            bitmap = Glide.with(activity)
                    .asBitmap()
                    .load(url)
                    .submit()
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap result = bitmap;
        activity.runOnUiThread(() -> applyBitmap(result));
    }

    /**
     * Dismisses dialogs on every path. A new sticker takes the alpha currently set by the seek
     * bar.
     */
    public void applyBitmap(Bitmap bitmap) {
        DialogHelper.dismissAll();
        if (bitmap == null) {
            return;
        }
        bitmapSticker.addBitmap(bitmap);
        bitmapSticker.setAlpha(getCurrentAlpha());
    }

    public BitmapStickerTransformation getStickerTF() {
        return stickerTF;
    }

    public boolean hasItems() {
        return !bitmapSticker.getItems().isEmpty();
    }

    public void refreshPreview() {
        if (imageView == null) {
            return;
        }
        Bitmap bitmap = controller.getBitmap();
        imageView.setImageBitmap(bitmap);
    }

    /**
     * hadItems is read before clearAndNotify empties the layer. Transparency returns to the
     * default, and controller.reset runs only when fullReset is set and there were stickers to
     * remove.
     */
    public void resetStickers(boolean fullReset) {
        boolean hadItems = hasItems();
        stickerTF = null;
        bitmapSticker.clearAndNotify();
        alphaSeekBar.setProgress(DEFAULT_PROGRESS);
        if (!fullReset || !hadItems) {
            return;
        }
        controller.reset();
    }

    public void startLoad(Activity activity) {
        if (loadState != 0) {
            return;
        }
        loadState = 1;
        fetchSeals(activity, this::notifyLoadResult);
    }

    /**
     * Does nothing if the preview has no drawable or no stickers. Each sticker's bitmap and alpha
     * are kept, its own matrix and the image view matrix are copied so that later panning or
     * zooming cannot change the snapshot, and the drawable's intrinsic size is recorded.
     */
    public void captureSticker() {
        Matrix imageMatrix = imageView.getImageViewMatrix();
        BitmapDrawableWrapper drawable = (BitmapDrawableWrapper) imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        if (bitmapSticker.getItems().isEmpty()) {
            return;
        }
        List<StickerBitmapDraw.BitmapStickerItem> items = new ArrayList<>(bitmapSticker.getItems().size());
        for (StickerItem sticker : bitmapSticker.getItems()) {
            StickerBitmapDraw.BitmapStickerItem item = new StickerBitmapDraw.BitmapStickerItem();
            item.bitmap = sticker.bitmap;
            item.alpha = sticker.getAlpha();
            item.matrix = new Matrix(sticker.matrix);
            item.wh = new Point(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            item.bitmapMatrix = new Matrix(imageMatrix);
            items.add(item);
        }
        stickerTF = new BitmapStickerTransformation(items);
        controller.reset();
    }

    @SuppressLint("SetTextI18n")
    public void updateAlphaText() {
        // The label shows the raw transparency percentage, not the alpha.
        alphaText.setText("" + alphaSeekBar.getProgress());
    }
}
