/*
 * Shows an image through a matrix that fits it to the view on first layout. It zooms with a pinch
 * or an animated double tap, and pans with one or more fingers while keeping the image centered or
 * flush with the view edges. All transforms accumulate in suppMatrix; each change is followed by
 * recenterImage and setImageMatrix, and getCurrentScale reads the zoom back from the same matrix.
 * onGlobalLayout must have run once with a drawable before minScale, midScale and maxScale hold
 * real values, and it does nothing after layoutDone is set. The view is its own touch listener and
 * passes each event to the double-tap and scale detectors before its own pan handling.
 */
package app.crop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImageView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener, ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener {

    /**
     * Set once in onGlobalLayout; midScale and maxScale are 3 and 6 times this fit scale.
     */
    public float minScale;//最小缩放倍数
    public float midScale;//中等缩放倍数
    public float maxScale;//最大缩放倍数

    /**
     * Set after the first fit, so later layout passes keep the user's zoom and pan.
     */
    public boolean layoutDone=false;
    public boolean isDragging=false;//是否正在拖动
    /**
     * Compared with each event's pointer count; a change restarts the pan reference, so adding or
     * lifting a finger does not make the image jump.
     */
    public int lastPointerCount;//上次触碰点数量
    public float lastFocusX;//最后中心点X
    public float lastFocusY;//最后中心点Y

    public ScaleGestureDetector scaleDetector;// 缩放手势检测器
    public GestureDetector gestureDetector; //双击监听器
    public boolean isZoomAnimating=false;//缩放动画进行中吗
    /**
     * System touch slop in pixels, compared against the distance from the pan reference before
     * dragging starts.
     */
    public int touchSlop;//触发拖动的最小距离

    /**
     * Holds the displayed transform from image pixels to content-area pixels; every zoom, pan and
     * recenter edits this matrix.
     */
    public Matrix suppMatrix=new Matrix();

    public ZoomImageView(Context context) {
        this(context,null);
    }
    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);

        super.setScaleType(ScaleType.MATRIX);//setScaleType被重写为空实现，这里调用父类方法设置

        // Touches reach onTouch through this listener, and since onTouch always returns true, the
        // view's own onTouchEvent never receives them.
        setOnTouchListener(this);

        scaleDetector=new ScaleGestureDetector(context,this);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        /**
         * 双击由 gestureDetector 处理，若其消费了事件，
         * onTouch 中就不再进行后续的缩放和拖动处理
         * */
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A tap during a running animation is swallowed, so two runnables never scale the
                // matrix at once.
                if (isZoomAnimating) return true;

                ZoomImageView.this.isZoomAnimating = true;
                final float x = e.getX();
                final float y = e.getY();
                // Below midScale the tap zooms to midScale around the tap point; at or above it,
                // the image zooms back out to the fit scale.
                if(getCurrentScale()<midScale){
                    ZoomImageView.this.postDelayed(new AnimatedZoomRunnable(midScale,x,y),16);
                }
                else{
                    ZoomImageView.this.postDelayed(new AnimatedZoomRunnable(minScale,x,y),16);
                }

                // SimpleOnGestureListener.onDoubleTap returns false, so this result is false.
                return super.onDoubleTap(e);
            }
        });
    }

    private float getCurrentScale(){
        //取出矩阵中X方向的缩放值
        float []values=new float[9];
        // Reading MSCALE_X gives the zoom because every change to suppMatrix here is a uniform
        // scale or a translation.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    //获取图片经过Matrix变换后的区域
    private RectF getMatrixRectF() {
        // Maps the drawable's intrinsic bounds; with no drawable, the empty rect with width and
        // height 0 is returned.
        Matrix matrix = suppMatrix;
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            // 放大或者缩小的效果，都由这个Matrix来控制
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }
    // getWidth() 获得的是本view的宽度,getPaddingLeft() 获得的是左内边距
    private int getViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
    private int getViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * AnimatedZoomRunnable类，实现了从当前倍数向设置倍数过渡的缩放动画
     * */
    public class AnimatedZoomRunnable implements Runnable {
        /**
         * 缩放的目标值
         */
        public float targetScale;

        /**
         * 缩放的中心点
         */
        public float focusX, focusY;

        /**
         * 缩放值
         * 用于控制每次缩放增长的梯度，经过这样小的梯度的变化实现动画效果
         */
        public float stepScale;

        public AnimatedZoomRunnable(final float targetScale, final float focusX, final float focusY) {
            this.targetScale = targetScale;
            // 目标值
            this.focusX = focusX;
            this.focusY = focusY;
            // The step direction is fixed here: 1.07 per frame to grow, 0.93 to shrink. If the
            // view is already at the target, stepScale stays 0 and run settles with a factor of 1.
            final float currentScale = getCurrentScale();
            // 传入的缩放倍数比当前大，则需要放大
            if (currentScale < targetScale) {
                stepScale = 1.07f;
            }
            // 传入的缩放倍数比当前小，则需要缩小
            if (currentScale > targetScale) {
                stepScale = 0.93f;
            }
        }

        /**
         * Each frame multiplies the current scale by stepScale around the focus, recenters,
         * applies the matrix and reposts itself after 16 ms until done; the final frame clears
         * isZoomAnimating so double tap works again.
         */
        @Override
        public void run() {
            // 获取当前的图片缩放倍数
            final float currentScale = getCurrentScale();
            // 是否已经达到设置的缩放值
            // 作用：记录是否已经缩放到目标大小
            final boolean done;

            // 需要放大&&目前还没有达到设置的大小
            if (stepScale>1&&currentScale < targetScale) {
                // 每次执行会乘以一个值
                float tmpScale = currentScale * stepScale;
                // 但是如果超出目标值，就直接设置为目标值
                if (tmpScale >= targetScale) {
                    // The last step is cut to land exactly on the target; from 1.0 to 3.0 this
                    // gives 16 steps of 1.07, reaching about 2.95, then a final step of about
                    // 1.016.
                    stepScale = targetScale / currentScale;
                    done=true;
                }
                else{
                    done=false;
                }
            }
            // 需要缩小
            else if (stepScale<1&&currentScale > targetScale) {
                float tmpScale = currentScale * stepScale;
                if (tmpScale <= targetScale) {
                    // Zoom-out ends the same way: from 3.0 toward 1.0 at 0.93, the sixteenth frame
                    // would pass 1.0, so its factor becomes 1.0 divided by the current scale.
                    stepScale = targetScale / currentScale;
                    done=true;
                }
                else{
                    done=false;
                }
            }
            else {
                // 已经达到目标值了
                done=true;
                // 直接设置为目标值
                stepScale = targetScale / currentScale;
            }

            // 对图片进行缩放
            suppMatrix.postScale(stepScale,stepScale,focusX,focusY);
            // 检测图片是否超出边界
            recenterImage();
            // 将缩放结果显示出来
            setImageMatrix(suppMatrix);

            // 如果当前倍数还没到指定倍数，我们就一直执行动画，直到到达指定倍数
            if (!done) {
                // 延迟一定时间再次执行，从而实现一个动画效果
                postDelayed(this, 16);
            } else {
                isZoomAnimating=false;
            }
        }
    }
    /**
     * Computes one translation per axis. When the scaled image is at least as large as the view on
     * that axis, any gap at either edge is closed; when it is smaller, the image is centered.
     */
    public final void recenterImage() {
        RectF rectF = getMatrixRectF();
        // 需要平移的距离
        float deltaX = 0, deltaY = 0;
        // View 的宽
        int viewWidth = getViewWidth();
        // 如果图片的宽或者高大于等于控件的宽高，则消除边缘的空隙；否则居中
        if (rectF.width() >= viewWidth) {
            if (rectF.left > 0) {// 左边有空隙
                deltaX = -rectF.left;
            }
            if (rectF.right < viewWidth) {// 右边有空隙
                deltaX = viewWidth - rectF.right;
            }
        }
        else{
            // Moves the rect center to the view center: with view width 1000 and the image at
            // 100..700, deltaX = 500 − 700 + 300 = 100, giving 200..800.
            deltaX=(viewWidth/2-rectF.right)+rectF.width()/2F;
        }

        int viewHeight = getViewHeight();
        if (rectF.height() > viewHeight) {
            if (rectF.top > 0) {
                deltaY = -rectF.top;
            }
            if (rectF.bottom < viewHeight) {
                deltaY = viewHeight - rectF.bottom;
            }
        }
        else{
            deltaY=(viewHeight/2-rectF.bottom)+rectF.height()/2F;
        }

        // 进行平移
        suppMatrix.postTranslate(deltaX,deltaY);
    }
    public final boolean exceedsTouchSlop(float dx, float dy) {
        // Euclidean distance, so a diagonal move of 6 and 8 px counts as 10 px.
        return Math.sqrt(dx * dx + dy * dy) > touchSlop;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout listener is registered only while attached and removed again on detach.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
    @Override
    public void onGlobalLayout() {
        // Runs only until the first fit; while no drawable is present it returns early and retries
        // on later layouts.
        if(layoutDone){
            return;
        }

        // 以下操作，当前View的宽和高就不包括内边距了
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();

        // 获取图片
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        float scale = 1.0f;
        // 需要我们做一些缩放
        // 如果图片的宽或者高大于控件的宽高，则对图片进行缩小；如果图片的宽或者高小于控件的宽高，则对图片进行放大
        if (dw > viewWidth && dh <= viewHeight) {// 需要缩小
            scale = viewWidth * 1.0f / dw;
        }
        if (dh > viewHeight && dw <= viewWidth) {// 需要缩小
            scale = viewHeight * 1.0f / dh;
        }
        // Example: a 4000x3000 image in a 1000x1500 view exceeds both sides, so this branch picks
        // min(0.25, 0.5) = 0.25.
        if (dw > viewWidth && dh > viewHeight) {// 需要缩小
            scale = Math.min(viewWidth * 1.0f / dw, viewHeight * 1.0f / dh);

        }
        // Smaller images are enlarged to fit: a 200x100 image in a 1000x1500 view gets min(5, 15)
        // = 5. An image matching the view on one side and smaller on the other keeps 1.
        if (dw < viewWidth && dh < viewHeight) {// 需要放大
            scale = Math.min(viewWidth * 1.0f / dw, viewHeight * 1.0f / dh);
        }

        /**
         * 得到初始化缩放的比例
         * 以让原图完整显示的缩放比例作为最小缩放倍数
         */
        minScale = scale;
        midScale = minScale * 3.0f;
        maxScale = minScale * 6.0f;

        //进行居中以及适当的缩放来达到全部展示完全
        int centerOfWidth= viewWidth/2;
        // Translating first centers the unscaled image, then scaling about the view center keeps
        // it centered at the fit scale; dw/2 uses integer division, which rounds down for odd
        // sizes.
        int centerLeft=centerOfWidth-(dw/2);

        int centerOfHeight= viewHeight/2;
        int centerTop=centerOfHeight-(dh/2);

        // Matrix平移
        suppMatrix.postTranslate(centerLeft,centerTop);
        // Matrix缩放
        suppMatrix.postScale(minScale,minScale, centerOfWidth, centerOfHeight);
        // 使用Matrix
        setImageMatrix(suppMatrix);

        layoutDone=true;
    }


    /**
     * 处理缩放
     * 控制了最大最小值
     * */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        if (getDrawable() == null) {
            return true;
        }

        float scaleFactor = scaleGestureDetector.getScaleFactor();
        float scale = getCurrentScale();
        // Only gestures that move toward the allowed range are applied, so a pinch-out at maxScale
        // does nothing.
        if ((scale < maxScale && scaleFactor > 1f) || (scale > minScale && scaleFactor < 1f)) {
            // The factor is trimmed to land exactly on a limit: at scale 5.8 with maxScale 6, a
            // factor of 1.1 becomes 6 / 5.8, about 1.034.
            if (scale * scaleFactor < minScale) {
                scaleFactor = minScale / scale;
            } else if (scale * scaleFactor > maxScale) {
                scaleFactor = maxScale / scale;
            }
            //以两点间的中点为中心进行缩放
            float focusX=scaleGestureDetector.getFocusX();
            float focusY=scaleGestureDetector.getFocusY();
            suppMatrix.postScale(scaleFactor,scaleFactor,focusX,focusY);

            recenterImage();
            setImageMatrix(suppMatrix);
        }

        return true;
    }

    /**
     * 实现多点图片拖动效果
     * 使图片不能露出边界
     * */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(gestureDetector.onTouchEvent(motionEvent)){
            //双击手势已处理，不再进行缩放和拖动
            return true;
        }
        // The scale detector sees every event, including single-finger ones, and calls onScale
        // while a pinch is active.
        scaleDetector.onTouchEvent(motionEvent);

        // 记录触点数量（当前一共有几根手指按在屏幕）
        int pointerCount = motionEvent.getPointerCount();

        //计算当前中点坐标
        float centerX = 0.0F, centerY = 0.0F;
        // The pan reference is the centroid of all fingers, so a two-finger pinch also pans as its
        // midpoint moves.
        for (int i = 0; i < pointerCount; i++) {
            centerX += motionEvent.getX(i);
            centerY += motionEvent.getY(i);
        }
        centerX /= pointerCount;
        centerY /= pointerCount;

        //换手指后的第一次事件，确保不会有跳变，例如本来两个手指，松开一个手指后，这时按下新的一个手指，那么新的中心点必然和松开手指前的中心点差的很远，
        //这个时候的事件属于新的一组事件，那么就得重置基本的参数，确保接下来的MOVE事件之间的是正常动画效果
        if (lastPointerCount != pointerCount) {
            isDragging = false;

            lastFocusX = centerX;
            lastFocusY = centerY;
        }
        lastPointerCount = pointerCount;

        RectF rectF = getMatrixRectF();
        // getAction is compared without masking, so secondary pointer down and up events match
        // none of these cases and only update the counters above.
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The 0.01 tolerance ignores float rounding when the fitted image equals the view
                // size; a larger image claims the gesture from scrolling parents at once.
                if(rectF.width()>getViewWidth()+0.01 || rectF.height()>getViewHeight()+0.01){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = centerX - lastFocusX;
                float dy = centerY - lastFocusY;
                //图片宽度超出控件时，阻止父容器拦截横向滑动
                if(dx!=0 && rectF.width()>getViewWidth()+0.01){
                    //往左滑动
                    if(dx<0){
                        // rectF.right equals rectF.width() exactly when left is 0, so both
                        // horizontal branches stop the parent from intercepting unless the image
                        // sits at left 0; the vertical pair does the same with top.
                        if(rectF.left!=0){
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    //往右滑动
                    else{
                        if(rectF.right!=rectF.width()){
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                if(dy!=0 && rectF.height()>getViewHeight()+0.01){
                    //往上滑动
                    if(dy<0){
                        if(rectF.top!=0){
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    //往下滑动
                    else{
                        if(rectF.bottom!=rectF.height()){
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }

                if (!isDragging) {
                    // lastFocus is held until dragging starts, so this tests total distance
                    // from DOWN. Once dragging starts, every move pans.
                    isDragging = exceedsTouchSlop(dx, dy);
                }

                if (isDragging) {
                    if (getDrawable() != null) {
                        // An axis on which the image is smaller than the view gets no pan, because
                        // recenterImage would center it again.
                        if (rectF.width() < getViewWidth()) {
                            dx = 0;
                        }
                        if (rectF.height() < getViewHeight()) {
                            dy = 0;
                        }
                        suppMatrix.postTranslate(dx, dy);

                        // recenterImage then pulls back any pan that opened a gap at an edge.
                        recenterImage();

                        setImageMatrix(suppMatrix);
                    }
                }

                if (isDragging) {
                    lastFocusX = centerX;
                    lastFocusY = centerY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the count makes the next ACTION_DOWN start a fresh reference, even with
                // the same number of fingers.
                lastPointerCount = 0;

                break;
        }

        // Consuming every event keeps move and up events arriving for the whole gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

    }
    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        //不返回true，后续缩放监听方法不会收到后续的缩放事件
        return true;
    }

    /**
     * Left empty so callers or layout attributes cannot replace the MATRIX scale type set in the
     * constructor, which suppMatrix depends on.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {

    }
}
