/*
 * Transparent Android view that draws an overlay layer for movable boxes and offers helpers for
 * outlines, snap guides and rotation guides. A draw runs only when the view has a nonzero size: it
 * records that size in viewWidth and viewHeight, then calls the listener's onPreDraw,
 * onDrawOverlay and onPostDraw in that order, all with one lazily created shared Paint. The
 * outline, snap and angle helpers read the recorded size and change a box's bounds or rotation in
 * place while they draw. They therefore depend on a draw having already recorded the size.
 */
package com.dalvevel.cloudbrushcore.components.move_panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;

import app.overlay.OverlayItem;
import app.overlay.GeometryUtils;

public class WMoveStage<Box extends OverlayItem<Config>, Config extends WAMConfig> extends View {


    /**
     * Receives the three draw phases; while it is null the view draws nothing of its own.
     */
    public OnDrawListener<Box, Config> onDrawListener;
    /**
     * Size seen at the last draw with nonzero width and height. It stays zero until then, which
     * makes drawOverlay skip and makes the snap helpers work against a zero-sized view.
     */
    public int viewWidth, viewHeight;

    public WMoveStage(Context context) {
        this(context, null);
    }

    public WMoveStage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }



    @Override
    public void onDraw(Canvas canvas) {
        // Skipped until layout gives the view a size, so a draw never overwrites the recorded size
        // with zero.
        if (getWidth() > 0 && getHeight() > 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            if (onDrawListener != null) {
                onDrawListener.onPreDraw(this, canvas, getPaint());
            }
            // Must follow the size update above, because drawOverlay checks viewWidth and
            // viewHeight.
            drawOverlay(canvas);
            if (onDrawListener != null) {
                onDrawListener.onPostDraw(this, canvas, getPaint());
            }
        }
        super.onDraw(canvas);
    }

    public Paint paint;

    /**
     * Created on first use with anti-aliasing and then reused. The helpers reset its stroke width,
     * color and style before drawing, so a listener that relies on its own settings must set them
     * again after calling one.
     */
    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        return paint;
    }

    public interface OnDrawListener<Box extends OverlayItem<Config>, Config extends WAMConfig> {
        void onPreDraw(WMoveStage<Box, Config> view, Canvas canvas, Paint paint);

        void onDrawOverlay(WMoveStage<Box, Config> view, Canvas canvas, Paint paint);

        void onPostDraw(WMoveStage<Box, Config> view, Canvas canvas, Paint paint);
    }

    public void drawOverlay(Canvas canvas) {
        if (viewWidth > 0 && viewHeight > 0) {
            if (onDrawListener != null) {
                onDrawListener.onDrawOverlay(this, canvas, getPaint());
            }
        }
    }

    public void setOnDrawListener(OnDrawListener<Box, Config> onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    /**
     * 宽高接近时校正为正方形并画边框
     *
     * @param canvas
     * @param moveBox     需要操作的item
     * @param drawEdge    是否画边线
     * @param autoFix     是否自动校正
     * @param fixArgument 校正算法校正范围
     */
    public void drawBoxOutline(Canvas canvas, Box moveBox, boolean drawEdge, boolean autoFix, float fixArgument) {
        if (moveBox == null) {
            return;
        }
        // With neither drawing nor correction requested there is nothing to do.
        if (!drawEdge && !autoFix) {
            return;
        }

        // Only a box whose width and height differ by less than fixArgument counts as nearly
        // square; any other box gets no outline even when drawEdge is set.
        if (Math.abs(moveBox.getWidth() - moveBox.getHeight()) < fixArgument) {
            if (autoFix) {
                // Zooms the bounds about their center toward the average side. For example, 100 by
                // 104 gives average 102 and factors 1.02 and about 0.981, so bounds of that size
                // become 102 by 102 after rounding.
                float average = (moveBox.getWidth() + moveBox.getHeight()) / 2f;
                float xZoom = average / moveBox.getWidth();
                float yZoom = average / moveBox.getHeight();
                moveBox.bounds.zoom(xZoom, yZoom);
            }
            if (drawEdge) {
                WMRect drawRect = moveBox.bounds;
                float degree = moveBox.rotation;
                // Rounds to the nearest whole degree first, so 359.6 counts as 360 and draws
                // unrotated.
                boolean rotated = (int) (degree + 0.5f) % 360 != 0;
                if (rotated) {//以中心为圆心旋转
                    // Rotates the canvas about the box center so the outline turns with the box;
                    // save and restore keep the rotation off later drawing.
                    canvas.save();
                    canvas.translate(drawRect.centerX(), drawRect.centerY());
                    canvas.rotate(degree);
                    canvas.translate(-drawRect.centerX(), -drawRect.centerY());
                }
                // The outline is 1 dp wide, whereas guide lines use a fixed 1 px.
                getPaint().setStrokeWidth(GeometryUtils.dpToPx(getContext(), 1));
                paint.setColor(Color.CYAN);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(drawRect.toRectF(), paint);
                if (rotated) {
                    canvas.restore();
                }
            }
        }
    }
    /**
     * 画吸附辅助参考线
     *
     * @param canvas     画布
     * @param moveBox     当前选中的box
     * @param moveBoxList 画布上的box
     * @param drawLine    是否画参考线
     * @param enableSnap  是否自动校正位置
     * @param snapOffset  吸附偏移量
     */
    public void drawSnapGuides(Canvas canvas, Box moveBox, List<Box> moveBoxList, boolean drawLine, boolean enableSnap, float snapOffset) {
        // moveBoxList must be non-null; an empty list skips even the view-edge checks.
        if (moveBox == null || moveBoxList.isEmpty()) {
            return;
        }

        boolean gotA;// 以左上角 为基准的×
        boolean gotB;//中心的Y轴
        boolean gotC;//右上角 为基准的×
        boolean gotD;//左上角 为基准的Y
        boolean gotE;//中心 为基准的Y
        boolean gotF;//右下角 为基准的Y

        // Copies the recorded size; the halves round to the nearest pixel, e.g. width 1081 gives
        // 541.
        int viewWidth = this.viewWidth;
        int viewHeight = this.viewHeight;
        float viewWidthF = viewWidth;
        float viewHeightF = viewHeight;
        int halfViewW = (int) (viewWidthF / 2 + 0.5f);
        int halfViewH = (int) (viewHeightF / 2 + 0.5f);

        // Edge snapping needs the moved box's angle, after GeometryUtils.normalizeDegrees, to be a
        // multiple of 180; the center snaps ignore the angle.
        boolean isHorizontal = GeometryUtils.normalizeDegrees(moveBox.rotation) % 180 == 0;

        // Each test pairs a distance check with !enableSnap || moveBoxTo(...). moveBoxTo always
        // returns true, so the result depends only on the distance, and the box moves only when
        // snapping is on. Because || stops at the first match, at most one target per line moves
        // the box. The left edge tries the view's left edge first, then its horizontal middle.
        gotA = (isHorizontal && Math.abs(moveBox.getX()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, 0, moveBox.getY())))//左边
                || (isHorizontal && Math.abs(moveBox.getX() - halfViewW) < snapOffset && (!enableSnap || moveBoxTo(moveBox, halfViewW, moveBox.getY())));
        if (gotA && drawLine) {
            drawGuideLine(canvas, moveBox.getX(), 0, moveBox.getX(), viewHeightF);
        }

        // The box center is compared with the view middle; the new x is the middle minus the box's
        // half width.
        gotB = Math.abs(moveBox.getCenterX() - halfViewW)
                < snapOffset && (!enableSnap || moveBoxTo(moveBox, halfViewW - moveBox.getHalfWidth(), moveBox.getY()));
        if (gotB && drawLine) {
            drawGuideLine(canvas, moveBox.getCenterX(), 0, moveBox.getCenterX(), viewHeightF);
        }

        // The right edge tries the view middle, then the view's right edge; the new x subtracts
        // the box width from the target.
        gotC = (isHorizontal && Math.abs(moveBox.getRight() - halfViewW) < snapOffset && (!enableSnap || moveBoxTo(moveBox, halfViewW - moveBox.getWidth(), moveBox.getY())))//右边
                || (isHorizontal && Math.abs(moveBox.getRight() - viewWidth) < snapOffset && (!enableSnap || moveBoxTo(moveBox, viewWidth - moveBox.getWidth(), moveBox.getY())));
        if (gotC && drawLine) {
            drawGuideLine(canvas, moveBox.getRight(), 0, moveBox.getRight(), viewHeightF);
        }
        // The top edge tries the view top, then the vertical middle. Checks here read a position
        // that earlier snaps may already have changed.
        gotD = (isHorizontal && Math.abs(moveBox.getY()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), 0)))
                || (isHorizontal && Math.abs(moveBox.getY() - halfViewH) < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), halfViewH)));
        if (gotD && drawLine) {
            drawGuideLine(canvas, 0, moveBox.getY(), viewWidthF, moveBox.getY());
        }
        gotE = Math.abs(moveBox.getCenterY() - halfViewH)
                < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), halfViewH - moveBox.getHalfHeight()));
        if (gotE && drawLine) {
            drawGuideLine(canvas, 0, moveBox.getCenterY(), viewWidthF, moveBox.getCenterY());
        }
        // The bottom edge tries the view bottom first, then the vertical middle.
        gotF = (isHorizontal && Math.abs(moveBox.getBottom() - viewHeight) < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), viewHeight - moveBox.getHeight())))
                || (isHorizontal && Math.abs(moveBox.getBottom() - halfViewH) < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), halfViewH - moveBox.getHeight())));
        if (gotF && drawLine) {
            drawGuideLine(canvas, 0, moveBox.getBottom(), viewWidthF, moveBox.getBottom());
        }

        // With fewer than two boxes there is no other box to align with.
        if (moveBoxList.size() < 2) {
            return;
        }

        // Walks from the end of the list. Once an axis matches, its flag blocks further checks, so
        // a view snap found above wins, then the first matching box in this order.
        for (int i = moveBoxList.size() - 1; i >= 0; i--) {
            Box boxB = moveBoxList.get(i);
            // Identity check skips the moved box itself.
            if (boxB == moveBox) {
                continue;
            }

            int degreeB = GeometryUtils.normalizeDegrees(boxB.rotation);
            // Edge-to-edge tests need both boxes at a multiple of 180 degrees. Edge-to-center
            // tests need only the moved box to be, and center-to-center tests need neither.
            boolean _isHorizontal = isHorizontal && degreeB % 180 == 0;

            // The left edge is tested against the other box's left, center and right; the snapped
            // x is the target itself.
            if (!gotA && (
                    (_isHorizontal && Math.abs(moveBox.getX() - boxB.getX()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, boxB.getX(), moveBox.getY())))//左对左
                            || (isHorizontal && Math.abs(moveBox.getX() - boxB.getCenterX()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, boxB.getCenterX(), moveBox.getY())))//左对中
                            || (_isHorizontal && Math.abs(moveBox.getX() - boxB.getRight()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, boxB.getRight(), moveBox.getY())))//左对右
            )
            ) {
                gotA = true;
                if (drawLine) {
                    drawGuideLine(canvas, moveBox.getX(), 0, moveBox.getX(), viewHeightF);
                }
            }


            // The moved center is tested against the other box's edges and center. The new x
            // subtracts half the moved width, so a target of 300 with half width 50 sets x to 250.
            if (!gotB && ((_isHorizontal && Math.abs(moveBox.getCenterX() - boxB.getX()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, boxB.getX() - moveBox.getHalfWidth(), moveBox.getY())))//中对左
                    || (Math.abs(moveBox.getCenterX() - boxB.getCenterX()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, boxB.getCenterX() - moveBox.getHalfWidth(), moveBox.getY())))//中对中
                    || (_isHorizontal && Math.abs(moveBox.getCenterX() - boxB.getRight()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, boxB.getRight() - moveBox.getHalfWidth(), moveBox.getY())))//中对右
            )) {
                gotB = true;
                if (drawLine) {
                    drawGuideLine(canvas, moveBox.getCenterX(), 0, moveBox.getCenterX(), viewHeightF);
                }
            }

            // Right-edge targets subtract the moved box's full width to get the new x.
            if (!gotC && (
                    (_isHorizontal && Math.abs(moveBox.getRight() - boxB.getX()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, boxB.getX() - moveBox.getWidth(), moveBox.getY())))//右对左
                            || (isHorizontal && Math.abs(moveBox.getRight() - boxB.getCenterX()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, boxB.getCenterX() - moveBox.getWidth(), moveBox.getY())))//右对中
                            || (_isHorizontal && Math.abs(moveBox.getRight() - boxB.getRight()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, boxB.getRight() - moveBox.getWidth(), moveBox.getY())))//右对右
            )
            ) {
                gotC = true;
                if (drawLine) {
                    drawGuideLine(canvas, moveBox.getRight(), 0, moveBox.getRight(), viewHeightF);
                }
            }

            // The top edge is tested against the other box's top, center and bottom; the snapped y
            // is the target itself.
            if (!gotD && (
                    (_isHorizontal && Math.abs(moveBox.getY() - boxB.getY()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), boxB.getY())))//上对上
                            || (isHorizontal && Math.abs(moveBox.getY() - boxB.getCenterY()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), boxB.getCenterY())))//上对中
                            || (_isHorizontal && Math.abs(moveBox.getY() - boxB.getBottom()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), boxB.getBottom())))//上对下
            )
            ) {
                gotD = true;
                if (drawLine) {
                    drawGuideLine(canvas, 0, moveBox.getY(), viewWidthF, moveBox.getY());
                }
            }

            // The vertical center subtracts the half height from the target, as the horizontal
            // center does with the half width.
            if (!gotE && (
                    (_isHorizontal && Math.abs(moveBox.getCenterY() - boxB.getY()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), boxB.getY() - moveBox.getHalfHeight())))//中对上
                            || (Math.abs(moveBox.getCenterY() - boxB.getCenterY()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), boxB.getCenterY() - moveBox.getHalfHeight())))//中对中
                            || (_isHorizontal && Math.abs(moveBox.getCenterY() - boxB.getBottom()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), boxB.getBottom() - moveBox.getHalfHeight())))//中对下
            )
            ) {
                gotE = true;
                if (drawLine) {
                    drawGuideLine(canvas, 0, moveBox.getCenterY(), viewWidthF, moveBox.getCenterY());
                }
            }

            // Bottom-edge targets subtract the moved box's height to get the new y.
            if (!gotF && (
                    (_isHorizontal && Math.abs(moveBox.getBottom() - boxB.getY()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), boxB.getY() - moveBox.getHeight())))//下对上
                            || (isHorizontal && Math.abs(moveBox.getBottom() - boxB.getCenterY()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), boxB.getCenterY() - moveBox.getHeight())))//下对中
                            || (_isHorizontal && Math.abs(moveBox.getBottom() - boxB.getBottom()) < snapOffset && (!enableSnap || moveBoxTo(moveBox, moveBox.getX(), boxB.getBottom() - moveBox.getHeight())))//下对下
            )
            ) {
                gotF = true;
                if (drawLine) {
                    drawGuideLine(canvas, 0, moveBox.getBottom(), viewWidthF, moveBox.getBottom());
                }
            }
        }
    }

    /**
     * @param canvas     画布
     * @param moveBox     当前选中的box
     * @param moveBoxList 画布上的box
     * @param enableSnap  是否画参考线
     * @param snapOffset  吸附偏移量
     */
    public void drawAngleGuides(Canvas canvas, Box moveBox, List<Box> moveBoxList, boolean enableSnap, float snapOffset) {
        // enableSnap only controls whether the guide lines are drawn; the rotation is set whenever
        // the angle is close enough.
        if (moveBox == null || moveBoxList.isEmpty()) {
            return;
        }
        int viewW = viewWidth;
        int viewH = viewHeight;

        boolean sameW;//角度已吸附到直角

        float degreeN = GeometryUtils.normalizeAngle(moveBox.rotation);
        // Checks 0, 90, 180 and 270 in turn against the angle from GeometryUtils.normalizeAngle.
        // The first one within snapOffset degrees sets the rotation exactly, e.g. 88.5 with offset
        // 2 becomes 90.
        sameW = (Math.abs(degreeN) < snapOffset && setBoxRotation(moveBox, 0f))// 0度
                || (Math.abs(degreeN - 90) < snapOffset && setBoxRotation(moveBox, 90f))// 90度
                || (Math.abs(degreeN - 180) < snapOffset && setBoxRotation(moveBox, 180f))// 180度
                || (Math.abs(degreeN - 270) < snapOffset && setBoxRotation(moveBox, 270f));//270度
        if (sameW && enableSnap) {
            // Draws a horizontal and a vertical line through the box center across the recorded
            // view size.
            drawGuideLine(canvas, 0, moveBox.getCenterY(), viewW, moveBox.getCenterY());
            drawGuideLine(canvas, moveBox.getCenterX(), 0, moveBox.getCenterX(), viewH);
        }

    }

    /**
     * 设置box角度，始终返回true以便在条件表达式中使用
     */
    public final boolean setBoxRotation(Box box, float degree) {
        box.rotation = degree;
        return true;
    }

    /**
     * 画一条线
     *
     * @param canvas 画布
     * @param sX     例：mX1
     * @param sY     例：mY1
     * @param eX     例：mX1
     * @param eY     例：mY2
     */
    public void drawGuideLine(Canvas canvas, float sX, float sY, float eX, float eY) {
        // Guide lines are 1 px wide in strokeColor; the shared paint is set up again on every
        // call.
        getPaint().setStrokeWidth(1);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(sX, sY, eX, eY, paint);
    }

    /**
     * Opaque ARGB color for guide lines; it is public, so callers can change it before a draw.
     */
    public int strokeColor = 0xff88CCFF;

    /**
     * 移动box，始终返回true以便在条件表达式中使用
     */
    public final boolean moveBoxTo(Box box, int newX, int newY) {
        // Moves the bounds to integer coordinates without changing their size.
        box.bounds.moveTo(newX, newY);
        return true;
    }

    public void redraw() {
        // Requests a new onDraw pass; like any invalidate call it must run on the UI thread.
        invalidate();
    }
}
