/*
 * Runs a callback repeatedly or once after a delay. A java.util.Timer fires on its own thread, and
 * each firing posts tick to the Handler created in the constructor, so onTick runs on that
 * Handler's Looper thread. start and startOnce each call stop to cancel any earlier timer before
 * they schedule a new one, and the stopped flag decides whether a posted tick still runs. The
 * constructor needs a thread that has a Looper.
 */
package app.util;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description: （定时执行工具类）
 */
public class IntervalTimer {

    public Timer timer;
    public Callback callback;
    public Handler handler;
    /**
     * Read on the handler thread in tick and written under the lock in start, startOnce and stop.
     */
    public AtomicBoolean stopped = new AtomicBoolean(false);

    public interface Callback {
        /**
         * 在设置的间隔时间之后触发
         */
        void onTick();
    }

    public IntervalTimer(Callback callback) {
        handler = new Handler();
        this.callback = callback;
    }


    /**
     * 创建一个定时器并开始计时，相当于手动执行了 start() 函数
     *
     * @param timeoutMillis 延时（毫秒）
     * @param callback      回调
     * @return 定时器
     */
    public static IntervalTimer startRepeating(Callback callback, long timeoutMillis) {
        IntervalTimer timer = new IntervalTimer(callback);
        timer.start(timeoutMillis);
        return timer;
    }

    /**
     * 创建一个定时器并开始计时，相当于手动执行了 startOnce() 函数
     *
     * @param timeoutMillis 延时（毫秒）
     * @param callback      回调
     * @return 定时器
     */
    public static IntervalTimer startSingle(Callback callback, long timeoutMillis) {
        IntervalTimer timer = new IntervalTimer(callback);
        timer.startOnce(timeoutMillis);
        return timer;
    }

    /**
     * 停止定时器，需要重新启动时，使用 start 函数
     */
    public void stop() {
        synchronized (this) {
            // A repeated stop returns early; start and startOnce call this while already holding
            // the same reentrant lock.
            if (isStopped()) {
                return;
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            stopped.set(true);
        }
    }

    /**
     * 开始循环定时器
     */
    public IntervalTimer start(long timeoutMillis) {
        synchronized (this) {
            stop();

            if (timeoutMillis <= 0) {
                // A non-positive interval becomes 16 ms, so 0 and -5 both tick every 16 ms.
                timeoutMillis = 16;
            }

            final long realDelay = timeoutMillis;
            timer = new Timer();
            stopped.set(false);
            // The period equals the first delay, and the task only posts to the handler, which
            // keeps onTick off the timer thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    scheduleTick(false);
                }
            }, realDelay, realDelay);
            return this;
        }
    }

    public boolean isStopped() {
        return stopped.get();
    }

    public final void tick(boolean once) {
        if (!isStopped()) {
            if (callback != null) {
                callback.onTick();
            }
            // After the first tick calls stop, any ticks already posted see the stopped flag and
            // skip onTick.
            if (once) {
                stop();
            }
        }
    }

    public void scheduleTick(final boolean once) {
        synchronized (this) {
            if (callback != null) {
                handler.post(() -> tick(once));
            }
        }
    }

    /**
     * 开始单次定时器
     */
    public IntervalTimer startOnce(long timeoutMillis) {
        synchronized (this) {
            stop();

            if (timeoutMillis <= 0) {
                timeoutMillis = 16;
            }

            final long realDelay = timeoutMillis;
            timer = new Timer();
            stopped.set(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task is scheduled with a period, so it is the stop inside the first tick
                    // that ends the repetition.
                    scheduleTick(true);
                }
            }, realDelay, realDelay);
            return this;
        }
    }
}
