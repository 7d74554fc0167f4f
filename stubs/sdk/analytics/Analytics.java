// Stand-in for the app's analytics SDK wrapper (Umeng statistics) (not on Maven Central). A no-op: events are only logged.
package analytics;

import android.content.Context;
import android.util.Log;

public final class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void onEvent(Context context, String eventId) {
        Log.d("Analytics", "event " + eventId);
    }
}
