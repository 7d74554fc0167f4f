/*
 * Drives a tick clock from a ValueAnimator whose animated value is never read; the progress it
 * reports is measured from the wall clock. Each update compares the elapsed milliseconds with the
 * SceneGraph duration and reports either progress or completion to the listener. pause() cancels
 * the animator but keeps the elapsed time, and the next start() restores it, so the listener sees
 * a resume rather than a fresh start.
 */
package ticker;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import movie.SceneGraph;

public class AnimatorTicker implements Ticker,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    public final SceneGraph config;
    public final ValueAnimator animator;
    public Ticker.TickListener listener;
    public long tickStartMillis;
    public long pausedPosition;
    /**
     * 表示时钟的时间是否被暂停了
     */
    public boolean paused;
    public boolean repeat;
    private long pausedElapsedMillis;

    public AnimatorTicker(SceneGraph config) {
        this.config = config;

        animator = ValueAnimator.ofInt(0, 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.addListener(this);
        // Long.MAX_VALUE keeps the animator running indefinitely; when to end is decided by
        // elapsed time in onAnimationUpdate.
        animator.setDuration(Long.MAX_VALUE);
    }

    @Override
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    @Override
    public long getCurrentTime() {
        return animator.getCurrentPlayTime();
    }

    @Override
    public void setListener(Ticker.TickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        pausedPosition = getCurrentTime();
        // The elapsed wall-clock time is kept, so after a resume the progress continues from it.
        pausedElapsedMillis = tickStartMillis == 0 ? 0 : System.currentTimeMillis() - tickStartMillis;
        tickStartMillis = 0;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animator.cancel() also ends the animation, so a pause() arrives here with paused set and
        // is reported as onCancel rather than onComplete.
        if (null != listener) {
            if (paused) {
                listener.onCancel();
            } else {
                listener.onComplete();
                tickStartMillis = 0;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        tickStartMillis = 0;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (null != listener) {
            if (paused) {
                listener.onTickResume();
            } else {
                listener.onTickStart();
            }
        }
        if (paused) {
            // Restores the play position and moves the origin back by the stored elapsed time: if
            // 4000 ms had elapsed at pause and the resume happens at wall time T, the origin
            // becomes T − 4000 and progress continues from about 4000.
            animator.setCurrentPlayTime(pausedPosition);
            if (pausedElapsedMillis > 0) {
                tickStartMillis = System.currentTimeMillis() - pausedElapsedMillis;
            }
        }
        pausedElapsedMillis = 0;
        paused = false;
        pausedPosition = 0;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (paused) return;
        if (!animation.isRunning()) return;

        // The first update after start or repeat records the wall-clock origin, unless a resumed
        // tick got it back in onAnimationStart.
        if (tickStartMillis == 0) {
            tickStartMillis = System.currentTimeMillis();
        }
        long tickDeltaMillis = System.currentTimeMillis() - tickStartMillis;
        if (tickDeltaMillis >= config.getDuration()) {
            // Listeners are removed around end() so that onAnimationEnd cannot fire a second
            // onComplete or clear the origin; they are added back for the next run.
            animator.removeUpdateListener(this);
            animator.removeListener(this);
            animator.end();
            if (null != listener) {
                listener.onComplete();
            }
            animator.addUpdateListener(this);
            animator.addListener(this);

            // invoke again, from a fresh origin
            if (repeat) {
                start();
            }
        } else {
            if (listener != null) {
                // Progress is the elapsed wall time cast to int, not the animator's play time.
                listener.onProgress((int) tickDeltaMillis);
            }
        }
    }

    @Override
    public void pause() {
        if (paused) return;
        paused = true;
        try {
            pausedPosition = getCurrentTime();
            animator.cancel();
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void start() {
        // Clearing the origin makes elapsed time count from the first update after this start,
        // unless a paused tick is resumed.
        tickStartMillis = 0;
        animator.start();
    }
}
