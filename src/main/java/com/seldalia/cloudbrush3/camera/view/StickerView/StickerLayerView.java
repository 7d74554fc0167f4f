/*
 * Overlay view that holds a stack of image stickers and lets the user select, drag, scale and
 * delete them by touch. The items list is both the draw order and the hit-test order: onDraw
 * paints from first to last, and ACTION_DOWN searches from last to first so the topmost sticker is
 * hit. Whenever the code selects a new item it clears the old item's selected flag, keeping that
 * flag in step with selectedItem. The mode set on ACTION_DOWN tells later ACTION_MOVE events
 * whether to move or scale the selected sticker, and ACTION_UP or ACTION_CANCEL resets it.
 */
package com.seldalia.cloudbrush3.camera.view.StickerView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import sticker.GeometryUtils;
import sticker.StickerItem;

/**
 * 贴纸图层覆盖在图片上
 */
public class StickerLayerView extends View {

    /**
     * NONE is the mode between gestures, MOVE while dragging a sticker body, DELETE briefly while
     * removing, and SCALE while dragging the scale handle.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_MOVE = 1;
    public static final int MODE_DELETE = 2;
    public static final int MODE_SCALE = 3;

    public int mode;
    final public Paint paint = new Paint();
    final public ArrayList<StickerItem> items = new ArrayList<>();
    final public Context context;
    @Nullable
    public StickerItem selectedItem;
    /**
     * A reused scratch point, so isPointInItem allocates nothing per touch.
     */
    final public Point tempPoint = new Point(0, 0);
    /**
     * Holds the last touch position; ACTION_MOVE turns the difference from it into a move or scale
     * delta and then overwrites it.
     */
    public float lastX;
    public float lastY;

    public OnDeleteListener onDeleteListener;

    public StickerLayerView(Context context) {
        this(context, null);
    }

    public StickerLayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        reset();
    }

    public void addBitmap(final Bitmap bitmap) {
        final StickerItem item = new StickerItem(context);
        // The index passed is the position the item will take once appended.
        item.init(bitmap, this, items.size());
        if (selectedItem != null) {
            selectedItem.selected = false;
        }
        selectedItem = item;
        item.selected = true;
        items.add(item);
        invalidate();
    }

    public void clear() {
        items.clear();
        invalidate();
    }

    public void clearAndNotify() {
        clear();
        if (onDeleteListener != null) {
            onDeleteListener.onDelete();
        }
    }

    /**
     * Hit test for rotated stickers. The touch point is truncated to whole pixels and rotated by
     * the item's negative angle about the centre of its bounds. The result is then checked against
     * the unrotated bounds.
     */
    public final boolean isPointInItem(final StickerItem item, final float x, final float y) {
        tempPoint.set((int) x, (int) y);
        GeometryUtils.rotatePoint(tempPoint, item.bounds.centerX(), item.bounds.centerY(), -item.rotateAngle);
        return item.bounds.contains(tempPoint.x, tempPoint.y);
    }

    public final void reset() {
        mode = MODE_NONE;
        paint.setAlpha(0x64);
    }

    public void transformItems(final float transX, final float transY, final float transScale) {
        for (final StickerItem item : getItems()) {
            item.transform(transX, transY, transScale);
        }
        invalidate();
    }

    public void moveItems(final float changedX, final float changedY) {
        for (final StickerItem item : getItems())
            item.move(changedX, changedY);
        invalidate();
    }

    public ArrayList<StickerItem> getItems() {
        return items;
    }

    public int getSelectedItemIndex() {
        // Returns -1 when nothing is selected or the selected item is no longer in the list.
        return items.indexOf(selectedItem);
    }

    public void setItemAlpha(final int index, int alpha) {
        // An out-of-range index is ignored and causes no redraw.
        if (index >= 0 && index < getItems().size()) {
            getItems().get(index).setAlpha(alpha);
            invalidate();
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        for (final StickerItem item : items) {
            item.draw(canvas);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(final MotionEvent e) {
        // The base View result is the default; the DOWN branch overrides it with true only when a
        // handle or body is hit.
        boolean retVal = super.onTouchEvent(e);
        int action = e.getActionMasked();
        float x = e.getX();
        float y = e.getY();
        int deleteItem = -1;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int j;
                // The walk starts at the end of the list, which is the topmost sticker because
                // onDraw paints in list order.
                for (j = items.size() - 1; j >= 0; j--) {
                    final StickerItem item = items.get(j);
                    if (item == null) {
                        continue;
                    }
                    // The delete and scale handles react only on the sticker that is already
                    // selected; other stickers can be hit only by their body.
                    if (selectedItem == item && item.deleteRect.contains(x, y)) {
                        mode = MODE_DELETE;
                        deleteItem = j;
                        break;
                    }

                    if (selectedItem == item && item.scaleRect.contains(x, y)) {
                        mode = MODE_SCALE;
                        if (selectedItem != null) {
                            selectedItem.selected = false;
                        }
                        selectedItem = item;
                        item.selected = true;
                        lastX = x;
                        lastY = y;
                        invalidate();
                        retVal = true;
                        break;
                    }

                    if (isPointInItem(item, x, y)) {
                        mode = MODE_MOVE;
                        if (selectedItem != null) {
                            selectedItem.selected = false;
                        }
                        selectedItem = item;
                        item.selected = true;
                        lastX = x;
                        lastY = y;
                        invalidate();
                        retVal = true;
                        break;
                    }
                }

                // A DOWN that hits nothing deselects the current sticker. When retVal stays false,
                // Android delivers the rest of that gesture to other views instead of this one.
                if (!retVal) {
                    if (selectedItem != null && mode == MODE_NONE) {
                        selectedItem.selected = false;
                        selectedItem = null;
                        invalidate();
                    }
                }

                // The item is removed after the loop, using the saved index. The mode goes
                // straight back to NONE because a delete has no follow-up MOVE.
                if (deleteItem != -1 && mode == MODE_DELETE) {
                    items.remove(deleteItem);
                    mode = MODE_NONE;
                    if (onDeleteListener != null) {
                        onDeleteListener.onDelete();
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    // Deltas are measured from the previous event, not from the start of the
                    // gesture. For example, lastX 100 and x 112 give dx 12, so the moves add up
                    // step by step.
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (selectedItem != null) {
                        selectedItem.move(dx, dy);
                        invalidate();
                    }
                    lastX = x;
                    lastY = y;
                    return true;
                } else if (mode == MODE_SCALE) {
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (selectedItem != null) {
                        selectedItem.scale(dx, dy);
                        invalidate();
                    }
                    lastX = x;
                    lastY = y;
                    return true;
                }

                // MOVE events are consumed in every mode once the gesture has reached this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the gesture clears the mode but keeps the current selection.
                mode = MODE_NONE;
                return false;
            default:
                break;
        }
        return retVal;
    }

    public void setAlpha(int alpha) {
        for (final StickerItem item : getItems()) {
            item.setAlpha(alpha);
        }
        invalidate();
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public interface OnDeleteListener {
        void onDelete();
    }

}
