/*
 * Retrofit callback for string bodies that gives each response to the response and result
 * listeners before branching. A success code sends the body to the success listener, and other
 * codes go to the error listener. A network failure reaches the response, result and failure
 * listeners.
 */
package app.rest;

import retrofit2.Response;

import retrofit2.Call;

import androidx.annotation.NonNull;

public class StringCall extends BaseCall<String> {

    public StringCall(String url, boolean logEnabled,
                        RequestListener requestListener,
                        SuccessListener successListener,
                        FailureListener failureListener,
                        ErrorListener errorListener,
                        ResultCallback resultCallback) {
        super(url, logEnabled, requestListener, successListener, failureListener, errorListener, resultCallback);
    }

    @Override
    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        notifyResponse(null, response);
        notifyResult(null, response);
        if (response.isSuccessful()) {
            // Success and request-end fire only when the call reports it was executed.
            if (call.isExecuted()) {
                notifySuccess(response.body());
                notifyRequestEnd();
            }
        } else {
            notifyError(response.code(), response.message());
            notifyRequestEnd();
        }
    }

    @Override
    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        notifyResponse(t, null);
        notifyResult(t, null);
        notifyFailure(t);
        notifyRequestEnd();
    }

    @Override
    public void cancelCall() {

    }
}
