package app.rest;

import Cd.r_2;

import Cd.b_2;

import e.O_2;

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
    public void a(@O_2 b_2<String> call, @O_2 r_2<String> response) {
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
    public void b(@O_2 b_2<String> call, @O_2 Throwable t) {
        notifyResponse(t, null);
        notifyResult(t, null);
        notifyFailure(t);
        notifyRequestEnd();
    }

    @Override
    public void cancelCall() {

    }
}
