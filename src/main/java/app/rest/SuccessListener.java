/*
 * Receives the successful body text, or the saved file path for downloads.
 */
package app.rest;

public interface SuccessListener {

    void onSuccess(String result);

}
