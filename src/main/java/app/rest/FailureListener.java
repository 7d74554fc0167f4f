/*
 * Receives the throwable when a request fails with no response.
 */
package app.rest;

public interface FailureListener {

    void onFailure(Throwable error);

}
