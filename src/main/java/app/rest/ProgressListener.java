/*
 * Receives bytes written, total bytes and an integer percentage.
 */
package app.rest;

public interface ProgressListener {

    void onProgress(long currentProgress, long totalProgress, int percentage);

}
