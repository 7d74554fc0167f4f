/*
 * Lets the user drag the four corners of a quadrilateral crop over a zoomable image, and reads or
 * sets those corners in image pixels. Corner positions live in cropPoints as image coordinates.
 * onDraw maps them through the image view matrix into mappedPoints, and the next ACTION_DOWN
 * hit-tests against those, so a handle can only be grabbed after at least one draw. While a handle
 * is held, touch events stay here instead of reaching the zoom and pan handling of the superclass.
 * Moves are mapped back through the inverse matrix and clamped to the drawable bounds, and a
 * magnifier shows the pixels around the held corner.
 */
package app.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;

import androidx.annotation.Nullable;
import drawable.BitmapDrawableWrapper;

public class QuadCropView extends ImageViewTouch {
    public Paint paint;

    public int handleRadius;// 控制点半径
    public int magnifierRadius;// 放大镜半径
    public final float density;
    /**
     * Eight floats, x then y for each corner in image pixels, ordered top-left, top-right,
     * bottom-right, bottom-left after initCropPoints. It is null while no drawable is set, which
     * turns off handle dragging.
     */
    public float[] cropPoints;
    /**
     * Screen-space copy of cropPoints relative to the content area, refreshed by drawHandles and
     * read by the ACTION_DOWN hit test.
     */
    public float[] mappedPoints=new float[8];
    public int borderWidth;// 控制点边框

    /**
     * Index 0 to 3 of the corner being dragged, or -1 when none. Any value other than -1 makes
     * onTouchEvent consume events and makes onDraw show the magnifier.
     */
    public int movingIndex = -1;
    /**
     * Last raw touch position in view coordinates, used by updateMagnifierPos to place the
     * magnifier.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Image-space distance between the finger and the grabbed corner at ACTION_DOWN. It is
     * subtracted on every move so the corner keeps its offset instead of jumping under the finger.
     */
    public float offsetX,offsetY;
    /**
     * Top-left of the magnifier in view coordinates, rewritten by updateMagnifierPos before each
     * magnifier draw.
     */
    public float[] magnifierPos=new float[2];
    public float magnifierScale=2.5f;

    /**
     * 控制点颜色
     * */
    public int handleColor=0xffff00ff;
    /**
     * 放大镜填充颜色
     * */
    public int magnifierFillColor=0x141617;

    public QuadCropView(Context context) {
        this(context , null);
    }

    public QuadCropView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public QuadCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);// 抗锯齿
        density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted with the display density, so with density 3 the
        // handle radius is 36 px and the magnifier radius 132 px.
        handleRadius = (int) (12 * density);
        magnifierRadius = (int) (44 * density);
        borderWidth = (int) (2 * density);
    }
    @Override
    public void onDrawableChanged(BitmapDrawableWrapper bd) {
        // Corners are reset to the full image before the superclass handles the new drawable, so a
        // replaced image never keeps points from the previous one.
        if (bd != null) {
            initCropPoints(bd.getBitmap());
        } else {
            cropPoints = null;
        }
        super.onDrawableChanged(bd);
    }
    public void initCropPoints(Bitmap bitmap) {
        if (bitmap == null) return;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Corners start at the four image corners, clockwise from top-left; for an 800x600 bitmap
        // that is (0,0), (800,0), (800,600), (0,600).
        cropPoints = new float[]{
                0, 0,
                width, 0,
                width, height,
                0, height,
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropPoints != null) {
            int p = event.getAction();
            switch (p & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // An ACTION_DOWN while a corner is still held is consumed without starting a
                    // new hit test.
                    if (movingIndex != -1) {
                        return true;
                    }
                    // Touch positions are shifted into the content area because mappedPoints is
                    // measured without padding.
                    float localX = event.getX()-getPaddingLeft();
                    float localY = event.getY()-getPaddingTop();
                    // 不提前退出，多个控制点都命中时取最后一个
                    for (int i = 0; i < 4; i++) {
                        if (isNearPoint(localX, localY, mappedPoints[i * 2], mappedPoints[i * 2 + 1])) {
                            lastTouchX = event.getX();
                            lastTouchY=event.getY();
                            float[] mappedPoint=mapToImageCoords(lastTouchX,lastTouchY);
                            movingIndex = i;
                            // Example: the finger maps to image (105, 98) on a corner stored at
                            // (100, 100), giving offsets 5 and -2.
                            offsetX=mappedPoint[0]-cropPoints[i*2];
                            offsetY=mappedPoint[1]-cropPoints[i*2+1];
                            invalidate();
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moves with no held corner fall through to the superclass, so the image can
                    // still be zoomed and panned.
                    if (movingIndex == -1) break;
                    // 将触摸坐标转换回图像坐标系
                    // 逆矩阵变换
                    float[] imagePos=mapToImageCoords(event.getX(),event.getY());
                    moveSelectedPoint(imagePos);
                    lastTouchX=event.getX();
                    lastTouchY=event.getY();
                    if(pointMovingListener!=null){
                        // The listener runs after the point is clamped, so it sees the updated
                        // cropPoints.
                        pointMovingListener.onPointMoved();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (movingIndex != -1) {
                        // Releasing clears the drag and redraws, so the magnifier disappears.
                        movingIndex = -1;
                        invalidate();
                    }
                    break;
            }
        }
        // Returning true while a corner is held keeps the drag events, including the ACTION_DOWN
        // that grabbed it, away from the superclass gestures.
        if (movingIndex != -1) {
            return true;
        }
        return super.onTouchEvent(event);
    }
    /**
     * 判断点是否在控制点附近
     */
    public final boolean isNearPoint(float x, float y, float px, float py) {
        // The hit radius is twice the drawn handle radius, in screen pixels; with handleRadius 36,
        // a touch within 72 px of the circle center counts.
        return Math.sqrt(Math.pow(px - x, 2) + Math.pow(py - y, 2)) < handleRadius*2;
    }
    /**
     * 将View坐标转换回图像坐标
     * */
    public final float[] mapToImageCoords(float viewX, float viewY) {
        Matrix matrix = getImageViewMatrix();
        Matrix inverse = new Matrix();
        // The inverse of the current view matrix turns a content-area point back into image
        // pixels; padding is removed first because the matrix works in content coordinates.
        matrix.invert(inverse);
        float[] pt = {viewX-getPaddingLeft(), viewY-getPaddingTop()};
        inverse.mapPoints(pt);
        return pt;
    }

    /**
     * 移动选中的控制点
     * */
    public final void moveSelectedPoint(float[] point) {
        Drawable d=getDrawable();
        if(d==null){
            return;
        }
        // The drawable's intrinsic size is the clamp range, so a corner can sit anywhere from 0 to
        // the image width and height inclusive.
        int dw=d.getIntrinsicWidth();
        int dh=d.getIntrinsicHeight();
        clampPoint(cropPoints, movingIndex, point[0]-offsetX, point[1]-offsetY, dw, dh);
        invalidate();
    }
    /**
     * Writes the point into slot index of points, then clamps each axis to 0..max; with maxX 1000,
     * x -12 becomes 0 and x 1040 becomes 1000.
     */
    public final void clampPoint(float[] points, int index, float x, float y, float maxX, float maxY) {
        int ix = index * 2;
        int iy = ix + 1;
        points[ix] = x;
        points[iy] = y;
        if (points[ix] < 0) {
            points[ix] = 0;
        } else if (points[ix] > maxX) {
            points[ix] = maxX;
        }
        if (points[iy] < 0) {
            points[iy] = 0;
        } else if (points[iy] > maxY) {
            points[iy] = maxY;
        }
    }

    /**
     * 获取四个控制点当前在图片实际像素中的坐标
     * */
    @Nullable
    public Point[] getCurrentImagePoints() {
        if (cropPoints == null) return null;
        Point[] ret = new Point[4];
        for (int i = 0; i < 4; i++) {
            // The int cast truncates toward zero, so 12.9 becomes 12.
            ret[i] = new Point((int) cropPoints[i * 2], (int) cropPoints[i * 2 + 1]);
        }
        return ret;
    }
    public interface OnPointMovingListener{
        void onPointMoved();
    }
    public OnPointMovingListener pointMovingListener;
    public void setOnPointMovingListener(OnPointMovingListener listener){
        pointMovingListener=listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) return;
        // drawHandles runs before drawMagnifier because the magnifier border reuses the paint
        // color it leaves set.
        drawHandles(canvas);
        if(movingIndex != -1){
            drawMagnifier(canvas);//画放大镜
        }
    }
    /**
     * 画控制点
     * */
    public final void drawHandles(Canvas canvas) {
        paint.setColor(handleColor);
        // Alpha 178 of 255 draws the handles about 70 percent opaque.
        paint.setAlpha(178);
        paint.setStyle(Paint.Style.FILL);

        // mapPoints writes into mappedPoints, which also serves the next touch hit test.
        Matrix matrix = getImageViewMatrix();
        int paddingLeft=getPaddingLeft();
        int paddingTop=getPaddingTop();
        //cropPoints每两个点是一个图像像素坐标
        //mappedPoints每两个点是一个画布像素坐标
        matrix.mapPoints(mappedPoints, cropPoints);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(paddingLeft+mappedPoints[i * 2], paddingTop+mappedPoints[i * 2 + 1], handleRadius, paint);
        }
    }
    /** The x scale of a matrix. */
    public static float getMatrixScale(Matrix matrix) {
        // Reads only MSCALE_X, so it equals the zoom only while the matrix has no rotation or
        // skew.
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * 画放大镜
     * */
    public final void drawMagnifier(Canvas canvas) {
        Bitmap bitmap = getImageBitmap();
        //获取正在拖动的控制点位于图片上对应的像素位置
        float[] movingPoint=getCurrentMovingPointCenter();
        //放大倍数
        float zoomFactor = magnifierScale;
        //结合控制点在图片对应的像素位置，以及放大倍数，算出需要在图片中截取的矩形
        float regionSize = magnifierRadius / getMatrixScale(getImageMatrix()) / zoomFactor;
        // regionSize is half the side of the source square in image pixels; with magnifierRadius
        // 132, image scale 0.5 and zoom 2.5 it is 105.6, so about 211 image pixels fill the
        // magnifier.
        int srcLeft = (int) (movingPoint[0]-regionSize);
        int srcTop = (int) (movingPoint[1]-regionSize);
        Rect srcRect=new Rect(
                srcLeft,
                srcTop,
                (int) (srcLeft+regionSize*2),
                (int) (srcTop+regionSize*2)
        );

        //放大镜的位置也就是其矩形区域
        updateMagnifierPos();
        // The rectangle spans twice magnifierRadius plus three border widths, so the filled circle
        // drawn later at its center leaves a ring visible as the border.
        final RectF dstRect = new RectF(
                magnifierPos[0]-borderWidth,
                magnifierPos[1]-borderWidth,
                magnifierPos[0]+borderWidth*2+magnifierRadius*2,
                magnifierPos[1]+borderWidth*2+magnifierRadius*2
        );

        float sourceX=dstRect.centerX();
        float sourceY=dstRect.centerY();
        //绘制放大镜边框
        paint.setAlpha(255);
        // The paint still holds handleColor from drawHandles, now fully opaque, so the ring
        // matches the handles.
        canvas.drawOval(dstRect, paint);

        //绘制放大镜底色
        paint.setColor(magnifierFillColor);
        canvas.drawCircle(sourceX, sourceY, magnifierRadius, paint);

        //放大后的图像只能展示在圆形区域内
        Path circlePath = new Path();
        circlePath.addCircle(sourceX, sourceY, magnifierRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circlePath);

        //目标矩形和截取矩形的放大比例
        float scale = dstRect.width() / srcRect.width();

        int left=0;
        int top=0;
        int right=getDrawable().getIntrinsicWidth();
        int bottom=getDrawable().getIntrinsicHeight();
        //如果截取的矩形超出了图片的边界，则需要调整矩形的位置
        //左侧
        if(srcRect.left<left){
            // srcRect.left is negative here, so dstRect.left moves right; with srcRect.left -20
            // and scale 2.6 it moves 52 px, which keeps the held corner at the magnifier center.
            dstRect.left -= (srcRect.left-left) * scale;
            srcRect.left=left;
        }
        //右侧
        else if(srcRect.right>right){
            // Because of the else-if chains, at most one horizontal and one vertical edge is
            // trimmed per draw.
            dstRect.right -= (srcRect.right-right) * scale;
            srcRect.right=right;
        }
        //顶部
        if(srcRect.top<top){
            dstRect.top -= (srcRect.top-top) * scale;
            srcRect.top=top;
        }
        //底部
        else if(srcRect.bottom>bottom){
            dstRect.bottom -= (srcRect.bottom-bottom) * scale;
            srcRect.bottom=bottom;
        }

        // 绘制放大镜图像
        paint.setAlpha(255);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        //正在拖动的控制点在放大镜中心点画小一点的圆心
        paint.setColor(handleColor);
        // A small dot marks the exact corner position at the magnifier center; restore then
        // removes the circular clip.
        canvas.drawCircle(sourceX, sourceY, borderWidth,paint);
        canvas.restore();
    }
    private float[] getCurrentMovingPointCenter() {
        if(movingIndex==-1){
            // Returns the origin when nothing is held; drawMagnifier only runs while a corner is
            // held.
            return new float[]{0,0};
        }
        return new float[]{cropPoints[2*movingIndex],cropPoints[2*movingIndex+1]};
    }

    public final void updateMagnifierPos(){
        //默认位置
        magnifierPos[0]=borderWidth;
        magnifierPos[1]=borderWidth;

        if(movingIndex==-1){
            return;
        }
        // x slides the magnifier across the width in proportion to the finger x, with 10 dp
        // margins; with width 1080, density 3, radius 132 and finger x 540 it is 30 + 0.5 × (816 −
        // 60) = 408.
        float x=10*density+(lastTouchX/getWidth())*((getWidth()-magnifierRadius*2)-20*density);
        // y puts the magnifier's bottom edge 44 dp above the finger.
        float y=lastTouchY-magnifierRadius*2-44*density;
        // When that would go past the top, the magnifier moves to the top edge and beside the
        // finger: to its left if the finger is near the right side, otherwise 44 dp to its right,
        // capped so it stays inside the width.
        if(lastTouchY<=magnifierRadius*2+44*density){
            x=lastTouchX>(getWidth()-magnifierRadius*2-20*density) ? (lastTouchX-magnifierRadius*2-44*density) : Math.min((lastTouchX+44*density),getWidth()-magnifierRadius*2-borderWidth*2);
            y=borderWidth;
        }
        magnifierPos[0]=x;
        magnifierPos[1]=y;
    }

    /**
     * 让外部能够获取到的四个点和效果图中的四个点位置能对应
     * */
    public void setCurrentImagePoints(@Nullable Point points[]) {
        // A null or wrongly sized array resets the corners to the full image instead of failing.
        if (points == null || points.length != 4) {
            initCropPoints(getImageBitmap());
            invalidate();
            return;
        }

        float[] v = new float[8];
        for (int i = 0; i < 4; i++) {
            v[i * 2] = points[i].x;
            v[i * 2 + 1] = points[i].y;
        }
        setCurrentImagePointsPos(v);
    }
    public void setCurrentImagePointsPos(float[]v) {
        Drawable d = getDrawable();
        // Without a drawable there are no bounds, so the points are ignored.
        if (d == null) return;
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();

        // Each pair is clamped in place, and the same array then becomes cropPoints, so the
        // caller's v is shared with the view.
        for (int i = 0; i < 4; i++) {
            clampPoint(v, i, v[2 * i], v[2 * i + 1], dw, dh);
        }
        cropPoints = v;
        invalidate();
    }
}
