/*
 * Contract for a component holding a typed status, with start, stop, pause and reset controls.
 */
package app.panel;

public interface StatusHolder<T> {
    T getStatus();

    void setStatus(T status);

    void start();

    void stop();

    void pause();

    void reset();

    boolean isRunning();
}
