/*
 * Deduplicates asynchronous loads by key and fans the result out to every callback waiting on that
 * key. Subclasses decide whether a value is already cached, how to read it, and how to start a
 * load. A load finishes by calling notifyCallbacks, which clears the key's loading mark. Until
 * that call, later requests for the key only queue their callbacks.
 */
package app.image;

import androidx.annotation.Nullable;

import callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class KeyedCallbackLoader<S, T> {

    public final Set<S> loadingKeys = new HashSet<>();
    public final Map<S, List<Callback<T>>> callbackMap = new HashMap<>();

    public void requestLoad(S key, @Nullable Callback<T> setter) {
        // A cache hit answers synchronously with loadValue and starts no load.
        if (hasCachedValue(key)) {
            if (setter != null) {
                setter.invoke(loadValue(key));
            }
            return;
        }
        if (setter != null) {
            // The callback is queued before the loading check, so callers that arrive during a
            // load are notified too.
            addCallback(key, setter);
        }
        if (isLoading(key)) {
            return;
        }
        loadingKeys.add(key);
        onLoadStart(key);
        startLoad(key);
    }

    public void onLoadStart(S key) {

    }

    public boolean isLoading(S key) {
        // A linear scan using equals, which for keys with consistent equals and hashCode gives the
        // same answer as loadingKeys.contains.
        for (S one : loadingKeys) {
            if (key.equals(one)) {
                return true;
            }
        }
        return false;
    }

    public abstract boolean hasCachedValue(S key);

    public abstract T loadValue(S key);

    public abstract void startLoad(S key);

    public void notifyCallbacks(S key, T value) {
        List<Callback<T>> callbacks = callbackMap.get(key);
        if (callbacks != null) {
            for (Callback<T> setter : callbacks) {
                setter.invoke(value);
            }
        }
        // The callbacks run before the key is cleared, so during a callback the key still counts
        // as loading.
        removeCallbacks(key);
        loadingKeys.remove(key);
    }

    public final void addCallback(S key, Callback<T> setter) {
        List<Callback<T>> list = callbackMap.get(key);
        if (list == null) {
            list = new ArrayList<>();
            callbackMap.put(key, list);
        }
        list.add(setter);
    }

    public void removeCallbacks(S key) {
        callbackMap.remove(key);
    }

    public void removeCallback(S key, Callback<T> setter) {
        List<Callback<T>> list = callbackMap.get(key);
        if (list != null) {
            // This removes only the first matching registration of the callback for that key.
            list.remove(setter);
        }
    }
}
