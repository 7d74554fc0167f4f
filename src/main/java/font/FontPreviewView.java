/*
 * Renders a text style preview off the main thread and shows the result centered. Callers change
 * text or fonts on the shared TextStyle under its lock and then call scheduleRender; the debounced
 * startRender cancels any running task and queues a RenderTask that renders a bitmap sized to the
 * view, and onRenderDone posts an invalidate so onDraw paints the newest bitmap. Nothing renders
 * until the renderer field is set.
 */
package font;

import app.util.ActionLimiter;
import app.util.ActivityStarter;
import app.util.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.seldalia.cloudbrush3.dict.bean.FontColBean;

import androidx.annotation.Nullable;

import java.util.List;

import task.CancelFlag;
import task.RenderTask;
import task.TaskExecutor;

public class FontPreviewView extends View {
    public final Activity activity = ActivityStarter.fromView(this);

    public final TextStyle config = new TextStyle(300, 300, null);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageLoader renderer;
    public volatile Bitmap bitmap;
    public RenderTask task;

    public FontPreviewView(Context context) {
        this(context, null);
    }
    public FontPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public final void startRender() {
        if (renderer == null) return;
        // Width and height are read now and captured, so a render uses the size the view had when
        // it was requested.
        if (activity.isDestroyed()) return;
        int w = getWidth();
        int h = getHeight();
        // Cancelling the older task stops two renders from racing to publish; only the newest
        // stays in task.
        if (task != null) {
            task.cancel();
            task = null;
        }
        task = new RenderTask(
            canceled -> onRenderComplete(w, h, canceled),
            this::onRenderDone
        );
        TaskExecutor.getInstance().execute(task);
    }

    public final void onRenderComplete(int w, int h, CancelFlag cancelFlag) {
        // Holding the config lock for the whole render stops setText or setFonts from changing the
        // style halfway; the view's width and height become the bitmap's, so both must be positive
        // for Bitmap.createBitmap.
        synchronized (config) {
            Bitmap rendered = FontRenderer.renderBitmap(activity, renderer, config.setType(w).setSize(h));
            // A render cancelled by a newer request while it ran keeps its result off the view.
            if (!cancelFlag.get()) bitmap = rendered;
        }
    }

    public final void onRenderDone(boolean canceled) {
        if (canceled) return;
        // post moves the invalidate onto the UI thread, since this callback may arrive from the
        // worker.
        post(this::invalidate);
    }

    public void scheduleRender() {
        // Calls within 16 ms collapse into one. The tag combines the class's simple name with this
        // instance's identity, so each FontPreviewView debounces on its own.
        ActionLimiter.debounceWithTag(this::startRender, 16,
            this.getClass().getSimpleName() + "@" + System.identityHashCode(this));
    }

    public TextStyle getConfig() {
        return config;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling on detach keeps a late render from storing a bitmap or posting a redraw for a
        // view that has left the window.
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        int width = getWidth();
        int height = getHeight();
        canvas.save();
        // Centers the bitmap: a 400 by 300 view with a 300 by 300 bitmap shifts it by (50, 0); a
        // bitmap larger than the view gets a negative shift and is cropped evenly.
        canvas.translate((width - bitmap.getWidth()) / 2f, (height - bitmap.getHeight()) / 2f);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = 0;

        // Any mode but EXACTLY, wrap_content included, falls back to 300 pixels on that side, even
        // under a smaller AT_MOST limit.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            size =  300;
        } else {
            size = MeasureSpec.getSize(widthMeasureSpec);
        }
        int heightSize = 0;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightSize = 300;
        } else {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        }
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
        );
    }

    public void setFontFileName(String fontFileName) {
        // Clears the font image list, so every character is drawn with the typeface.
        synchronized (config) {
            config.setFonts(null);
        }
    }

    public void setFonts(List<FontColBean> fonts) {
        synchronized (config) {
            config.setFonts(fonts);
        }
    }

    public void setText(String str) {
        synchronized (config) {
            config.setText(str);
        }
    }
}
