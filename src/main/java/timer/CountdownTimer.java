package timer;

import android.content.Context;
import android.os.SystemClock;

/**
 * A countdown of a fixed length, started when created. The core BaseActivity swallows the back key
 * while one is running.
 */
public class CountdownTimer {
    private final Context context;
    private final long endTime;
    private final String code;

    public CountdownTimer(Context context, long ms, String code) {
        this.context = context;
        this.endTime = SystemClock.elapsedRealtime() + ms;
        this.code = code;
    }

    public boolean isFinished() {
        return SystemClock.elapsedRealtime() >= endTime;
    }

    public String getCode() {
        return code;
    }
}
