package service;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide dispatcher of (sender, receiver, event, args) messages to registered listeners,
 * such as the core BaseActivity.
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public interface EventListener {
        /** True when this listener takes the event. */
        boolean intercept(int sender, int receiver, String event, Bundle args);

        /** True when the event was handled and goes no further. */
        boolean handle(int sender, int receiver, String event, Bundle args);
    }

    private final List<EventListener> listeners = new ArrayList<>();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Offers the event to the listeners, newest first; returns true once one of them has taken and
     * handled it.
     */
    public boolean dispatch(int sender, int receiver, String event, Bundle args) {
        List<EventListener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            EventListener listener = snapshot.get(i);
            if (listener.intercept(sender, receiver, event, args)
                    && listener.handle(sender, receiver, event, args)) {
                return true;
            }
        }
        return false;
    }
}
