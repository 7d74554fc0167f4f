/*
 * Renders a seal image off the UI thread from the shared SealConfig and sealStyle, then draws the
 * resulting bitmap centred in the view. Callers fill the config through the setters, set sealStyle
 * and call requestRender. After a debounce, startRender cancels any running RenderTask, raises
 * renderGeneration and queues a new task on TaskExecutor. Under the config lock, that task renders
 * into bitmap only if its generation is still the newest. When the completion callback reports no
 * cancellation, an invalidate is posted and onDraw draws the current bitmap. Detaching from the
 * window cancels the pending task.
 */
package com.seldalia.cloudbrush3.camera.view.seal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.brush.base.camera.seal.render.SealConfig;
import app.brush.base.camera.seal.render.SealRenderer;
import task.CancelFlag;
import task.RenderTask;
import task.TaskExecutor;
import app.util.ActivityStarter;
import app.util.ActionLimiter;
import app.core.base.util.RenderStyle;

import com.seldalia.cloudbrush3.dict.bean.FontColBean;

import java.util.List;

public class SealView extends View {
  private final Activity activity;
  private final Paint paint;
  private final SealConfig config;
  private Bitmap bitmap;
  private RenderTask renderTask;
  /**
   * This field is written on the calling thread and read on the worker thread. Each start
   * increments it, and a task whose captured number no longer matches skips rendering. For
   * example, if starts 1 and 2 are both queued, task 1 sees 1 ≠ 2 and does nothing.
   */
  private volatile int renderGeneration;
  public RenderStyle sealStyle;

  public SealView(Context context) {
    this(context, null);
  }

  public SealView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    activity = ActivityStarter.findActivity(this);
    // The 300×300 size matches the onMeasure default. Each render overwrites it with the view's
    // current size.
    config = new SealConfig(300, 300, null);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  private void startRender() {
    if (sealStyle == null) {
      return;
    }

    // Once the activity found at construction is destroyed, no further renders start.
    if (activity.isDestroyed()) {
      return;
    }
    // The size is read here on the calling thread, so the task renders at the size the view had
    // when the render was requested.
    final int width = getWidth();
    final int height = getHeight();

    // Cancel a render that is still running before starting a new one
    final RenderTask job = renderTask;
    if (job != null) {
      job.cancel();
      renderTask = null;
    }
    final int generation = ++renderGeneration;
    renderTask = new RenderTask(canceller -> {
      // Renders are serialised on config. Because the generation check sits inside the lock, a
      // task that waited behind another task re-checks before rendering.
      synchronized (config) {
        if (generation == renderGeneration) {
          renderBitmap(width, height, canceller);
        }
      }
    }, canceled -> onRenderDone(canceled));
    TaskExecutor.get().execute(renderTask);
  }

  private void renderBitmap(int width, int height, CancelFlag canceller) {
    // The bitmap is assigned on the worker thread; onDraw reads it into a local before drawing.
    bitmap = SealRenderer.render(activity, sealStyle, config.setWidth(width).setHeight(height));
  }

  private void onRenderDone(boolean canceled) {
    if (canceled) {
      return;
    }
    // invalidate is handed to the view's message queue through post rather than called directly
    // from the task callback.
    post(() -> SealView.this.invalidate());
  }

  public void requestRender() {
    // Calls within 16 ms collapse into one start. The key includes this instance, so each SealView
    // has its own debounce slot.
    ActionLimiter.debounceWithTag(this::startRender, 16,
        getClass().getSimpleName() + "@" + System.identityHashCode(this));
  }

  public SealConfig getConfig() {
    return config;
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    RenderTask job = renderTask;
    if (job != null) {
      job.cancel();
      renderTask = null;
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    Bitmap bitmap = this.bitmap;
    if (bitmap == null) {
      return;
    }

    final int width = getWidth();
    final int height = getHeight();
    canvas.save();
    // Centres the bitmap; for example, a 400×300 view with a 300×300 bitmap translates by (50, 0).
    canvas.translate((width - bitmap.getWidth()) / 2f, (height - bitmap.getHeight()) / 2f);
    canvas.drawBitmap(bitmap, 0, 0, paint);
    canvas.restore();
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width;
    int mode = MeasureSpec.getMode(widthMeasureSpec);
    // Any mode other than EXACTLY, including AT_MOST, yields 300 pixels. For example, wrap_content
    // inside a 200-pixel parent still measures 300.
    if (mode != MeasureSpec.EXACTLY) {
      width = 300;
    } else {
      width = MeasureSpec.getSize(widthMeasureSpec);
    }
    int height;
    int mode2 = MeasureSpec.getMode(heightMeasureSpec);
    if (mode2 != MeasureSpec.EXACTLY) {
      height = 300;
    } else {
      height = MeasureSpec.getSize(heightMeasureSpec);
    }
    // Passing EXACTLY specs makes the default measurement store exactly these sizes.
    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  public void setFontFileName(String fileName) {
    config.setFonts(null);
  }

  /**
   * These setters only change the config; a new image appears only after requestRender.
   */
  public void setFonts(List<FontColBean> list) {
    config.setFonts(list);
  }

  public void setText(String text) {
    config.setText(text);
  }
}
