/*
 * Drives KeyedCallbackLoader by hand, with a stub whose startLoad records keys and which never
 * finds a cached value. One key is requested, ended with a failure, then requested again and ended
 * with a value.
 */
package app.image;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The keyed loader's bookkeeping of loads in flight and their callbacks. */
public class KeyedCallbackLoaderTest {

    @Test
    public void aKeyIsLoadedAgainOnceItsLoadHasEnded() {
        List<String> started = new ArrayList<>();
        List<String> answered = new ArrayList<>();
        KeyedCallbackLoader<String, String> loader = new KeyedCallbackLoader<String, String>() {
            // Never cached, so every requestLoad has to decide whether to start a load.
            @Override public boolean hasCachedValue(String key) { return false; }
            @Override public String loadValue(String key) { return null; }
            @Override public void startLoad(String key) { started.add(key); }
        };

        loader.requestLoad("a.png", answered::add);
        // A null value ends the load and answers the first callback with null. The list accepts
        // null, so that still counts as an answer.
        loader.notifyCallbacks("a.png", null); // the download failed
        // The key is no longer in flight, so this request starts a second load.
        loader.requestLoad("a.png", value -> answered.add("again"));
        loader.notifyCallbacks("a.png", "a");

        assertEquals(2, started.size());
        assertEquals(2, answered.size());
        assertEquals("again", answered.get(1));
    }
}
