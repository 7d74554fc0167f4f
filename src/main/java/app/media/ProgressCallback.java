/*
 * Receives progress as the number of items done so far out of a total.
 */
package app.media;

public interface ProgressCallback {
    void reportProgress(int current, int total);
}
