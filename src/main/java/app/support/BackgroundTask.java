package app.support;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks; the work is done by android.os.AsyncTask.
 */
@SuppressWarnings("deprecation")
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
