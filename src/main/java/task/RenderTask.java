package task;

import java.util.function.Consumer;

/**
 * A cancellable piece of background work: run() calls work with the task's CancelFlag and then
 * done with the cancelled state (true = cancelled), both on the worker thread; callers post to
 * the main thread themselves.
 */
public class RenderTask implements Runnable {

    private final CancelFlag cancelFlag = new CancelFlag();
    private final Consumer<CancelFlag> work;
    private final Consumer<Boolean> done;

    public RenderTask(Consumer<CancelFlag> work, Consumer<Boolean> done) {
        this.work = work;
        this.done = done;
    }

    public void cancel() {
        cancelFlag.cancel();
    }

    public boolean isCancelled() {
        return cancelFlag.get();
    }

    public CancelFlag getCancelFlag() {
        return cancelFlag;
    }

    @Override
    public void run() {
        if (!cancelFlag.get()) {
            work.accept(cancelFlag);
        }
        if (done != null) {
            done.accept(cancelFlag.get());
        }
    }
}
