package app.rest;

import Cd.r_2;

import Cd.b_2;

import Noneandroidx.annotation.NonNull;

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
    public void a(@NonNull b_2<String> call, @NonNull r_2<String> response) {
        notifyResponse(null, response);
        notifyResult(null, response);
        if (response.g()) {
            if (call.U()) {
                notifySuccess(response.a());
                notifyRequestEnd();
            }
        } else {
            notifyError(response.b(), response.h());
            notifyRequestEnd();
        }
    }

    @Override
    public void b(@NonNull b_2<String> call, @NonNull Throwable t) {
        notifyResponse(t, null);
        notifyResult(t, null);
        notifyFailure(t);
        notifyRequestEnd();
    }

    @Override
    public void cancelCall() {

    }
}
