/*
 * Hosts WallBoxes on a move stage over a drawing area from computeRect, storing each box position
 * as ratios of that area in its D9PosConfig. drawBoxes turns the ratios into pixel bounds every
 * frame, and onBoxMoved turns dragged pixel bounds back into ratios. This way positions follow a
 * change of view size. An edit box from getOrCreateItem draws the wallpaper in drawItem and
 * follows the position of the first box.
 */
package app.wallpaper;

import app.overlay.OverlayConfig;

import app.util.BitmapUtils;
import app.util.RectUtils;
import app.util.ResourceUtils;
import app.util.ScreenUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.dalvevel.cloudbrushcore.R;
import com.dalvevel.cloudbrushcore.components.move_panel.AbstractMovePanel;
import com.dalvevel.cloudbrushcore.components.move_panel.WMRect;
import com.dalvevel.cloudbrushcore.components.move_panel.WMoveStage;
import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9PosConfig;

import java.util.List;

public class WallpaperPanel extends AbstractMovePanel<WallBox, OverlayConfig> {
    public Bitmap wallBitmap;
    /**
     * Inset of the drawing area on every side. The constructor sets it to 0, so the area fills as
     * much of the view as fitInsideRect allows.
     */
    public final int margin;

    public WallpaperPanel(Activity activity, WMoveStage<WallBox, OverlayConfig> stage) {
        super(activity, stage);
        strokeColor = stage.strokeColor = ResourceUtils.getColor2(R.color.md_amber_500);
        fillColor = ScreenUtils.dpToPx(8f);
        margin = 0;
    }

    /**
     * Decodes the wall icon once and reuses it. createBox hands this one bitmap to every box as
     * its handle icon.
     */
    public Bitmap getWallBitmap() {
        if (wallBitmap == null)
            wallBitmap = loadWallBitmap();
        return wallBitmap;
    }

    /** While true (no wall chosen), touches select nothing. */
    public boolean noSelection;

    @Override
    public @Nullable WallBox findBoxAt(com.dalvevel.cloudbrushcore.components.move_panel.WMPointF point) {
        return noSelection ? null : super.findBoxAt(point);
    }

    /**
     * getItem(0) creates and adds a box when none exists, so drawing can grow the box list. The
     * edit box fills the whole drawing area and takes the first box's posConfig only when that is
     * non-null.
     */
    public void drawItem(WMoveStage<WallBox, OverlayConfig> stage, Canvas canvas, Paint paint, WallBox item) {
        Rect rect = computeRect(canvas.getWidth(), canvas.getHeight());
        if (rect == null)
            return;

        getOrCreateItem().bounds.set(rect);
        if (getItem(0).posConfig != null)
            getOrCreateItem().renderer.posConfig = getItem(0).posConfig;
        getOrCreateItem().draw(stage, canvas, paint);
    }

    public void recycle() {
        stage.redraw();
    }

    @Override
    public void drawBoxes(WMoveStage<WallBox, OverlayConfig> stage, Canvas canvas, Paint paint, List<WallBox> boxes) {
        // A null area skips both the layout and the superclass drawing.
        Rect rect = computeRect(canvas.getWidth(), canvas.getHeight());
        if (rect == null)
            return;

        int len = boxes.size();
        for (int i = 0; i < len; i++) {
            WallBox box = boxes.get(i);
            D9PosConfig posConfig = box.posConfig;
            if (posConfig != null) {
                // 将拖拽过的相对位置转换到该画布的显示位置
                RectF boxRect = posConfig.getRectBySize(new PointF(rect.width(), rect.height()));
                // getRectBySize gives a rectangle relative to the drawing area, so it is shifted
                // by the area's origin before it becomes the box bounds.
                boxRect.offset(rect.left, rect.top);
                box.bounds.set(boxRect);
            }
        }
        super.drawBoxes(stage, canvas, paint, boxes);
    }

    @Override
    public void onBoxMoved() {
        super.onBoxMoved();
        // 将拖拽过程当前显示的box的位置按比例同步到posConfig
        Rect rect = computeRect(stage.viewWidth, stage.viewHeight);
        if (rect == null)
            return;

        int len = boxes.size();
        for (int i = 0; i < len; i++) {
            WallBox box = boxes.get(i);
            D9PosConfig posConfig = box.posConfig;
            if (posConfig != null) {
                WMRect boxRect = new WMRect(box.bounds);
                boxRect.x -= rect.left;
                boxRect.y -= rect.top;

                // Example: an area of 1000x500 at (0,0) and a box at x=300, y=100, 200x100 give
                // widthR 0.2 and heightR 0.2. They also give centerXR (300+100)/1000 = 0.4 and
                // centerYR (100+50)/500 = 0.3.
                posConfig.widthR = boxRect.width / (float) rect.width();
                posConfig.heightR = boxRect.height / (float) rect.height();

                // 中心坐标
                posConfig.centerXR = (boxRect.x + boxRect.width / 2f) / (float) rect.width();
                posConfig.centerYR = (boxRect.y + boxRect.height / 2f) / (float) rect.height();
            }
        }
    }

    @Override
    public WallBox createBox() {
        WallBox box = new WallBox();
        // Every box from here has disableFit set and shares the wall icon for its handles.
        box.disableFit = true;
        box.overlayBitmap = getWallBitmap();
        return box;
    }

    /**
     * Returns null when fitInsideRect finds no fit, and each caller then skips its work.
     */
    @Nullable
    public final Rect computeRect(int viewWidth, int viewHeight) {
        Rect rect = RectUtils.fitInsideRect(viewWidth, viewHeight, viewWidth - margin * 2, viewHeight - margin * 2);
        if (rect == null)
            return null;

        rect.offset(margin, margin);
        return rect;
    }

    public Bitmap loadWallBitmap() {
        return BitmapUtils.decodeResource(activity, R.drawable.ic_wall);
    }

    /**
     * Creates the edit box lazily on first use, with cropBitmap set.
     */
    public WallBox getOrCreateItem() {
        if (getEditBox() == null) {
            WallBox box = new WallBox();
            setEditBox(box);
            box.cropBitmap = true;
        }
        return getEditBox();
    }

    /**
     * Pads the box list with createBox until the index exists, so getItem(2) on an empty panel
     * adds three boxes.
     */
    public WallBox getItem(int index) {
        while (getBoxes().size() < index + 1) {
            addBox(createBox());
        }
        return getBoxes().get(index);
    }
}
