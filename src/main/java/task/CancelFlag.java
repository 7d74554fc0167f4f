package task;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Cancellation flag handed to background work: get() is true once cancel() was called.
 */
public class CancelFlag extends AtomicBoolean {

    public void cancel() {
        set(true);
    }

    public boolean isCancelled() {
        return get();
    }
}
