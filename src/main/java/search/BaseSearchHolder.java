package search;

/**
 * Counts searches and tells when the server-set number of searches is reached
 * ({@code dictQryTimesForInAppMessage} of the bootstrap config, -1 = never).
 */
public abstract class BaseSearchHolder {
    /**
     * Number of searches after which {@link #isReady()} answers true; set from the bootstrap
     * config. Zero or negative turns the check off.
     */
    public int inAppMessageQueryTimes = -1;

    /**
     * Searches counted since the process started.
     */
    public int queryCount = 0;

    /**
     * Counts one search and answers true when the count reaches a positive
     * {@link #inAppMessageQueryTimes}.
     */
    public boolean isReady() {
        queryCount++;
        return inAppMessageQueryTimes > 0 && queryCount == inAppMessageQueryTimes;
    }

    /**
     * Runs the action due once the count is reached.
     */
    public abstract void startSearch();
}
