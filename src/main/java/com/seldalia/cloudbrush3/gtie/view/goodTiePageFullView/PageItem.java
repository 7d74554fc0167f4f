/*
 * Holds one page of the row: it draws the page's bitmap from a shared memory cache, or a
 * placeholder ring while the bitmap is missing, plus a highlighted marker and the page's character
 * markers. When the view marks it visible outside a force animation, it starts a background bitmap
 * load through Glide (with an optional transform chosen by bgType) and, if fonts are shown, a
 * request for the page's character list. Both finish on the main thread and call the
 * RefreshListener so the view redraws. Pending loads are tracked so repeated visible frames do not
 * start duplicates.
 */
package com.seldalia.cloudbrush3.gtie.view.goodTiePageFullView;

import app.util.ImageLoader;
import app.util.ResourceUtils;

import app.api.SignedApiRequest;
import app.brush.BrushUtils;

import transform2.ContourTransformation;
import transform2.RemoveBackgroundTransformation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.TypedValue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.dalvevel.cloudbrushcore.components.WPanView.WPV_Rect;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.gtie.bean.GoodTiePageModel;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import com.bumptech.glide.request.RequestOptions;

public class PageItem {

    public interface RefreshListener {
        void refresh();
    }

    public final GoodTiePageModel pageModel;
    public final Activity activity;
    public final ImageLoader cacheManager;
    /**
     * Pending loads keyed by getBitmapKey; an entry is removed when its task posts a result.
     */
    public final HashMap<String, BitmapLoadTask> bitmapTasks = new HashMap<>();
    /**
     * 24dp in pixels; drawPoint uses it as the marker's diameter.
     */
    public final float pointRadius;
    /**
     * Set on every frame by the owning view from its widened load area, so it can be true for
     * items slightly off screen.
     */
    public boolean visible;
    public RefreshListener refreshListener;

    public Paint textPaint;

    public WPV_Rect layoutRect;
    /**
     * Passed to BitmapLoadTask as style: 1 applies RemoveBackgroundTransformation, 2 applies
     * ContourTransformation, any other value loads the image untransformed.
     */
    public int bgType; // 1: 抠图

    public boolean showPoints;
    public boolean showFonts;
    public boolean loadingFonts;
    public SingleEvlaBex evlaBex;
    public boolean inForceAni;

    public PageItem(Activity activity, ImageLoader cacheManager, GoodTiePageModel pageModel) {
        this.activity = activity;
        this.cacheManager = cacheManager;
        this.pageModel = pageModel;
        pointRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, activity.getResources().getDisplayMetrics());
    }

    public final void drawPoint(Canvas canvas, Paint paint, SingleEvlaBex model, PointF point, boolean selected) {
        // The circle is a pointRadius square centred on the point, and the text is 0.54 of it;
        // e.g. pointRadius 48px gives a 48px disc and 25.92px text.
        float textSize = pointRadius * 0.54f;
        RectF offsetRect = new RectF(0, 0, pointRadius, pointRadius);
        offsetRect.offsetTo(point.x - pointRadius / 2f, point.y - pointRadius / 2f);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ResourceUtils.getColor(selected ? R.color.white : R.color.purple_theme));
        canvas.drawArc(offsetRect, 0, 360, false, paint);


        if (model.getCnChar() == null)
            return;


        Paint textPaint = getTextPaint();
        textPaint.setTextSize(textSize);
        // Shifts the baseline by half the text height minus the descent, so the glyph is centred
        // vertically on the disc.
        float y = (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent) / 2 - textPaint.getFontMetrics().descent;
        canvas.drawText(model.getCnChar(), offsetRect.centerX(), offsetRect.centerY() + y, textPaint);
    }

    public void drawSelectedPoint(Canvas canvas, Paint paint, RectF drawRect) {
        if (!showPoints)
            return;

        if (evlaBex == null || evlaBex.point == null)
            return;

        float drawWidth = drawRect.width();
        float drawHeight = drawRect.height();
        PointF focusPoint = evlaBex.point.toPoint(drawWidth, drawHeight);
        focusPoint.x += drawRect.left;
        focusPoint.y += drawRect.top;
        drawPoint(canvas, paint, evlaBex, focusPoint, true);
    }

    public void draw(Canvas canvas, Paint paint, WPV_Rect itemRect) {
        if (!visible)
            return;

        RectF drawRect = itemRect.toRectF();

        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            // Placeholder ring sizes scale with the page's drawn height: a 2000px-high page gives
            // stroke 8px and radius 40px.
            final float strokeWidth = drawRect.height() / 1000f;
            paint.setStrokeWidth(strokeWidth * 4);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0x22ffffff);
            canvas.drawCircle(drawRect.centerX(), drawRect.centerY(), strokeWidth * 20, paint);
            // The paint is shared with the view and drawPoint, so stroke settings are reset after
            // the ring.
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
        } else {
            // A null source rect draws the whole bitmap stretched into the page rect.
            canvas.drawBitmap(bitmap, null, drawRect, null);
        }

        drawSelectedPoint(canvas, paint, drawRect);

        drawFonts(canvas, paint, drawRect);
    }

    public void drawFonts(Canvas canvas, Paint paint, RectF drawRect) {
        if (!showFonts)
            return;

        if (pageModel.fonts == null || pageModel.fonts.isEmpty())
            return;
        // An empty or negative page rect is skipped.
        if (drawRect == null || drawRect.width() <= 0 || drawRect.height() <= 0)
            return;


        float drawWidth = drawRect.width();
        float drawHeight = drawRect.height();

        for (SingleEvlaBex font : pageModel.fonts) {
            if (font.point == null)
                continue;
            PointF focusPoint = font.point.toPoint(drawWidth, drawHeight);
            focusPoint.x += drawRect.left;
            focusPoint.y += drawRect.top;
            drawPoint(canvas, paint, font, focusPoint, false);
        }
    }

    /**
     * Reads only the memory cache; a missing bitmap is loaded through loadBitmap.
     */
    @Nullable
    public Bitmap getBitmap() {
        return cacheManager.getMemoryCache().get(getBitmapKey());
    }

    /**
     * Loads one page bitmap off the main thread and stores it under the key it was created with.
     * The PageItem is held weakly, so a task still running does not keep a dropped item alive.
     */
    public static class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        public final WeakReference<PageItem> activityRef;
        public final GoodTiePageModel pageModel;
        public final int style;
        public final String cacheKey;

        public BitmapLoadTask(PageItem pageItem, GoodTiePageModel pageModel, int style, String cacheKey) {
            this.activityRef = new WeakReference<>(pageItem);
            this.pageModel = pageModel;
            this.style = style;
            this.cacheKey = cacheKey;
        }

        @Override
        @SuppressLint("CheckResult")
        public Bitmap doInBackground(Void... voids) {
            PageItem pageItem = activityRef.get();
            if (pageItem == null)
                return null;
            Activity activity = PageItem.getActivity(pageItem);
            if (activity == null || activity.isDestroyed())
                return null;

            // Requests the image at its original size; pic_style minus one goes to the transform
            // for styles 1 and 2.
            RequestBuilder<Bitmap> requestBuilder = Glide.with(activity)
                    .asBitmap()
                    .load(pageModel.getUrl())
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            if (style == 1) {
                requestBuilder.apply(RequestOptions.bitmapTransform(new RemoveBackgroundTransformation(0xff000000, 0xffeedfbb, 3, 10, pageModel.getPic_style() - 1)));
            } else if (style == 2) {
                requestBuilder.apply(RequestOptions.bitmapTransform(new ContourTransformation(0xff0000ff, 0xffeedfbb, 3, 10, pageModel.getPic_style() - 1)));
            }
            try {
                // Blocks this background thread until Glide finishes; any failure returns null.
                return requestBuilder.submit().get();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            PageItem pageItem = activityRef.get();
            if (pageItem == null)
                return;

            // Runs on the main thread; the pending entry is removed even when the bitmap is null,
            // so a later visible frame can try again.
            getCacheManager(pageItem).getMemoryCache().put(cacheKey, bitmap);
            getBitmapTasks(pageItem).remove(cacheKey);

            if (bitmap != null) {
                // Only a loaded bitmap on an item still marked visible asks the view to redraw.
                if (PageItem.isVisible(pageItem) && PageItem.getRefreshListener(pageItem) != null) {
                    getRefreshListener(pageItem).refresh();
                }
            }
        }
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public float getPageHeight() {
        // A zero height or width in the model falls back to 1000 or 750.
        return pageModel.height == 0 ? 1000 : pageModel.height;
    }

    public float getPageWidth() {
        return pageModel.width == 0 ? 750 : pageModel.width;
    }

    public Paint getTextPaint() {
        if (textPaint == null) {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(12);
            textPaint.setColor(0xff000000);
            textPaint.setFakeBoldText(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        return textPaint;
    }

    /**
     * Clears loadingFonts first, so any failed or rejected response lets the next visible frame
     * request again.
     */
    public final void onFontsLoaded(Exception e, String response) {
        loadingFonts = false;

        if (activity.isDestroyed())
            return;
        if (e != null) {
            return;
        }

        JSONObject dataJson = JSON.parseObject(response);
        // Only retCode 0 is treated as success; the data array then replaces the page's fonts.
        if (dataJson.getIntValue("retCode") != 0) {
            return;
        }

        JSONArray jsonArray = dataJson.getJSONArray("data");
        pageModel.fonts = BrushUtils.parseCollectModels(jsonArray);
        if (visible && refreshListener != null) {
            refreshListener.refresh();
        }
    }

    /**
     * Called on each visible frame; the guards in loadBitmap and requestFonts keep this cheap once
     * content is loaded or pending.
     */
    public final void loadContent() {
        loadBitmap();
        if (showFonts) {
            requestFonts();
        }
    }

    public final void requestFonts() {
        if (loadingFonts)
            return;
        // A non-null list, even an empty one, counts as loaded and is not requested again.
        if (pageModel.fonts != null)
            return;
        loadingFonts = true;
        SignedApiRequest.newInstance()
                .setUrl("/news/wordListByPic")
                .addParam("picId", pageModel.getId())
                .withCallback((e, response) -> onFontsLoaded(e, response))
                .get()
                .execute();
    }

    public final void loadBitmap() {
        Bitmap bitmap = getBitmap();
        if (bitmap != null && !bitmap.isRecycled())
            return;

        String key = getBitmapKey();
        // A pending task for the same key means a load is already running.
        if (getBitmapTasks(this).get(key) != null)
            return;

        BitmapLoadTask task = new BitmapLoadTask(this, pageModel, bgType, key);
        getBitmapTasks(this).put(key, task);

        task.execute();
    }

    /**
     * Because bgType is part of the key, switching bgType makes getBitmap miss and loads that
     * variant separately; e.g. style 1 and style 2 of one url are cached under different keys.
     */
    public final String getBitmapKey() {
        return pageModel.getUrl() + "_" + bgType;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Visibility is always recorded, but loads start only outside a force animation.
        if (visible && !inForceAni) {
            loadContent();
        }
    }

    /**
     * Static accessors used by BitmapLoadTask to reach the item through its weak reference.
     */
    public static ImageLoader getCacheManager(PageItem pageItem) {
        return pageItem.cacheManager;
    }

    public static HashMap<String, BitmapLoadTask> getBitmapTasks(PageItem pageItem) {
        return pageItem.bitmapTasks;
    }

    public static boolean isVisible(PageItem mPageItem) {
        return mPageItem.visible;
    }

    public static RefreshListener getRefreshListener(PageItem pageItem) {
        return pageItem.refreshListener;
    }

    public static Activity getActivity(PageItem pageItem) {
        return pageItem.activity;
    }
}
