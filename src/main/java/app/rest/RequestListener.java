/*
 * Receives request start and end events plus the raw response or error.
 */
package app.rest;

import retrofit2.Response;

import androidx.annotation.Nullable;

public interface RequestListener {
    void onRequestStart();

    void onRequestEnd();

    void onResponse(@Nullable Throwable error, @Nullable Response<String> result);
}
