/*
 * Keeps a list of overlay boxes on a stage view and turns touch gestures into moving, scaling,
 * rotating and deleting those boxes, or into panning and zooming the whole view. The constructor
 * attaches the gesture detector to the stage and registers the panel as the stage's draw listener.
 * Touches then flow through onTouch into onGestureDown, onGestureMove and onGestureEnd or
 * onGestureCancel, which share mode, downPoint, lastPoint, startRect and pendingBox across one
 * gesture. Each frame runs onPreDraw to apply viewMatrix, onDrawOverlay to paint boxes, masks,
 * effects and handles, and onPostDraw to undo onPreDraw's save. Box state is saved as Config lists
 * in a bounded undo/redo history, and export reuses the same drawing path with the exporting flag
 * set.
 */
package com.dalvevel.cloudbrushcore.components.move_panel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalvevel.cloudbrushcore.components.WTouchAction.WTouchData;

import gesture.TouchEvent;
import gesture.TouchGestureDetector;

import app.overlay.GeometryUtils;
import app.overlay.OverlayItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * 可移动编辑框面板（逻辑层）。
 * <p>
 * 主要负责管理可移动编辑框的逻辑，包括：
 * <ul>
 *   <li>管理可移动编辑框列表（新增 / 删除 / 查询等）。</li>
 *   <li>处理手势逻辑，包括移动、缩放、旋转等操作。</li>
 *   <li>管理历史记录，支持撤销和重做操作。</li>
 *   <li>导出编辑内容为图像。</li>
 * </ul>
 * <p>
 * 此类是抽象类，具体的实现由子类提供。通过面板内部的协议与 {@link WMoveStage} 进行交互。
 *
 * @param <Box>    派生自 {@link OverlayItem} 的图层框类型。
 * @param <Config> 配置类型，用于保存可移动编辑框的配置。
 */
public abstract class AbstractMovePanel<Box extends OverlayItem<Config>, Config extends WAMConfig> implements WMoveStage.OnDrawListener<Box, Config> {

    /**
     * 无模式。
     */
    public static final int MODE_NONE = 0;

    /**
     * 移动模式。
     */
    public static final int MODE_MOVE = 1;

    /**
     * 等比例缩放。
     */
    public static final int MODE_SCALE_PROPORTIONAL = 2;

    /**
     * 缩放模式。
     */
    public static final int MODE_SCALE = 3;

    /**
     * 旋转模式。
     */
    public static final int MODE_ROTATE = 4;

    /**
     * 删除模式。
     */
    public static final int MODE_DELETE = 10;
    /**
     * 控制点半径，单位为像素。
     */
    public int handleRadius;
    /**
     * 编辑框矩形边框颜色。
     */
    public int strokeColor = 0XFF_000000;
    /**
     * 控制点填充色。
     */
    public int fillColor = 0;
    /**
     * 可编辑框的最小高度、宽度。
     */
    public int editMinSize = 100;
    /**
     * 图片的最小宽度、高度。
     */
    public int minSize = 20;
    /**
     * 旋转控制点是否隐藏。
     */
    public boolean handle4Hidden = false;
    /**
     * 缩放控制点是否隐藏。
     */
    public boolean handle3Hidden = false;
    /**
     * 删除控制点是否隐藏。
     */
    public boolean handle10Hidden = false;
    /**
     * 等比例缩放控制点是否隐藏。
     */
    public boolean handle2Hidden = false;
    /**
     * 可移动编辑框手势触发部件。
     */
    public final WMoveStage<Box, Config> stage;
    /**
     * 手势检测器。
     */
    public final TouchGestureDetector<WMoveStage<Box, Config>> gestures;
    /**
     * Activity 引用。
     */
    public final Activity activity;
    /**
     * 当前面板内维护的全部图层框列表。
     * <p>
     * 该集合是拖拽、删除、撤销等交互的主数据源；配置快照与恢复基于该集合进行。
     */
    public LinkedList<Box> boxes = new LinkedList<>();
    /**
     * 当前手势交互模式。取值为 {@code MODE_*} 常量。
     */
    public int mode = MODE_NONE;
    /**
     * 当前选中的图层框。
     */
    public Box selectedBox = null;
    /**
     * 新增或选中图层时递增，用于为框项分配递增层级序号。
     */
    public int zCounter = 0;
    /**
     * 撤销/重做历史记录，#historyIndex 为当前状态。
     */
    public final LinkedList<List<Config>> history = new LinkedList<>();
    /**
     * 历史记录的最大步长。
     */
    public int historySize = 0;
    /**
     * 是否启用单指平移手势。
     */
    public boolean panEnabled = false;
    /**
     * 是否启用双指缩放手势。
     */
    public boolean zoomEnabled = false;
    /**
     * 从触摸事件空间到逻辑坐标空间的视图矩阵。
     */
    public final WMMatrix viewMatrix = new WMMatrix();
    /**
     * 用于区分平移/缩放是否发生明显移动。
     */
    public boolean moved = false;
    /**
     * 累计平移距离，用于点击判定。
     */
    public float panDistance = 0F;
    /**
     * 累计缩放变化量，用于点击判定。
     */
    public float zoomDistance = 0F;
    /**
     * 是否需要进行 canvas.restore 操作。
     */
    public boolean canvasSaved = false;
    /**
     * 整体渲染透明度，范围 0..255。
     */
    public int alpha = 255;
    /**
     * 当前状态在历史记录中的位置。
     */
    public int historyIndex = 0;

    public AbstractMovePanel(Activity activity, WMoveStage<Box, Config> stage) {
        this.activity = activity;
        // Adding 0.5 before the int cast rounds 26 dp to the nearest pixel rather than truncating
        // it.
        handleRadius = (int) (GeometryUtils.dpToPx(activity, 26) + 0.5f);
        this.stage = stage;
        this.gestures = new TouchGestureDetector<>(activity, stage);
        // This must come after gestures is assigned, because bindGestures adds listeners to that
        // detector.
        bindGestures();
        stage.setOnDrawListener(this);
    }

    /**
     * Subtraction puts lower layers first, so sortBoxes returns boxes bottom to top, in the order
     * they are painted.
     */
    public static int compareByOrder(OverlayItem<?> a, OverlayItem<?> b) {
        return a.layer - b.layer;
    }

    public LinkedList<Box> getBoxes() {
        return boxes;
    }

    /**
     * Sorting first renumbers the layers and puts the snapshot in bottom-to-top order, so two
     * snapshots of the same scene line up element by element in sameConfigs.
     */
    public List<Config> getConfigs() {
        sortBoxes();
        List<Box> boxes = getBoxes();
        List<Config> configs = new ArrayList<>(boxes.size());
        for (Box box : boxes) {
            configs.add(box.createConfig());
        }
        return configs;
    }

    /**
     * 获取创建可移动编辑框项的工厂方法。
     *
     * @return 用于产生图层框的工厂对象，不可为 {@code null}。
     */
    public abstract Box createBox();

    public int getMode() {
        return mode;
    }

    /**
     * While the edit box is being dragged or scaled, it replaces the selected box as the target of
     * move and scale gestures.
     */
    public @Nullable Box getActiveBox() {
        return editBoxActive ? editBox : getSelectedBox();
    }

    public int getHistoryIndex() {
        return historyIndex;
    }

    /**
     * During a clipped export the clip is the edit box rectangle, or the whole view when there is
     * no edit box. Otherwise it is always the full view size.
     */
    public WMRect getClipRect() {
        return exporting && clipToEditBox ? getEditBoxRect() : new WMRect(0, 0, stage.viewWidth, stage.viewHeight);
    }

    /**
     * Fits the view's aspect ratio inside width x height. Example: view 1080x1920 and request
     * 540x540 give scale = min(0.5, 0.28125) = 0.28125, so the result is 304x540. If the view is
     * not laid out yet (a side below 1), the request is returned unchanged.
     */
    public WMPoint fitSize(int width, int height) {
        if (stage.viewWidth < 1 || stage.viewHeight < 1) {
            return new WMPoint(width, height);
        }
        float scale = Math.min(width / (float) stage.viewWidth, height / (float) stage.viewHeight);
        width = (int) (stage.viewWidth * scale + 0.5f);
        height = (int) (stage.viewHeight * scale + 0.5f);
        return new WMPoint(width, height);
    }

    public Box getSelectedBox() {
        return selectedBox;
    }

    /**
     * 按层级顺序返回当前全部框项，并同步更新每个框项的 #layer 值。
     */
    public ArrayList<Box> sortBoxes() {
        // Sorting a copy leaves the boxes list in its own order. Because the sort is stable, equal
        // layers keep their list order. Layers are then compacted, so 3, 7 and 12 become 0, 1 and
        // 2. zCounter becomes the top layer (2 here), so the next ++zCounter in addBox or
        // setSelectedBox lands above every box.
        ArrayList<Box> list = new ArrayList<>(boxes);
        Collections.sort(list, AbstractMovePanel::compareByOrder);
        int layer = 0;
        for (Box box : list) {
            box.layer = layer++;
        }
        zCounter = list.isEmpty() ? 0 : list.get(list.size() - 1).layer;
        return list;
    }

    public TouchGestureDetector<WMoveStage<Box, Config>> getGestures() {
        return gestures;
    }

    public void resetGestures() {
        gestures.release();
    }

    /**
     * 将手势提供的缩放不变屏幕坐标转换为当前视图空间缩放后的坐标。
     */
    public WMPointF scalePoint(WTouchData p) {
        // The constructor's coordinates are overwritten at once: both are multiplied by the
        // pointer's scale, so (100, 40) with scale 2 becomes (200, 80).
        WMPointF point = new WMPointF(p.x, p.y);
        float scale = p.scale;
        point.x = scale * p.x;
        point.y = scale * p.y;
        return point;
    }

    /**
     * 将屏幕 / overlay 坐标转换为逻辑层坐标。
     */
    public WMPointF toLocalPoint(WTouchData p) {
        // The pan/zoom matrix is inverted on every call so that touches map back into box
        // coordinates. Example: with viewMatrix translated by (50, 0), a touch at scaled x = 150
        // maps to x = 100.
        WMMatrix inverse = new WMMatrix();
        WMMatrix.invert(inverse, viewMatrix);
        WMPointF p2 = scalePoint(p);
        inverse.mapPoint(p2);
        return p2;
    }

    /**
     * 获取当前已记录的历史状态。
     *
     * @return 当前状态的可移动编辑框配置列表；若历史中没有该位置则返回 {@code null}。
     */
    public @Nullable List<Config> getCurrentConfigs() {
        // Returns null when historyIndex is past the end of the list, which happens whenever
        // history is empty, for example when historySize is below 1.
        return history.size() <= historyIndex ? null : history.get(historyIndex);
    }

    public void undo() {
        if (!canUndo()) {
            return;
        }
        // Moving the index back and rebuilding every box from that snapshot is the whole undo. The
        // redraw and the listener follow so the UI matches the restored state.
        historyIndex--;
        restoreConfigs(getCurrentConfigs());
        stage.redraw();
        notifyHistoryChanged();
    }

    public void redo() {
        if (!canRedo()) {
            return;
        }
        historyIndex++;
        restoreConfigs(getCurrentConfigs());
        stage.redraw();
        notifyHistoryChanged();
    }

    public boolean canUndo() {
        // Index 0 holds the oldest state still kept, so undo needs an index above 0.
        return historyIndex > 0 && !history.isEmpty();
    }

    public boolean canRedo() {
        // This is false for an empty history, because size - 1 is then -1.
        return historyIndex < history.size() - 1;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindGestures() {
        // onTouch feeds raw MotionEvents to the detector, which calls the down, move, up and
        // cancel lists registered here.
        stage.setOnTouchListener((v, e) -> onTouch(v, e));
        gestures.getDown().add((e, s) -> onGestureDownListener(e, s));
        gestures.getMove().add((e, s) -> onGestureMoveListener(e, s));
        gestures.getUp().add((e, s) -> onGestureEndListener(e, s));
        gestures.getCancelListeners().add((e, s) -> onGestureCancelListener(e, s));
    }

    public final boolean onTouch(View v, MotionEvent e) {
        // The detector's return value tells Android whether the touch was consumed.
        return gestures.onTouchEvent(e);
    }

    /**
     * These final adapters ignore the stage argument and forward the event to the overridable
     * onGesture methods.
     */
    public final void onGestureDownListener(TouchEvent event, WMoveStage<Box, Config> stage) {
        onGestureDown(event);
    }

    public final void onGestureMoveListener(TouchEvent event, WMoveStage<Box, Config> stage) {
        onGestureMove(event);
    }

    public final void onGestureEndListener(TouchEvent event, WMoveStage<Box, Config> stage) {
        onGestureEnd(event);
    }

    public final void onGestureCancelListener(TouchEvent event, WMoveStage<Box, Config> stage) {
        onGestureCancel(event);
    }

    /**
     * 按当前编辑框配置绘制编辑框本体。
     *
     * @param canvas    当前逻辑画布。
     * @param paint     调用方传入的 Paint。
     * @param editBox   当前编辑框；为 {@code null} 时不绘制。
     */
    public void drawEditBox(WMoveStage<Box, Config> stage, Canvas canvas, Paint paint, Box editBox) {
        // The panel's stroke color, fill color and handle size overwrite the box's own values on
        // every draw, so styling set directly on the box does not last past the next frame.
        if (editBox == null) {
            return;
        }
        editBox.strokeColor = strokeColor;
        editBox.padding = fillColor;
        editBox.handleSize = handleRadius;
        editBox.draw(stage, canvas, paint);
    }

    /**
     * 绘制当前全部图层框本体。
     * <p>
     * 仅绘制框身，不绘制边框以及选中辅助线；这些内容由 {@link #onDrawOverlay} 按需补充。
     *
     * @param canvas     当前逻辑画布。
     * @param paint      调用方传入的 Paint。
     * @param sortedBoxes 已按层级顺序排序的框列表。
     */
    public void drawBoxes(WMoveStage<Box, Config> stage, Canvas canvas, Paint paint, List<Box> sortedBoxes) {
        // sortedBoxes must be in ascending layer order so that later boxes paint on top. Each draw
        // copies the panel's style and handle-visibility flags onto every box.
        for (Box box : sortedBoxes) {
            box.strokeColor = strokeColor;
            box.padding = fillColor;
            box.handleSize = handleRadius;
            box.selectable = !handle10Hidden;
            box.resizable = !handle3Hidden;
            box.movable = !handle2Hidden;
            box.rotatable = !handle4Hidden;
            box.draw(stage, canvas, paint);
        }
    }

    @Override
    public void onDrawOverlay(WMoveStage<Box, Config> stage, Canvas canvas, Paint paint) {
        // canvas2 is either an offscreen ARGB bitmap the size of the view, used when the supplier
        // returns effects, or the stage canvas itself. The bitmap goes through the effects and is
        // drawn back before the selection and handles, so effects never touch those.
        Canvas canvas2;
        Bitmap bitmap2;
        EffectSupplier es = effectSupplier;
        List<BitmapEffect> effects = es == null ? null : es.getEffects();
        boolean hasEffects = effects != null && !effects.isEmpty();
        if (hasEffects) {
            bitmap2 = Bitmap.createBitmap(stage.viewWidth, stage.viewHeight, Bitmap.Config.ARGB_8888);
            canvas2 = new Canvas(bitmap2);
        } else {
            canvas2 = canvas;
            bitmap2 = null;
        }
        // Clipping stretches the edit box area to fill the view. Example: an edit box at (100,
        // 200) sized 540x960 on a 1080x1920 view is scaled by 2 and shifted by (-100, -200), so
        // its corners land on (0, 0) and (1080, 1920).
        boolean clip = clipToEditBox && editBox != null;
        if (clip) {
            canvas2.save();
            // 裁切图片到编辑框范围
            WMRectF rect = new WMRectF(editBox.bounds);
            canvas2.scale(stage.viewWidth / rect.width, stage.viewHeight / rect.height);
            canvas2.translate(-rect.x, -rect.y);
        }

        Box activeBox = getActiveBox();
        Box selected = getSelectedBox();
        // Sorting here also renumbers the layers before any drawing reads them.
        ArrayList<Box> sortedBoxes = sortBoxes();
        if (!exporting) {
            // These window guides are drawn under the boxes. The second drawHandles call at the
            // end draws on top of them. Neither call runs during export.
            drawHandles(canvas2, activeBox, sortedBoxes, /* window */true);
        }
        Xfermode modeOld = paint.getXfermode();
        boolean invert;
        int m2;
        // With invertMask, a layer is opened and the edit box is drawn into it. The boxes are then
        // drawn with DST_OUT, so their shapes are cut out of the edit box when the layer is
        // composited back.
        if (invert = invertMask) {
            m2 = canvas2.saveLayer(getClipRect().toRectF(), paint, Canvas.ALL_SAVE_FLAG);
        } else {
            m2 = 0;
        }
        drawEditBox(stage, canvas2, paint, editBox);
        if (invert) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        Xfermode modeOld2 = paint.getXfermode();
        int m;
        // With a non-transparent background and no inverted mask, the boxes go into their own
        // layer. That layer is then filled with backgroundColor using SRC_IN, which recolors only
        // the pixels the boxes covered and keeps their alpha.
        if (!invertMask && backgroundColor != Color.TRANSPARENT) {
            m = canvas2.saveLayer(getClipRect().toRectF(), paint, Canvas.ALL_SAVE_FLAG);
        } else {
            m = 0;
        }
        boolean alpha;
        // The alpha layer sits inside any tint layer, so box translucency is applied before
        // tinting. A plain restore closes it because it is the most recent save.
        if ((alpha = this.alpha != 255)) {
            canvas2.saveLayerAlpha(getClipRect().toRectF(), this.alpha, Canvas.ALL_SAVE_FLAG);
        }
        drawBoxes(stage, canvas2, paint, sortedBoxes);

        if (alpha) {
            canvas2.restore();
        }
        // m stays 0 when no tint layer was opened.
        if (m != 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            RectF bounds = getClipRect().toRectF();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas2.drawRect(bounds, paint);
            // The paint's previous Xfermode is put back before the layer is composited, so later
            // drawing with this paint is not affected.
            paint.setXfermode(modeOld2);
            canvas2.restoreToCount(m);
        }
        if (invert) {
            paint.setXfermode(modeOld);
            canvas2.restoreToCount(m2);
        }
        if (clip) {
            canvas2.restore();
        }
        if (hasEffects) {
            WMRectF rect;
            Box editBox = this.editBox;
            // Effects are given the whole bitmap as their area when there is no edit box or the
            // output is already clipped to it. Otherwise they get the edit box bounds in view
            // coordinates.
            if (editBox == null || clipToEditBox) {
                rect = new WMRectF(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
            } else {
                rect = new WMRectF(editBox.bounds);
            }
            Bitmap bitmap = bitmap2;
            for (BitmapEffect effect : effects) {
                bitmap = effect.apply(bitmap, rect);
            }
            // The final bitmap is drawn at its own size at the origin and then recycled. canvas2
            // is pointed back at the stage canvas so the selection and handles are drawn there.
            canvas.drawBitmap(bitmap, null, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
            bitmap.recycle();
            canvas2 = canvas;
        }
        if (!exporting) {
            drawSelected(stage, canvas2, paint, selected);
            Box editBox = this.editBox;
            // The edit box outline is drawn only when editing is enabled, something is active, and
            // the edit box has a positive width and height.
            if (editBox != null && editEnabled && activeBox != null) {
                WMRect bounds = editBox.bounds;
                if (bounds.width > 0 && bounds.height > 0) {
                    editBox.drawRotatedSelection(stage, canvas2, paint);
                }
            }
            drawHandles(canvas2, activeBox, sortedBoxes, false);
        }
    }

    /**
     * Clears the per-gesture state as onGestureEnd does, but never selects or deletes anything.
     * recordState saves whatever move or scale was applied before the cancel.
     */
    public void onGestureCancel(TouchEvent event) {
        moved = false;
        panDistance = 0F;
        zoomDistance = 0F;
        pendingBox = null;
        startRect = null;
        setMode(MODE_NONE);
        recordState();
        stage.redraw();
    }

    @Override
    public void onPostDraw(WMoveStage<Box, Config> stage, Canvas canvas, Paint paint) {
        // Pairs with onPreDraw: the canvas is restored only when onPreDraw saved it, so an
        // untransformed frame leaves the save stack balanced.
        if (!canvasSaved) {
            return;
        }
        canvasSaved = false;
        canvas.restore();
    }

    public void onGestureEnd(TouchEvent event) {
        if (event == null) {
            return;
        }
        // A lift while several fingers are down, or after a large pan or zoom, returns early and
        // leaves mode, pendingBox and startRect for the next press to overwrite. Only a
        // single-finger, tap-like lift reaches the selection logic below.
        if (event.pointers.size() > 1) {
            moved = false;
            return;
        }
        if (isPanOrZoomLarge()) {
            moved = false;
            panDistance = 0F;
            zoomDistance = 0F;
            return;
        }

        WMPointF point = toLocalPoint(event.pointers.get(0));
        if (getMode() == MODE_NONE && pendingBox == null) {
            // A tap on empty space with no handle hit clears the selection.
            setSelectedBox(null);
        } else if (pendingBox != null) {
            // The pending box is selected only if the finger lifts over that same box and within
            // 20 dp of where it went down, so a drag is never taken as a tap.
            if (pendingBox == findBoxAt(point)) {
                WMPointF dist = new WMPointF(downPoint.x - point.x, downPoint.y - point.y);
                if (GeometryUtils.length(dist) < GeometryUtils.dpToPx(activity, 20)) {
                    setSelectedBox(pendingBox);
                }
            }
        } else {
            Box selected = getSelectedBox();
            // Delete fires on lift rather than on press, and only if the lift point is still
            // inside the selected box's top-left handle.
            if (selected != null && getMode() == MODE_DELETE) {
                point = toBoxSpace(point, selected);
                if (GeometryUtils.containsPoint(point.x, point.y, selected.getTopLeftHandles())) {
                    deleteBox(selected);
                }
            }
        }
        pendingBox = null;
        startRect = null;
        setMode(MODE_NONE);
        // Saves the result of the gesture. pushHistory ignores it if nothing changed.
        recordState();
        stage.redraw();
    }

    @Override
    public void onPreDraw(WMoveStage<Box,Config> stage, Canvas canvas, Paint paint) {
        // Operator precedence makes this (neither pan nor zoom enabled) or (matrix is identity).
        // In either case canvasSaved stays false and onPostDraw does nothing.
        if (!panEnabled && !zoomEnabled || viewMatrix.isIdentity()) {
            return;
        }
// 预处理
        canvasSaved = true;
        canvas.save();
        // Maps the full view rectangle through viewMatrix and turns the result into a translate
        // plus a scale. Example: a 2x zoom about the origin followed by a (30, 0) pan maps
        // 1080x1920 to x = 30 with width 2160, giving translate (30, 0) and scale 2.
        WMRectF rect = new WMRectF(0, 0, stage.viewWidth, stage.viewHeight);
        viewMatrix.mapRect(rect);
        canvas.translate(rect.x, rect.y);
        canvas.scale(rect.width / stage.viewWidth, rect.height / stage.viewHeight);
    }

    public void onGestureMove(TouchEvent event) {
        if (event == null) {
            return;
        }
        // When no handle is active, or two or more fingers are down, the gesture moves the view
        // instead of a box. Deltas are multiplied by the first pointer's scale so they match
        // scalePoint's coordinates.
        if (getMode() == MODE_NONE || event.pointers.size() > 1) {
            if (panEnabled) {
                moved = true;

                WTouchData data = event.pointers.get(0);
                float x = event.deltaX;
                float y = event.deltaY;
                x *= data.scale;
                y *= data.scale;
                panDistance += Math.abs(x) + Math.abs(y);
                viewMatrix.postTranslate(x, y);
            }
            // A pinch scales about the midpoint of the two scaled pointers. zoomDistance adds up
            // abs(scale) so that isPanOrZoomLarge can tell a pinch from a tap.
            if (zoomEnabled && event.pointers.size() == 2) {
                moved = true;
                float scale = event.scale;
                zoomDistance += Math.abs(scale);
                WMPointF p2 = scalePoint(event.pointers.get(0));
                WMPointF p3 = scalePoint(event.pointers.get(1));
                viewMatrix.postScale(scale, scale, 0.5f * (p3.x + p2.x), 0.5f * (p3.y + p2.y));
            }
            stage.redraw();
            return;
        }

        Box active = getActiveBox();
        if (active == null) {
            return;
        }
        WMPointF point = toLocalPoint(event.pointers.get(0));
        int mode = getMode();
        switch (mode) {
            // Offsets are measured from downPoint and applied to startRect, not added up event by
            // event, so the box tracks the finger without drift. Example: down at (100, 100) and
            // now at (130, 90) moves startRect by (30, -10).
            case MODE_MOVE: {
                float dx = point.x - downPoint.x;
                float dy = point.y - downPoint.y;
                active.bounds = new WMRect(startRect).move(dx, dy);
                break;
            }
            case MODE_SCALE:
            case MODE_SCALE_PROPORTIONAL: {
                // Both points are taken into the box's unrotated frame. The scale for each axis is
                // the ratio of their distances from startRect's center: with the center at x 200,
                // down at x 300 and now at x 350, scaleX is 1.5. Each factor is floored so the
                // side stays at least minSize dp, or editMinSize dp for the edit box.
                WMPointF boxPoint = toBoxSpace(point, active);
                WMPointF dp = toBoxSpace(downPoint, active);
                float minSize = GeometryUtils.dpToPx(stage.getContext(), editBoxActive ? editMinSize : this.minSize);
                WMRect rect = startRect;
                float minXScale = minSize / rect.width;
                float minYScale = minSize / rect.height;
                float scaleX = Math.max((boxPoint.x - rect.centerX()) / (dp.x - rect.centerX()), minXScale);
                float scaleY = Math.max((boxPoint.y - rect.centerY()) / (dp.y - rect.centerY()), minYScale);
                if (getMode() == MODE_SCALE_PROPORTIONAL) {
                    // Proportional mode averages the two factors and then applies both floors
                    // again. For example, scaleX 1.5 and scaleY 1.1 zoom by 1.3.
                    float ratio = (scaleX + scaleY) / 2.0f;
                    ratio = Math.max(Math.max(ratio, minXScale), minYScale);
                    active.bounds = new WMRect(startRect).zoom(ratio);
                } else {
                    active.bounds = new WMRect(startRect).zoom(scaleX, scaleY);
                }
                break;
            }
            case MODE_ROTATE: {
                // Rotation is incremental: each event adds the signed angle between the previous
                // and the current point, as seen from the box center. That is why lastPoint is
                // updated after every mode.
                float cx = active.getCenterX(), cy = active.getCenterY();
                WMPointF last = new WMPointF(lastPoint.x - cx, lastPoint.y - cy),
                        now = new WMPointF(point.x - cx, point.y - cy);
                active.rotateBy(GeometryUtils.signedAngleDegrees(last, now));
                break;
            }
        }
        lastPoint = point;
        // The subclass hook runs after the bounds or rotation change and before the redraw.
        onBoxMoved();
        stage.redraw();
    }

    /**
     * 方框位置变更回调
     */
    public void onBoxMoved() {
    }

    /**
     * 手势开始，根据按下点决定操作：选中框或编辑框的控制点优先（缩放/旋转等），其次框内移动，空白处则记录按下时命中的框，待抬起时判定选中。
     */
    public void onGestureDown(TouchEvent event) {
        if (event == null) {
            return;
        }
        // A multi-finger press returns before mode is touched, leaving the gesture to pan and
        // zoom.
        if (event.pointers.size() > 1) {
            return;
        }
        // downPoint and lastPoint are in logical coordinates. They anchor the move offsets and the
        // first rotation step.
        WMPointF down = toLocalPoint(event.pointers.get(0));
        downPoint = down;
        lastPoint = down;
        int mode = hitTest(selectedBox, down);
        int editMode = MODE_NONE;
        // The edit box always takes over when one of its scale handles is hit. For a plain body
        // drag it takes over only when the press missed the selected box entirely, and any other
        // edit-box hit is discarded. Example: a press inside both boxes moves the selected box.
        if (editEnabled) {
            editMode = hitTest(editBox, down);
            if (editMode == MODE_SCALE || editMode == MODE_SCALE_PROPORTIONAL) {
                editBoxActive = true;
            } else {
                editBoxActive = editMode == MODE_MOVE && mode == MODE_NONE;
                if (!editBoxActive) {
                    editMode = MODE_NONE;
                }
            }
        }
        if (editBoxActive) {
            mode = editMode;
        }
        setMode(mode);

        // 记录开始操作时的状态
        if (mode != MODE_NONE && getActiveBox() != null) {
            // The bounds are copied so that every later move or scale starts from the geometry at
            // the moment of the press.
            startRect = new WMRect(getActiveBox().bounds);
        } else {
            startRect = null;
        }

        // A press that misses every handle either defers selection to the lift through pendingBox,
        // or, when pan is off and there is exactly one box, selects that box and starts moving it
        // from anywhere.
        if (mode == MODE_NONE) {
            // 没有移动控点，点击效果
            if (panEnabled || getBoxes().size() != 1) {
                pendingBox = findBoxAt(down);
            } else {
                // 只有一个框框，直接进入移动模式
                setSelectedBox(getBoxes().get(0));
                startRect = new WMRect(getBoxes().get(0).bounds);
                setMode(MODE_MOVE);
            }
        } else {
            // Saving before a handle drag lets undo return to the layout before the edit.
            // pushHistory drops the snapshot if it matches the last one.
            recordState();
        }
        stage.redraw();
    }

    public WMPointF toBoxSpace(WMPointF point, OverlayItem<Config> item) {
        // Rotates the point by minus the box's rotation around the box center, so hit tests and
        // scale math can use the axis-aligned bounds. The degrees are converted to radians for
        // rotate. An unrotated box returns the same object; a rotated one returns a copy, so the
        // caller's point is not changed here.
        if (GeometryUtils.normalizeDegrees(item.rotation) == 0) {
            return point;
        }
        
        point = new WMPointF(point);
        point.rotate(-item.rotation / 180f * Math.PI, item.getCenterX(), item.getCenterY());
        return point;
    }

    /**
     * 删除指定的框框，null则删除列表中最后一个框框。
     */
    public void removeBox(@Nullable Box box) {
        // Snapshots are taken before and after, so undo brings the removed box back. With null,
        // the last entry in list order is removed, and an empty list returns after the first
        // snapshot only.
        recordState(); // 删除前存一次数据
        if (box == null) {
            if (getBoxes().isEmpty()) {
                return;
            }
            getBoxes().removeLast();
        } else {
            getBoxes().remove(box);
        }
        recordState();
        stage.redraw();
    }

    /**
     * 重置视图变换矩阵。
     */
    public void resetViewMatrix() {
        viewMatrix.reset();
    }

    /**
     * 保存当前层的状态到历史记录。
     */
    public void recordState() {
        // A historySize below 1 turns history recording off entirely.
        if (historySize < 1) {
            return;
        }
        pushHistory(getConfigs());
    }

    /**
     * 导出为位图。
     *
     * @param background 背景色
     */
    public Bitmap exportBitmap(int width, int height, boolean clip, int background) {
        // With clip, the bitmap takes the edit box's aspect ratio; without it, the view's. In both
        // cases it fits inside width x height.
        WMPoint size = clip ? exportSize(width, height) : fitSize(width, height);
        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != Color.TRANSPARENT) {
            canvas.drawColor(background);
        }
        drawForExport(canvas, clip);

        return bitmap;
    }

    /**
     * 添加指定的新框框。
     */
    public void addBox(Box box) {
        recordState(); // 添加前存一次数据
        // The new box gets the layer one above zCounter, which puts it on top of the last box
        // added or selected.
        box.layer = ++zCounter;
        getBoxes().add(box);
        recordState();
        stage.redraw();
    }

    public Box getEditBox() {
        return editBox;
    }

    public void setEditBox(Box editBox) {
        this.editBox = editBox;
    }

    /**
     * 记录历史状态
     * @param configs 当前状态
     */
    public void pushHistory(List<Config> configs) {
        if (historySize < 1) {
            return;
        }
        if (configs == null) {
            return;
        }
        // Identical snapshots in a row are skipped. This is what lets callers safely call
        // recordState before and after a change.
        if (sameConfigs(getCurrentConfigs(), configs)) {
            return;
        }
        // Recording after an undo discards every redo state past historyIndex. The oldest entries
        // are then dropped to stay within historySize: with historySize 3, adding D to A, B, C
        // leaves B, C, D with index 2.
        while (history.size() - 1 > historyIndex) {
            history.removeLast();
        }
        history.add(configs);
        while (history.size() > historySize) {
            history.removeFirst();
        }
        historyIndex = history.size() - 1;
        notifyHistoryChanged();
    }

    public void setBoxes(@Nullable List<Box> boxes) {
        // null empties the current list in place. A non-null list is copied, so later changes to
        // the caller's list do not reach the panel.
        if (boxes == null) {
            this.boxes.clear();
        } else {
            this.boxes = new LinkedList<>(boxes);
        }
    }

    /**
     * 渲染透明度。
     *
     * @param a 值，0~255
     */
    public void setAlpha(int a) {
        // An unchanged value skips the redraw. Any value other than 255 makes onDrawOverlay draw
        // the boxes through saveLayerAlpha.
        if (a == alpha) {
            return;
        }
        alpha = a;
        stage.redraw();
    }

    /**
     * 清空历史记录。
     */
    public void clearHistory() {
        historyIndex = 0;
        history.clear();
        notifyHistoryChanged();
    }

    public void restoreConfigs(List<Config> configs) {
        // Comparing against a fresh snapshot first keeps the existing box objects when restoring
        // the state already shown. Otherwise every box is rebuilt with createBox and applyConfig,
        // so references to the old boxes no longer point at displayed boxes.
        List<Config> currentConfigs = getConfigs();
        if (sameConfigs(configs, currentConfigs)) {
            return;
        }
        Box selected = getSelectedBox();
        List<Box> boxes = new ArrayList<>(configs.size());
        for (Config config : configs) {
            Box box = createBox();
            box.applyConfig(config);
            boxes.add(box);
        }
        setBoxes(boxes);
        if (selected == null || boxes.size() <= 0) {
            setSelectedBox(null);
        } else {
            // sortBoxes orders the new boxes and the last one is the top layer. If a box was
            // selected before, that top box becomes the selection, and setSelectedBox raises its
            // layer once more.
            setSelectedBox(sortBoxes().get(boxes.size() - 1));
        }
    }

    public boolean configEquals(Config a, Config b) {
        // Subclasses may override this to loosen equality. The default relies on Config.equals.
        return Objects.equals(a, b);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Elements are compared position by position, so the same configs in a different order count
     * as different.
     */
    public boolean sameConfigs(List<Config> a, List<Config> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0, count = a.size(); i < count; ++i) {
            if (!configEquals(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    public void setHistoryListener(HistoryListener<Box, Config> listener) {
        this.historyListener = listener;
    }

    public void setSelectionListener(SelectionListener<Box, Config> listener) {
        this.selectionListener = listener;
    }

    /**
     * 指定哪个框框已激活。
     *
     * @param item null表示没有选中任何框
     */
    public void setSelectedBox(Box item) {
        // Reselecting the current box does nothing: no layer change, no notification. Selecting a
        // box gives it the next zCounter, bringing it to the top, and takes control back from the
        // edit box.
        if (item == selectedBox) {
            return;
        }
        selectedBox = item;
        if (item != null) {
            item.layer = ++zCounter;
            editBoxActive = false;
        }
        notifySelectionChanged(item);
        stage.redraw();
    }

    /**
     * 绘制矩形的拖拽控点、边框以及旋转参考线。
     */
    public final void drawHandles(Canvas canvas, Box active, List<Box> others, boolean window) {
        int mode = getMode();
        float strokeWidth;
        // Nothing is drawn when idle, in delete mode, without an active box, or when there are no
        // boxes.
        if (mode == MODE_NONE || mode == MODE_DELETE || active == null || others.isEmpty()) {
            return;
        }

        // The outline is drawn before the edit-box check, so in free scale mode the edit box gets
        // it too.
        if (mode == MODE_SCALE) {
            // 框选效果
            strokeWidth = GeometryUtils.dpToPx(stage.getContext(), 3);
            stage.drawBoxOutline(canvas, active, !window, true, strokeWidth);
        }
        // Rotation and snap guides are drawn only for layer boxes, never for the edit box.
        if (editBoxActive) {
            return;
        }
        if (mode == MODE_ROTATE) {
            // 旋转模式下绘制中心旋转指示线
            stage.drawAngleGuides(canvas, active, others, !window, 0.5f);
        } else {
            // 绘制辅助线以对齐
            strokeWidth = GeometryUtils.dpToPx(stage.getContext(), 2);
            stage.drawSnapGuides(canvas, active, others, !window, mode == MODE_MOVE, strokeWidth);
        }
    }

    /**
     * 设置特效回调对象
     */
    public void setEffectSupplier(EffectSupplier supplier) {
        effectSupplier = supplier;
    }

    public void deleteBox(Box box) { // 选中图层将会被删除
        // The selection is cleared first, so listeners see no selection before the box is removed.
        // removeBox then records history and redraws.
        if (box == getSelectedBox()) {
            setSelectedBox(null);
        }
        removeBox(box); // 删除了图层，需要重绘
    }

    /**
     * 平移或缩放是否产生显著位移。
     */
    public final boolean isPanOrZoomLarge() {
        // A view gesture counts as large once the summed pan passes 26 dp or the summed zoom
        // passes 10. onGestureEnd uses this to skip tap handling.
        if (!moved) {
            return false;
        }
        return panDistance > GeometryUtils.dpToPx(activity, 26) || zoomDistance > 10;
    }

    /**
     * 取消选中当前对象。
     */
    public void deselect() {
        // The redraw here covers the case where nothing was selected, because setSelectedBox(null)
        // would then return early.
        if (editBoxActive) {
            editBoxActive = false;
            stage.redraw();
        }
        setSelectedBox(null);
    }

    public void notifyHistoryChanged() {
        // This is called after every history push, undo, redo and clear.
        HistoryListener<Box, Config> listener = historyListener;
        if (listener != null) {
            listener.onHistoryChanged(this);
        }
    }

    public void drawForExport(Canvas canvas, boolean clip) {
        // exporting and clipToEditBox are set temporarily, so onDrawOverlay skips handles and
        // selection and uses the export clip; both are restored at the end. A stage with no size
        // takes the canvas size. Otherwise the canvas is scaled so the view fills it: a 1080x1920
        // view on a 540x960 bitmap draws at 0.5.
        exporting = true;
        boolean clipOld = clipToEditBox;
        clipToEditBox = clip;
        if (stage.viewWidth == 0 || stage.viewHeight == 0) {
            stage.viewWidth = canvas.getWidth();
            stage.viewHeight = canvas.getHeight();
        }
        float scaleX = 1.0f * canvas.getWidth() / stage.viewWidth;
        float scaleY = 1.0f * canvas.getHeight() / stage.viewHeight;
        boolean scale = scaleX != 1.0f || scaleY != 1.0f;
        if (scale) {
            canvas.save();
            canvas.scale(scaleX, scaleY);
        }

        stage.drawOverlay(canvas);
        if (scale) {
            canvas.restore();
        }
        clipToEditBox = clipOld;
        exporting = false;
    }

    public void notifySelectionChanged(Box box) {
        SelectionListener<Box, Config> listener = selectionListener;
        if (listener != null) {
            listener.onSelectionChanged(box);
        }
    }

    /**
     * 子类可覆盖的选中回调（基类本身不调用；选中变化走 SelectionListener）。
     */
    public void onItemSelected(Box item) {
    }

    /**
     * 绘制选中框的边框（selectedItem 为 null 时不画）。
     */
    public void drawSelected(WMoveStage<Box, Config> stage, Canvas canvas, Paint paint, @Nullable Box selectedItem) {
        if (selectedItem != null) {
            selectedItem.drawRotatedSelection(stage, canvas, paint);
        }
    }

    /**
     * 判断命中点击（MODE_NONE 表示未命中任何手柄）。
     */
    public int hitTest(Box box, WMPointF p) {
        if (box == null) {
            return MODE_NONE;
        }
        // Handles are tested in a fixed order: proportional scale at bottom right, scale at bottom
        // left, rotate at top right, delete at top left. Each is skipped when its hidden flag is
        // set. A point inside the bounds that hits no visible handle means move.
        p = toBoxSpace(p, box);
        if (!handle2Hidden && GeometryUtils.containsPoint(p.x, p.y, box.getBottomRightHandles())) {
            return MODE_SCALE_PROPORTIONAL;
        } else if (!handle3Hidden && GeometryUtils.containsPoint(p.x, p.y, box.getBottomLeftHandles())) {
            return MODE_SCALE;
        } else if (!handle4Hidden && GeometryUtils.containsPoint(p.x, p.y, box.getTopRightHandles())) {
            return MODE_ROTATE;
        } else if (!handle10Hidden && GeometryUtils.containsPoint(p.x, p.y, box.getTopLeftHandles())) {
            return MODE_DELETE;
        } else if (GeometryUtils.containsPoint(p.x, p.y, box.bounds)) {
            return MODE_MOVE;
        }
        return MODE_NONE;
    }

    public WMRect getEditBoxRect() {
        // Without an edit box, the whole view is used.
        Box box = editBox;
        if (box == null) {
            return new WMRect(0, 0, stage.viewWidth, stage.viewHeight);
        } else {
            return new WMRect(box.bounds);
        }
    }

    public WMPoint exportSize(int maxWidth, int maxHeight) {
        Box box = editBox;
        if (box == null || box.getWidth() < 1 || editBox.getHeight() < 1) {
            return fitSize(maxWidth, maxHeight);
        }
        // Fits the edit box's aspect ratio inside the maximum size. Example: a 400x300 edit box
        // into 800x800 gives scale 2 and a result of 800x600.
        float scale = Math.min(maxWidth / (float) editBox.getWidth(), maxHeight / (float) editBox.getHeight());
        maxWidth = (int) (editBox.getWidth() * scale + 0.5f);
        maxHeight = (int) (editBox.getHeight() * scale + 0.5f);
        return new WMPoint(maxWidth, maxHeight);
    }

    /**
     * 查找包含指定点的最上层框框。
     */
    /**
     * The area that takes touches for a box: its bounds grown by half a handle plus its padding,
     * so the corner handles are inside it.
     */
    public static WMRect touchBounds(OverlayItem<?> box) {
        // Example: handleSize 52 and padding 0 grow each side by 26, so a 100x100 box at (10, 10)
        // accepts touches in a 152x152 area starting at (-16, -16).
        int grow = box.handleSize / 2 + box.padding;
        return new WMRect(box.bounds.x - grow, box.bounds.y - grow, box.bounds.width + grow * 2, box.bounds.height + grow * 2);
    }

    public @Nullable Box findBoxAt(WMPointF point) {
        List<Box> list = sortBoxes();
        // The walk goes from the top layer down, so the topmost box under the point wins. Each
        // box's rotation is undone before its test.
        for (int i = list.size() - 1; i >= 0; i--) {
            Box box = list.get(i);
            WMPointF p = toBoxSpace(point, box);
            if (GeometryUtils.containsPoint(p.x, p.y, touchBounds(box))) {
                return box;
            }
        }
        return null;
    }

    public interface EffectSupplier {
        /**
         * This is queried on every overlay draw. A null or empty list skips the offscreen bitmap
         * entirely.
         */
        @Nullable List<BitmapEffect> getEffects();
    }

    /**
     * 在Bitmap上执行特效。
     */
    public interface BitmapEffect {
        /**
         * The returned bitmap is passed to the next effect in the list. rect is the area the
         * effect should treat as content.
         */
        Bitmap apply(Bitmap bitmap, WMRectF rect);
    }

    /**
     * 历史记录变更回调。
     *
     * @param <Box>    图层框类型。
     * @param <Config> 配置类型。
     */
    public interface HistoryListener<Box extends OverlayItem<Config>, Config extends WAMConfig> {
        /**
         * 当历史入栈、撤销或重做后回调该方法。
         *
         * @param panel 当前可移动编辑框。
         */
        void onHistoryChanged(AbstractMovePanel<Box, Config> panel);
    }

    /**
     * 选中状态变更回调。
     *
     * @param <Box>    图层框类型。
     * @param <Config> 配置类型。
     */
    public interface SelectionListener<Box extends OverlayItem<Config>, Config extends WAMConfig> {
        /**
         * 当选中框发生变化后回调该方法。
         *
         * @param box 新的已选中框；无选中框时为 {@code null}。
         */
        void onSelectionChanged(@Nullable Box box);
    }

    /**
     * 最后一个触点坐标，用于计算旋转角度。
     */
    public WMPointF lastPoint;
    /**
     * 开始操作前框框的矩形范围，用于移动/缩放计算。
     */
    public WMRect startRect;
    /**
     * 按下时命中的框框，抬起时用于判定单击选中。
     */
    public @Nullable Box pendingBox;
    /**
     * 手势按下时的起始点坐标。
     */
    public WMPointF downPoint;
    /**
     * 当前历史监听器。
     */
    public HistoryListener<Box, Config> historyListener;
    /**
     * 当前选中态监听器。
     */
    public SelectionListener<Box, Config> selectionListener;
    /**
     * 导出时是否将绘制裁切到编辑框范围。
     */
    public boolean clipToEditBox;
    /**
     * 是否启用编辑框。
     */
    public boolean editEnabled;
    /** 是否以编辑框作为遮罩，挖空图层框的内容。 */
    public boolean invertMask;
    /** 是否正在导出绘制。 */
    public boolean exporting = false;
    /** 当前操作对象是否为编辑框。 */
    public boolean editBoxActive;
    /** 特效提供者。 */
    public @Nullable EffectSupplier effectSupplier;
    /**
     * When this is not transparent and invertMask is off, every box is tinted with this color
     * through SRC_IN. The field's default of 0 equals Color.TRANSPARENT, so tinting starts off.
     */
    public int backgroundColor;
    /**
     * 编辑框。
     */
    public Box editBox;
}
