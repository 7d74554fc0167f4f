/*
 * Previews the chosen wallpaper. A WallpaperPanel's move stage shows the host's background bitmap
 * through one PosterRenderer and is laid out to the wallpaper's aspect ratio. setBgWallModel runs
 * a RenderTask through TaskExecutor that loads the wallpaper images into the renderer; the result
 * is posted to the view, where onLoaded drops stale or cancelled results, fills the layer, applies
 * a position config and lays the stage out. Configs set while a load runs wait in pendingPosConfig
 * until it finishes. init must run first, since it sets the activity, the host and the move stage.
 */
package com.seldalia.cloudbrush3.camera.view.BgWall;

import app.util.ImageLoader;
import app.util.RectUtils;

import app.bitmap.PosterRenderer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvevel.cloudbrushcore.components.move_panel.WMoveStage;
import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9PosConfig;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import task.CancelFlag;
import task.RenderTask;
import task.TaskExecutor;

import app.wallpaper.PictureItem;
import app.wallpaper.WallpaperLoader;
import app.wallpaper.WallpaperPanel;

public class BgWallIV extends FrameLayout {

    public WallHost host;
    public PictureItem model;
    public ImageLoader imageLoader;
    @Nullable
    public RenderTask loadTask;
    public WallpaperPanel moveStageHolder;
    public D9PosConfig pendingPosConfig;
    /**
     * Created on first use and reused for every wallpaper.
     */
    public PosterRenderer wallValue;
    public Activity activity;

    public BgWallIV(@NonNull Context context) {
        this(context, null);
    }

    public BgWallIV(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.checked_background);
    }

    private PosterRenderer getWallValue() {
        if (wallValue == null) {
            wallValue = new PosterRenderer();
        }
        return wallValue;
    }

    public final void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
    }

    public void init(Activity activity, ImageLoader imageLoader, WallHost wallHost) {
        this.activity = activity;
        this.host = wallHost;
        this.imageLoader = imageLoader;
        WMoveStage moveStage = new WMoveStage<>(activity);
        addView(moveStage);
        this.moveStageHolder = new WallpaperPanel(activity, moveStage);
    }

    public final void loadWall(PictureItem model, CancelFlag cancel) {
        if (activity.isDestroyed()) return;
        // Runs inside the RenderTask and gets that task's cancel flag.
        WallpaperLoader.loadImages(activity, getWallValue(), model, imageLoader, cancel);
    }

    @Nullable
    public D9PosConfig getPosConfig() {
        if (moveStageHolder == null) return null;
        // Returns null when item 0 has no config, otherwise a new D9PosConfig built from it.
        if (moveStageHolder.getItem(0).posConfig == null) return null;
        return new D9PosConfig(moveStageHolder.getItem(0).posConfig);
    }

    public final void onLoaded(boolean cancel, PictureItem model) {
        if (activity.isDestroyed()) return;
        if (cancel) return;
        // Results are compared by identity, so a load for an older selection that finishes after a
        // newer one started is ignored.
        if (model != this.model) return;
        // Cleared before setPosConfig so the config below goes straight to the stage instead of
        // being parked again.
        loadTask = null;
        host.applyModel(model);
        WallpaperLoader.fillLayer(getWallValue(), model, host.isHideVip(), host.getSelectedId());
        // A config requested during the load wins over the one the renderer came with.
        if (pendingPosConfig != null) {
            setPosConfig(pendingPosConfig);
            pendingPosConfig = null;
        } else {
            setPosConfig(getWallValue().posConfig);
        }
        layoutWall();
    }

    public final void postLoaded(PictureItem model, boolean cancelled) {
        post(() -> onLoaded(cancelled, model));
    }

    public void refresh() {
        if (host == null) return;
        // Any running load is abandoned, so a parked config is applied before the current config
        // and model are handed to the host to save.
        cancelLoad();
        if (pendingPosConfig != null) {
            setPosConfig(pendingPosConfig);
            pendingPosConfig = null;
        }
        host.saveConfig(getPosConfig(), model);
    }

    public final void layoutWall() {
        if (host == null) return;
        // For example, 1080 x 600 with 20 px padding on every side leaves 1040 x 560.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width < 1 || height < 1) {
            // 未初始化完成
            return;
        }
        if (model != null) {
            // Falls back to the whole inner area when no fitted rect comes back, then shifts the
            // rect by the padding.
            Rect containerRect = RectUtils.fitInsideRect(model.getWidth(), model.getHeight(), width, height);
            if (containerRect == null) {
                containerRect = new Rect(0, 0, width, height);
            }
            containerRect.offset(getPaddingLeft(), getPaddingTop());
            moveStageHolder.stage.layout(containerRect.left, containerRect.top, containerRect.right, containerRect.bottom);
            WallpaperLoader.fillLayer(getWallValue(), model, host.isHideVip(), host.getSelectedId());
        } else {
            moveStageHolder.stage.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
            // With no model the stage fills the area, and the renderer's colours, gradient and
            // shadow are cleared along with item 0's config.
            getWallValue().backgroundColor = 0;
            getWallValue().gradientColors = null;
            getWallValue().shadowEnabled = false;
            moveStageHolder.getItem(0).posConfig = new D9PosConfig();
        }
        moveStageHolder.getOrCreateItem().renderer = getWallValue();
        moveStageHolder.getOrCreateItem().bitmap = host.getBackground();
        moveStageHolder.getItem(0).bitmap = host.getBackground();
        // A selection box is shown only while a wallpaper is set.
        moveStageHolder.setSelectedBox(model != null ? moveStageHolder.getItem(0) : null);
        moveStageHolder.noSelection = model == null;
        moveStageHolder.recycle();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelLoad();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-lays the stage only when the view's bounds changed.
        if (!changed) return;
        layoutWall();
    }

    public interface WallHost {
        void applyModel(@Nullable PictureItem model);

        void saveConfig(D9PosConfig posConfig, PictureItem model);

        boolean isHideVip();

        int getSelectedId();

        Bitmap getBackground();
    }

    public void setBgWallModel(@Nullable PictureItem model) {
        if (host == null) return;
        // The same instance, including null twice, returns early, so picking the selected item
        // again starts no reload.
        if (model == this.model) return;
        this.model = model;
        cancelLoad();
        // Both lambdas capture this call's model, which onLoaded later compares with the current
        // one.
        loadTask = new RenderTask(cancelFlag -> this.loadWall(model, cancelFlag),
                (cancel) -> this.postLoaded(model, cancel));
        TaskExecutor.getInstance().execute(loadTask);
    }

    public void setPosConfig(D9PosConfig posConfig) {
        if (moveStageHolder == null) {
            return;
        }
        if (posConfig != null) {
            // Stores a new D9PosConfig built from the argument rather than the caller's object.
            posConfig = new D9PosConfig(posConfig);
        }
        if (loadTask != null) {
            this.pendingPosConfig = posConfig;
        } else {
            moveStageHolder.getItem(0).posConfig = posConfig;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            cancelLoad();
        } else {
            // layoutWall returns early while the inner size is under 1 px, so on showing it is
            // posted rather than run at once.
            post(this::layoutWall);
        }
    }
}
