package gesture;

import java.util.ArrayList;

/**
 * Ordered listeners of one gesture kind; dispatch calls each with the event and the owner.
 */
public class ListenerSet<A, B> extends ArrayList<ListenerSet.Listener<A, B>> {

    public interface Listener<A, B> {
        void invoke(A event, B owner);
    }

    public void addListener(Listener<A, B> listener) {
        add(listener);
    }

    public void removeListener(Listener<A, B> listener) {
        remove(listener);
    }

    public void dispatch(A event, B owner) {
        // A copy, so a listener may add or remove listeners while being called.
        for (Listener<A, B> listener : new ArrayList<>(this)) {
            listener.invoke(event, owner);
        }
    }
}
