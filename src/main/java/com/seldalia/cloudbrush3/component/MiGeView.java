/*
 * Draws guide lines over its own bounds in one of several styles chosen by currentType: a plain
 * border, a border with dashed diagonals and center lines, a border with dashed center lines, or a
 * border with a dashed three-by-three grid. initAttributes, run by every constructor, reads XML
 * attributes into the fields and builds the shared paint and dash effect that the draw methods
 * reuse. Each draw method sets the paint's path effect itself, solid for the frame and dashed for
 * inner lines, because the paint is shared between calls. Setters update the paint and redraw, and
 * onMeasure can force a square size.
 */
package com.seldalia.cloudbrush3.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ArrayUtils;
import com.seldalia.cloudbrush3.R;

public class MiGeView extends View {
    /**
     * Order of the cycle used by nextType; the center-cross and border styles are not in it and
     * can only be set through setCurrentType or the type attribute.
     */
    public final int[] types = {TYPE_NONE, TYPE_DIAGONAL, TYPE_GRID};
    public static final int TYPE_NONE = 0;
    public static final int TYPE_DIAGONAL = 1;
    public static final int TYPE_CENTER_CROSS = 2;
    public static final int TYPE_GRID = 3;
    public static final int TYPE_BORDER = 4;
    public int currentType = TYPE_NONE;
    public float lineWidth = 2;              // 线条宽度
    public float spacing = 3;
    public float dashLength = 5;
    public int color = 0xFFCCCCCC;
    public Paint paint;
    public DashPathEffect dashEffect;
    public boolean square;
    public final Path path = new Path();   // 用于绘制线条的 Path


    public MiGeView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public MiGeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public MiGeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * 画边框
     *
     * @param canvas 画布
     */
    public final void drawBorder(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        path.reset();
        // Clears any dash left on the shared paint by an earlier draw method so the frame is
        // solid.
        paint.setPathEffect(null);

        drawLine(0, 0, width, 0, canvas, path, paint);
        drawLine(0, 0, 0, height, canvas, path, paint);
        drawLine(width, 0, width, height, canvas, path, paint);
        drawLine(0, height, width, height, canvas, path, paint);
    }

    /**
     * 画井格
     *
     * @param canvas 画布
     */
    public final void drawGrid(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        path.reset();
        paint.setPathEffect(null);

        drawLine(0, 0, width, 0, canvas, path, paint);
        drawLine(0, 0, 0, height, canvas, path, paint);
        drawLine(width, 0, width, height, canvas, path, paint);
        drawLine(0, height, width, height, canvas, path, paint);

        paint.setPathEffect(dashEffect);

        // Lines sit at integer thirds, so a 100-pixel width gives dashed lines at 33 and 66.
        int segmentWidth = width / 3;
        int segmentHeight = height / 3;
        for (int i = 1; i < 3; i++) {
            int y = i * segmentHeight;
            drawLine(0, y, width, y, canvas, path, paint);
            int x = i * segmentWidth;
            drawLine(x, 0, x, height, canvas, path, paint);
        }
    }

    /**
     * 绘制直线
     *
     * @param startX 起点X坐标
     * @param startY 起点Y坐标
     * @param endX   终点X坐标
     * @param endY   终点Y坐标
     * @param canvas 画布
     * @param path   路径
     * @param paint  画笔
     */
    public final void drawLine(int startX, int startY, int endX, int endY, Canvas canvas, Path path, Paint paint) {
        // The path is reset first so it holds only this one segment; otherwise earlier lines still
        // in the path would be stroked again.
        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制对角线
     *
     * @param canvas 画布
     */
    public final void drawDiagonals(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        path.reset();
        paint.setPathEffect(null);

        drawLine(0, 0, width, 0, canvas, path, paint);
        drawLine(0, 0, 0, height, canvas, path, paint);
        drawLine(width, 0, width, height, canvas, path, paint);
        drawLine(0, height, width, height, canvas, path, paint);

        paint.setPathEffect(dashEffect);

        // Dashed diagonals run corner to corner, then dashed lines cross through the middle, found
        // by integer halving.
        drawLine(0, 0, width, height, canvas, path, paint);
        drawLine(width, 0, 0, height, canvas, path, paint);

        drawLine(0, height / 2, width, height / 2, canvas, path, paint);
        drawLine(width / 2, 0, width / 2, height, canvas, path, paint);
    }

    /**
     * 绘制中轴线
     *
     * @param canvas 画布
     */
    public final void drawCenterCross(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        path.reset();
        paint.setPathEffect(null);

        drawLine(0, 0, width, 0, canvas, path, paint);
        drawLine(0, 0, 0, height, canvas, path, paint);
        drawLine(width, 0, width, height, canvas, path, paint);
        drawLine(0, height, width, height, canvas, path, paint);
        paint.setPathEffect(dashEffect);

        drawLine(0, height / 2, width, height / 2, canvas, path, paint);
        drawLine(width / 2, 0, width / 2, height, canvas, path, paint);
    }

    /**
     * 初始化属性
     *
     * @param attrs    属性集
     * @param defStyle 默认样式
     */
    public final void initAttributes(AttributeSet attrs, int defStyle) {
        // Each read falls back to the field's current value, so the defaults above apply when an
        // attribute is absent; the TypedArray is recycled once read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MiGeView, defStyle, 0);
        color = typedArray.getColor(R.styleable.MiGeView_color, color);
        lineWidth = typedArray.getDimension(R.styleable.MiGeView_lineWidth, lineWidth);
        dashLength = typedArray.getDimension(R.styleable.MiGeView_dashLength, dashLength);
        spacing = typedArray.getDimension(R.styleable.MiGeView_spacing, spacing);
        square = typedArray.getBoolean(R.styleable.MiGeView_square, square);
        currentType = typedArray.getInt(R.styleable.MiGeView_type, currentType);
        typedArray.recycle();

        // Dash on for dashLength, off for spacing. Built once here, so setLineWidth changes the
        // stroke width but not this gap.
        final float[] intervals = {dashLength, spacing};
        dashEffect = new DashPathEffect(intervals, 0);

        // The paint is built after the attributes are read so that it takes the XML color and
        // width. setColor and setLineWidth rely on the paint existing, which every constructor
        // ensures.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 设置线条颜色
     *
     * @param color 线条颜色
     */
    public void setColor(int color) {
        // An unchanged color returns early without a redraw.
        if (color == this.color) {
            return;
        }
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    /**
     * 跳转至下一个样式
     */
    public void nextType() {
        // Finds the current style in types and steps to the next, wrapping from the last to the
        // first: none, diagonal, grid, then none again. If the current style is not in the array,
        // indexOf gives -1, so the step lands on the first entry.
        int position = ArrayUtils.indexOf(types, currentType);
        final int size = types.length;
        position = (position + 1) % size;
        setCurrentType(types[position]);
    }

    public int getCurrentType() {
        return currentType;
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
        invalidate();
    }

    /**
     * 设置线条宽度
     *
     * @param lineWidth 线条宽度
     */
    public void setLineWidth(float lineWidth) {
        if (lineWidth == this.lineWidth) {
            return;
        }
        this.lineWidth = lineWidth;
        paint.setStrokeWidth(lineWidth);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // TYPE_NONE, or any value without a case, draws nothing. For the grid, drawBorder runs
        // after drawGrid and strokes the frame again with the dash effect cleared.
        switch (currentType) {
            case TYPE_BORDER:
                drawBorder(canvas);
                break;
            case TYPE_GRID:
                drawGrid(canvas);
                drawBorder(canvas);
                break;
            case TYPE_CENTER_CROSS:
                drawCenterCross(canvas);
                break;
            case TYPE_DIAGONAL:
                drawDiagonals(canvas);
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!square) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Ensure the view is square.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        // Takes the smaller of the two default sizes, so a 300 by 500 offer becomes 300 by 300.
        setMeasuredDimension(size, size);
    }
}
