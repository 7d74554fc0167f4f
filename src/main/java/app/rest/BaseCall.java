/*
 * Base Retrofit callback that holds a URL, a logging switch and five optional listeners, and gives
 * subclasses one notify method per listener. Each notify method first logs through AppLog under
 * the "RestClient" tag when logging is on. It then forwards to its listener only if that listener
 * is non-null, so callers may pass null for any listener they ignore. Subclasses implement the
 * Retrofit callbacks, pick which notify methods to call and in what order, and define
 * cancellation.
 */
package app.rest;

import retrofit2.Response;

import app.util.AppLog;

import androidx.annotation.Nullable;

import retrofit2.Callback;

public abstract class BaseCall<T>  implements Callback<T> {

    /**
     * In the shown code this is used only as a prefix in log lines.
     */
    public final String url;
    public final boolean logEnabled;
    public final RequestListener requestListener;
    public final SuccessListener successListener;
    public final FailureListener failureListener;
    public final ErrorListener errorListener;
    public final ResultCallback resultCallback;

    public BaseCall(String url, boolean logEnabled,
                        RequestListener requestListener,
                        SuccessListener successListener,
                        FailureListener failureListener,
                        ErrorListener errorListener,
                        ResultCallback listener) {
        this.url = url;
        this.logEnabled = logEnabled;
        this.requestListener = requestListener;
        this.successListener = successListener;
        this.failureListener = failureListener;
        this.errorListener = errorListener;
        this.resultCallback = listener;
    }


    /**
     * Only a non-null response is logged, so an error-only result writes no log line here, yet the
     * callback still receives both arguments as passed.
     */
    public void notifyResult(@Nullable Throwable error, @Nullable Response<String> response) {
        if (logEnabled && response != null) AppLog.logDebugObject("RestClient", this.url + ": onCallback : " + response.toString());

        if (resultCallback != null) {
            resultCallback.onResult(error, response);
        }
    }

    public void notifyResponse(@Nullable Throwable error, @Nullable Response<String> response) {
        if (logEnabled && response != null) AppLog.logDebugObject("RestClient", this.url + ": onResponse : " + response.toString());

        if (requestListener != null) {
            requestListener.onResponse(error, response);
        }
    }

    public void notifyError(int statusCode, String message) {
        if (logEnabled) AppLog.logError("RestClient", this.url + " onError: " + message);
        if (errorListener != null) {
            errorListener.onError(statusCode, message);
        }
    }

    /**
     * With logging on, both the message and the full stack trace are written before the failure
     * listener runs.
     */
    public void notifyFailure(Throwable t) {
        if (logEnabled) {
            AppLog.logError("RestClient", this.url + " onFailure: " + t.getMessage());
            t.printStackTrace();
        }
        if (failureListener != null) {
            failureListener.onFailure(t);
        }
    }

    /**
     * Carries no outcome; subclasses call it after the outcome notifications.
     */
    public void notifyRequestEnd() {
        if (requestListener != null) {
            requestListener.onRequestEnd();
        }
    }


    public void notifySuccess(String response) {
        if (logEnabled) AppLog.logDebugObject("RestClient", this.url + ": onSuccess : " + response);

        if (successListener != null) {
            successListener.onSuccess(response);
        }
    }

    public abstract void cancelCall();

}
