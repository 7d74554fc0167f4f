/*
 * Receives an error or a response once the outcome is known.
 */
package app.rest;

import retrofit2.Response;

import androidx.annotation.Nullable;

public interface ResultCallback {
    void onResult(@Nullable Throwable error, @Nullable Response<String> response);
}
