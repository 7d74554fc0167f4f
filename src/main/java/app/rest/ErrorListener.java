/*
 * Receives a status code and message for unsuccessful outcomes.
 */
package app.rest;

public interface ErrorListener {

    void onError(int statusCode, String error);

}
