/*
 * Shows a row of page images in a pan-and-zoom view: each page is scaled to a height of 1000
 * content units and the pages are placed left to right in reverse order, so the first page sits at
 * the right end. setPages builds a PageItem per page and calls layoutPages, which assigns each
 * item its content rect and the total content size. On every draw, onDrawContent tells each item
 * whether it lies near the screen, so items load images only around the viewport. It also reports
 * the current page to the listener. The pages share one ImageLoader, which is replaced by each
 * setPages and released on detach.
 */
package com.seldalia.cloudbrush3.gtie.view.goodTiePageFullView;

import app.util.ImageLoader;
import app.util.ScreenUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.dalvevel.cloudbrushcore.components.WPanView.WPV_Matrix;
import com.dalvevel.cloudbrushcore.components.WPanView.WPV_Rect;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.gtie.bean.GoodTiePageModel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import panzoom.PanZoomView;

public class GoodTiePageFullView extends PanZoomView implements PageItem.RefreshListener {

    public interface PageChangeListener {
        void onPageSelected(int position);
    }

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public List<PageItem> pageItems;
    /**
     * Index in the page order passed to setPages, not in pageItems; because pageItems is reversed,
     * lookups use pageItems.size() - 1 - currentIndex.
     */
    public int currentIndex;
    public PageChangeListener pageChangeListener;
    public Activity activity;
    public ImageLoader cacheManager;


    public GoodTiePageFullView(@NonNull Context context) {
        this(context, null);
    }

    public GoodTiePageFullView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // A third of the screen width goes on the left and the right; e.g. a 1080px-wide screen
        // gives 360px on each side.
        int padding = (int) (ScreenUtils.getScreenWidth() / 3f);
        this.setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    public void setPages(Activity activity, List<GoodTiePageModel> pages, @Nullable SingleEvlaBex selectEvlaBex) {
        this.activity = activity;
        // The old loader is released before a new one is made, because the old items that use it
        // are dropped below.
        if (this.cacheManager != null) {
            this.cacheManager.release();
        }
        this.cacheManager = new ImageLoader(activity, 0);
        this.pageItems = new ArrayList<>();
        if (pages == null) {
            layoutPages();
            return;
        }
        // Walking backwards reverses the order: pages A, B, C become pageItems [C, B, A], so A is
        // laid out last and ends up at the right end.
        for (int i = pages.size() - 1; i >= 0; i--) {
            PageItem pageItem = new PageItem(this.activity, this.cacheManager, pages.get(i));
            pageItem.showPoints = true;
            // The selected marker goes only to the page whose id equals the marker's picId.
            if (selectEvlaBex != null && pages.get(i).getId() == selectEvlaBex.picId){
                pageItem.evlaBex = selectEvlaBex;
            }
            this.pageItems.add(pageItem);
        }
        layoutPages();
    }

    public void scrollToPage(int page, boolean smooth) {
        if (pageItems == null || pageItems.isEmpty())
            return;

        if (page < 0)
            page = 0;

        page = Math.min(page, pageItems.size() - 1);

        // Maps the page number to its reversed slot; e.g. with 5 items, page 1 is pageItems[3].
        PageItem pageItem = pageItems.get(pageItems.size() - 1 - page);
        if (pageItem.layoutRect == null)
            return;
        // Passes the page's right edge, pulled in by 2 units, as the content point and the view
        // width as its screen x; the duration is 280 when smooth, and -1 otherwise.
        fling(pageItem.layoutRect.right() - 2f, pageItem.layoutRect.y, this.getRect().width, 0, smooth ? 280 : -1);
    }

    public final void layoutPages() {
        if (pageItems == null)
            return;

        float offsetX = 0;
        PointF focusPoint = null;
        for (final PageItem pageItem : pageItems) {
            if (pageItem.getPageHeight() == 0)
                continue;
            pageItem.setRefreshListener(this);
            // Width keeps the page's aspect ratio at height 1000; e.g. a 1500x2000 page is 750
            // wide and a 2000x1000 page is 2000 wide, and each rect starts where the previous one
            // ended.
            float width = 1000f / pageItem.getPageHeight() * pageItem.getPageWidth();
            WPV_Rect rect = new WPV_Rect(offsetX, 0, width, 1000);
            pageItem.layoutRect = rect;
            offsetX += width;

            // Only the first item that has a marker with a point is used; the point is computed
            // against the rect's size, then shifted by the rect's x into content coordinates.
            if (focusPoint == null && pageItem.evlaBex != null && pageItem.evlaBex.point != null) {
                focusPoint = pageItem.evlaBex.point.toPoint(rect.width, rect.height);
                focusPoint.x += pageItem.layoutRect.x;
            }
        }

        // Content size is the summed page widths by 1000.
        setImageSize(offsetX, 1000);

        if (focusPoint != null) {
            // The marker's content x is passed with half the view width as its screen x, with
            // duration -1.
            fling(focusPoint.x, 0, this.getRect().width / 2f, 0, -1);
        }

    }

    public void setShowPoints(boolean showPoints) {
        if (pageItems == null)
            return;

        for (PageItem pageItem : pageItems) {
            pageItem.showPoints = showPoints;
        }
        this.invalidate();
    }

    public void setShowFonts(boolean showFonts) {
        if (pageItems == null)
            return;

        for (PageItem pageItem : pageItems) {
            pageItem.showFonts = showFonts;
        }
        this.invalidate();
    }

    @Override
    public void refresh() {
        // Items call this from async callbacks, so nothing is invalidated once the activity is
        // gone or destroyed.
        if (activity == null)
            return;
        if (activity.isDestroyed())
            return;
        invalidate();
    }

    @Nullable
    public Bitmap getCurrentBitmap() {
        if (pageItems == null || pageItems.isEmpty())
            return null;
        if (currentIndex < 0 || currentIndex >= pageItems.size())
            return null;
        // Same reversed mapping as scrollToPage; e.g. 4 items and currentIndex 0 gives
        // pageItems[3], the first page.
        int targetIndex = pageItems.size() - 1 - currentIndex;
        return pageItems.get(targetIndex).getBitmap();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public float getBaseScale() {
        return getFitScale();
    }

    @Override
    public void updateFitMatrix() {
        super.updateFitMatrix();

        // Resets userMatrix, then scales by the base scale about the point (view width, 0).
        WPV_Matrix.identify(userMatrix);

        float scale = getBaseScale();
        scaleAtPivot(scale, this.getRect().width, 0);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cacheManager != null) {
            cacheManager.release();
        }
    }

    public void setBgType(int bgType) {
        if (pageItems == null)
            return;
        for (PageItem pageItem : pageItems) {
            pageItem.bgType = bgType;
        }
        invalidate();
    }

    @Override
    public void setInForceAni(boolean inForceAni) {
        super.setInForceAni(inForceAni);
        // Items read inForceAni in setVisible and do not start loads while it is set.
        if (pageItems == null) {
            return;
        }
        for (PageItem pageItem : pageItems) {
            pageItem.inForceAni = inForceAni;
        }
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    @Override
    public void onDrawContent(Canvas canvas, WPV_Rect imageRect) {
        super.onDrawContent(canvas, imageRect);
        if (pageItems == null)
            return;

        final WPV_Rect displayRect = getDisplayRect();
        if (displayRect == null)
            return;

        // The load area keeps the display's y and height but is widened by one display width on
        // each side; e.g. x=500, width=400 becomes x=100, width=1200, covering 100 to 1300.
        WPV_Rect loadRect = new WPV_Rect(displayRect);//该区域内的页面图片才加载
        float loadOffset = 1 * loadRect.width;
        loadRect.x -= loadOffset;
        loadRect.width += loadOffset * 2;

        boolean alreadyFoundCurrent = false;
        // Walks from the last item (the first page) toward the first, so the lowest-numbered page
        // that overlaps the screen becomes current.
        for (int i = pageItems.size() - 1; i >= 0; i--) {
            PageItem pageItem = pageItems.get(i);
            if (pageItem.layoutRect == null)
                continue;

            boolean visibleInScreen = pageItem.layoutRect.right() >= displayRect.x && displayRect.right() > pageItem.layoutRect.x &&
                    pageItem.layoutRect.bottom() >= displayRect.y && displayRect.bottom() > pageItem.layoutRect.y;
            boolean visibleInLoadRect = pageItem.layoutRect.right() >= loadRect.x && loadRect.right() > pageItem.layoutRect.x &&
                    pageItem.layoutRect.bottom() >= loadRect.y && loadRect.bottom() > pageItem.layoutRect.y;
            if (!alreadyFoundCurrent && visibleInScreen) {
                // During a force animation the first visible page is still claimed through
                // alreadyFoundCurrent, but currentIndex and the listener are left unchanged.
                if (!this.isInForceAni()) { // 非惯性滚动的情况下才触发翻页事件
                    int updateIndex = (pageItems.size() - 1 - i);
                    int lastIndex = currentIndex;
                    currentIndex = updateIndex;
                    // The listener fires only when the index actually changes, not on every frame.
                    if (currentIndex != lastIndex) {
                        if (pageChangeListener != null) {
                            pageChangeListener.onPageSelected(currentIndex);
                        }
                    }
                }
                alreadyFoundCurrent = true;
            }
            // Marks the item on every frame; an item inside the load area may start loading here,
            // and one outside it skips drawing.
            pageItem.setVisible(visibleInLoadRect);
            final WPV_Rect rect = new WPV_Rect(pageItem.layoutRect);
            // The copy of the content rect is mapped to screen coordinates, so layoutRect itself
            // stays in content units.
            getCtMatrix().mapRect(rect);
            pageItem.draw(canvas, paint, rect);
        }
    }
}
